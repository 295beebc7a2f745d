package ca.syberia.packet;

/**
 * Base of the packets that report trigger alarms.
 **/
public abstract class TriggerPacket extends Packet {
    /**
     * Data type shared by all trigger packets.
     */
    public static final int MSG_TYPE = 0xc4;

    public int getDataType() {
        return MSG_TYPE;
    }
}

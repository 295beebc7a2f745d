package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * A command sent to an HRD. Little-endian header: command type (1), time in seconds (4) and the
 * ID of the instrument addressed (2), followed by the command's own bytes.
 **/
public abstract class HrdCommandPacket extends Packet {
    public static final int MSG_TYPE = 0xc1;
    static final int OFFSET_TO_TIME = 1;
    static final int OFFSET_TO_ID = 5;
    /**
     * 1 + 4 + 2 = 7 bytes.
     */
    static final int HEADER_SIZE = 7;

    int timeSecs;
    int instrumentID;

    HrdCommandPacket(int timeSecs, int instrumentID) {
        this.timeSecs = timeSecs;
        this.instrumentID = instrumentID;
    }

    /**
     * This calls the subclass's readFrom. Fields it sets must not have initializers, or the
     * initializers would overwrite them afterwards.
     */
    HrdCommandPacket(byte[] buffer, int offset, int length) throws InvalidInputException {
        readFrom(buffer, offset, length);
    }

    /** Returns the command type of the packet in the buffer. **/
    public static int getTypeOf(byte[] buffer, int offset) {
        // Read as unsigned, 0 to 255.
        return buffer[offset] & 0xff;
    }

    /** The command type: 2 retransmission request, 6 calibration, 7 ping. **/
    public abstract int getType();

    public int getDataType() {
        return MSG_TYPE;
    }

    public int getDataLength() {
        return HEADER_SIZE;
    }

    public void writeTo(byte[] buffer, int offset) {
        buffer[offset] = (byte) getType();
        LittleEndian.writeInt(buffer, offset + OFFSET_TO_TIME, timeSecs);
        LittleEndian.writeShort(buffer, offset + OFFSET_TO_ID, (short) instrumentID);
    }

    public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException {
        // getDataLength and getType are the subclass's own, so a retransmission request needs 17
        // bytes and its type byte 2 before any field is read.
        if (length < getDataLength() || buffer.length < offset + getDataLength() || getTypeOf(buffer, offset) != getType())
            throw new InvalidInputException(getClass().getName());
        timeSecs = LittleEndian.readInt(buffer, offset + OFFSET_TO_TIME);
        // Read as an unsigned ID from 0 to 65535.
        instrumentID = LittleEndian.readShort(buffer, offset + OFFSET_TO_ID) & 0xffff;
    }

    /** The key of the instrument addressed. **/
    public int getKey() {
        // Type and channel are zero, so the key identifies only the instrument.
        return ChannelKey.getKeyOf(0, 0, instrumentID);
    }

    public String toString() {
        // Simple class name without the package.
        return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1) + " to " + instrumentID + " at " + timeSecs;
    }
}

package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * Ping command to an HRD; it carries only the command header.
 **/
public class HrdPingPacket extends HrdCommandPacket {
    /**
     * Reading accepts only a first byte of 7, and needs just the 7 header bytes.
     */
    public static final int TYPE = 7;

    public HrdPingPacket(byte[] buffer, int offset, int length) throws InvalidInputException {
        super(buffer, offset, length);
    }

    public int getType() {
        return TYPE;
    }
}

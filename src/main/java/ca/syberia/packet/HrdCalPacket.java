/*
 * Parses an HRD calibration command. The base class checks the 7-byte command header and its type
 * byte 6, and the remaining bytes are then parsed as a CalibrationCommandPacket.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * Calibration command to an HRD: the command header followed by a calibration command packet.
 **/
public class HrdCalPacket extends HrdCommandPacket {
    public static final int TYPE = 6;
    /**
     * Set by readFrom while the base constructor runs; an initializer on this field would run
     * afterwards and overwrite it.
     */
    private CalibrationCommandPacket calibration;

    public HrdCalPacket(byte[] buffer, int offset, int length) throws InvalidInputException {
        super(buffer, offset, length);
    }

    public int getType() {
        return TYPE;
    }

    public int getDataLength() {
        // The field is still null during the base class's length check, so that check requires
        // only the 7 header bytes.
        return HEADER_SIZE + (calibration == null ? 0 : calibration.getDataLength());
    }

    public void writeTo(byte[] buffer, int offset) {
        super.writeTo(buffer, offset);
        calibration.writeTo(buffer, offset + HEADER_SIZE);
    }

    public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException {
        super.readFrom(buffer, offset, length);
        calibration = new CalibrationCommandPacket(buffer, offset + HEADER_SIZE, length - HEADER_SIZE);
    }

    public String toString() {
        return super.toString() + ": " + calibration;
    }
}

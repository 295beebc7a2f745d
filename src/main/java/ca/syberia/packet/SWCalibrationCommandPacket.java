/*
 * Sine-wave calibration command of subtype 1. Its frequency is a 4-byte little-endian float at the
 * start of the parameter bytes, and it is read and written there directly rather than kept in a
 * field.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Calibration command for a sine wave; its one parameter is the frequency (float, 4 bytes
 * little-endian).
 **/
public class SWCalibrationCommandPacket extends CalibrationCommandPacket {
    public static final byte SUB_TYPE = 0x01;
    private static final int OFFSET_TO_FREQUENCY = 0;
    private static final int NUM_PARAMBYTES = 4;

    public SWCalibrationCommandPacket(int _timeSecs, int _instrumentID, byte _channelBits, byte _ctrlLines,
                                      byte _attenuation, byte _amplitudeUnit, float _amplitude, float _dcOffset,
                                      float _tOn, float _ramp, float _duration, String _identifier, float _frequency) {
        super(_timeSecs, _instrumentID, _channelBits, SUB_TYPE, _ctrlLines, _attenuation, _amplitudeUnit,
              _amplitude, _dcOffset, _tOn, _ramp, _duration, _identifier, NUM_PARAMBYTES);
        // The base constructor has already made paramBytes 4 bytes long, so this write has room.
        setFrequency(_frequency);
    }

    public SWCalibrationCommandPacket(byte[] buf, int offset, int length) throws InvalidInputException {
        super(buf, offset, length);
    }

    public float getFrequency() {
        return LittleEndian.readFloat(paramBytes, OFFSET_TO_FREQUENCY);
    }

    public void setFrequency(float frequency) {
        LittleEndian.writeFloat(paramBytes, OFFSET_TO_FREQUENCY, frequency);
    }

    public void readFrom(byte[] buf, int offset, int length) throws InvalidInputException {
        super.readFrom(buf, offset, length);
        // Also runs when the packet is built from bytes, since the base constructor calls
        // readFrom. It forces exactly 4 parameter bytes, zero-padding a shorter set and dropping
        // extra bytes, so getFrequency can read offset 0.
        setNumParamBytes(NUM_PARAMBYTES);
    }

    public String toString() {
        return "SWCalibrationCommand for instrument " + getInstrumentID();
    }
}

/*
 * Holds a calibration command and converts it to and from its little-endian byte layout. Bytes
 * come in through the byte-array constructor, or through a later readFrom call that replaces every
 * field. writeTo emits the same layout, and getDataLength gives the number of bytes it writes, so
 * a caller sizes the target buffer from that first. The parameter count has no field of its own:
 * it is the length of paramBytes, which subclasses read per subtype and which setNumParamBytes
 * resizes.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * A calibration command for a digitizer. Little-endian layout: time (4), instrument ID (2),
 * channel bits, subtype, control lines, attenuation, amplitude unit, number of parameter bytes
 * (1 each), amplitude, DC offset, tOn, ramp, duration (float each), identifier (16), then the
 * subtype's parameter bytes.
 **/
public class CalibrationCommandPacket extends Packet {
    public static final int MSG_TYPE = 0xc2;
    static final int OFFSET_TO_TIME = 0;
    static final int OFFSET_TO_ID = 4;
    static final int OFFSET_TO_CHANNELBITS = 6;
    static final int OFFSET_TO_SUBTYPE = 7;
    static final int OFFSET_TO_CTRLLINES = 8;
    static final int OFFSET_TO_ATTENUATION = 9;
    static final int OFFSET_TO_AMPLITUDEUNIT = 10;
    static final int OFFSET_TO_NUMPARAMBYTES = 11;
    static final int OFFSET_TO_AMPLITUDE = 12;
    static final int OFFSET_TO_DCOFFSET = 16;
    static final int OFFSET_TO_TON = 20;
    static final int OFFSET_TO_RAMP = 24;
    static final int OFFSET_TO_DURATION = 28;
    static final int OFFSET_TO_IDENTIFIER = 32;
    static final int SIZEOF_IDENTIFIER = 16;
    /**
     * The fixed part ends at 48 bytes (32 + 16) and the parameter bytes start here, so a packet is
     * 48 + numParamBytes bytes long.
     */
    static final int OFFSET_TO_PARAMS = OFFSET_TO_IDENTIFIER + SIZEOF_IDENTIFIER;

    private int timeSecs;
    /**
     * Kept as an int but carried in 2 bytes: readFrom masks it with 0xffff, giving 0 to 65535, and
     * writeTo sends only the low 16 bits.
     */
    private int instrumentID;
    private byte channelBits;
    private byte subtype;
    private byte ctrlLines;
    private byte attenuation;
    private byte amplitudeUnit;
    private float amplitude;
    private float dcOffset;
    private float tOn;
    private float ramp;
    private float duration;
    /**
     * Sent in a 16-byte field: writing cuts a longer string and zero-pads a shorter one, and
     * reading stops at the first zero byte.
     */
    private String identifier;
    /** Subtype-specific parameters, read and written by the subclasses. **/
    protected byte[] paramBytes;

    /**
     * Builds a packet for sending; paramBytes starts as numParamBytes zero bytes for the subclass
     * to fill.
     */
    public CalibrationCommandPacket(int timeSecs, int instrumentID, byte channelBits, byte subtype, byte ctrlLines,
                                    byte attenuation, byte amplitudeUnit, float amplitude, float dcOffset, float tOn,
                                    float ramp, float duration, String identifier, int numParamBytes) {
        this.timeSecs = timeSecs;
        this.instrumentID = instrumentID;
        this.channelBits = channelBits;
        this.subtype = subtype;
        this.ctrlLines = ctrlLines;
        this.attenuation = attenuation;
        this.amplitudeUnit = amplitudeUnit;
        this.amplitude = amplitude;
        this.dcOffset = dcOffset;
        this.tOn = tOn;
        this.ramp = ramp;
        this.duration = duration;
        this.identifier = identifier;
        paramBytes = new byte[numParamBytes];
    }

    /**
     * readFrom can be overridden, so a subclass's version runs here, before the subclass
     * constructor body.
     */
    public CalibrationCommandPacket(byte[] buffer, int offset, int length) throws InvalidInputException {
        readFrom(buffer, offset, length);
    }

    public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException {
        // This first check covers only the fixed 48-byte part, so the count byte at offset 11 lies
        // inside the buffer before it is read.
        if (length < OFFSET_TO_PARAMS || buffer.length < offset + OFFSET_TO_PARAMS)
            throw new InvalidInputException("CalibrationCommandPacket");
        // Masked to 0 to 255; e.g. a count byte of 0x04 requires at least 52 bytes, 48 fixed plus
        // 4 parameter bytes.
        int numParamBytes = buffer[offset + OFFSET_TO_NUMPARAMBYTES] & 0xff;
        // Checks both the declared length and the real array size, since length may claim more
        // bytes than the buffer holds.
        if (length < OFFSET_TO_PARAMS + numParamBytes || buffer.length < offset + OFFSET_TO_PARAMS + numParamBytes)
            throw new InvalidInputException("CalibrationCommandPacket");
        timeSecs = LittleEndian.readInt(buffer, offset + OFFSET_TO_TIME);
        instrumentID = LittleEndian.readShort(buffer, offset + OFFSET_TO_ID) & 0xffff;
        channelBits = buffer[offset + OFFSET_TO_CHANNELBITS];
        subtype = buffer[offset + OFFSET_TO_SUBTYPE];
        ctrlLines = buffer[offset + OFFSET_TO_CTRLLINES];
        attenuation = buffer[offset + OFFSET_TO_ATTENUATION];
        amplitudeUnit = buffer[offset + OFFSET_TO_AMPLITUDEUNIT];
        amplitude = LittleEndian.readFloat(buffer, offset + OFFSET_TO_AMPLITUDE);
        dcOffset = LittleEndian.readFloat(buffer, offset + OFFSET_TO_DCOFFSET);
        tOn = LittleEndian.readFloat(buffer, offset + OFFSET_TO_TON);
        ramp = LittleEndian.readFloat(buffer, offset + OFFSET_TO_RAMP);
        duration = LittleEndian.readFloat(buffer, offset + OFFSET_TO_DURATION);
        identifier = LittleEndian.readString(buffer, offset + OFFSET_TO_IDENTIFIER, SIZEOF_IDENTIFIER);
        // A new array, so the packet keeps none of the input buffer's bytes.
        paramBytes = new byte[numParamBytes];
        System.arraycopy(buffer, offset + OFFSET_TO_PARAMS, paramBytes, 0, numParamBytes);
    }

    public int getDataType() {
        return MSG_TYPE;
    }

    public int getDataLength() {
        // e.g. a sine-wave command with 4 parameter bytes is 52 bytes long.
        return OFFSET_TO_PARAMS + paramBytes.length;
    }

    /**
     * The caller must provide getDataLength() bytes from offset; no bounds check is made here.
     */
    public void writeTo(byte[] buffer, int offset) {
        LittleEndian.writeInt(buffer, offset + OFFSET_TO_TIME, timeSecs);
        LittleEndian.writeShort(buffer, offset + OFFSET_TO_ID, (short) instrumentID);
        buffer[offset + OFFSET_TO_CHANNELBITS] = channelBits;
        buffer[offset + OFFSET_TO_SUBTYPE] = subtype;
        buffer[offset + OFFSET_TO_CTRLLINES] = ctrlLines;
        buffer[offset + OFFSET_TO_ATTENUATION] = attenuation;
        buffer[offset + OFFSET_TO_AMPLITUDEUNIT] = amplitudeUnit;
        // The count is taken from paramBytes.length, so the header matches the bytes copied at the
        // end.
        buffer[offset + OFFSET_TO_NUMPARAMBYTES] = (byte) paramBytes.length;
        LittleEndian.writeFloat(buffer, offset + OFFSET_TO_AMPLITUDE, amplitude);
        LittleEndian.writeFloat(buffer, offset + OFFSET_TO_DCOFFSET, dcOffset);
        LittleEndian.writeFloat(buffer, offset + OFFSET_TO_TON, tOn);
        LittleEndian.writeFloat(buffer, offset + OFFSET_TO_RAMP, ramp);
        LittleEndian.writeFloat(buffer, offset + OFFSET_TO_DURATION, duration);
        LittleEndian.writeString(buffer, offset + OFFSET_TO_IDENTIFIER, identifier, SIZEOF_IDENTIFIER);
        System.arraycopy(paramBytes, 0, buffer, offset + OFFSET_TO_PARAMS, paramBytes.length);
    }

    public int getInstrumentID() { return instrumentID; }
    public byte getChannelBits() { return channelBits; }
    public byte getSubtype() { return subtype; }
    public byte getCtrlLines() { return ctrlLines; }
    public byte getAttenuation() { return attenuation; }
    public byte getAmplitudeUnit() { return amplitudeUnit; }
    public float getAmplitude() { return amplitude; }
    public float getDcOffset() { return dcOffset; }
    public float getTOn() { return tOn; }
    public float getRamp() { return ramp; }
    public float getDuration() { return duration; }
    public String getIdentifier() { return identifier; }
    /**
     * The parameter count is the array length; no separate field holds it.
     */
    public int getNumParamBytes() { return paramBytes.length; }

    public void setChannelBits(byte channelBits) { this.channelBits = channelBits; }
    public void setSubtype(byte subtype) { this.subtype = subtype; }
    public void setCtrlLines(byte ctrlLines) { this.ctrlLines = ctrlLines; }
    public void setAttenuation(byte attenuation) { this.attenuation = attenuation; }
    public void setAmplitudeUnit(byte amplitudeUnit) { this.amplitudeUnit = amplitudeUnit; }
    public void setAmplitude(float amplitude) { this.amplitude = amplitude; }
    public void setDcOffset(float dcOffset) { this.dcOffset = dcOffset; }
    public void setTOn(float tOn) { this.tOn = tOn; }
    public void setRamp(float ramp) { this.ramp = ramp; }
    public void setDuration(float duration) { this.duration = duration; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }

    /** Resizes the parameter bytes, keeping those that still fit. **/
    public void setNumParamBytes(int numParamBytes) {
        // New bytes past the old length are zero; e.g. growing from 2 to 4 keeps bytes 0-1 and
        // zero-fills 2-3, while shrinking from 4 to 2 drops bytes 2-3.
        byte[] bytes = new byte[numParamBytes];
        System.arraycopy(paramBytes, 0, bytes, 0, Math.min(numParamBytes, paramBytes.length));
        paramBytes = bytes;
    }
}

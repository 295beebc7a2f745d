package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * NMX compressed data packet (type 1). Header information: the sample rate index
 * ({@link SampleRateTable}) in bits 3-7 and the channel in bits 0-2 of byte 13, then the
 * reference sample (the one before the packet's first sample) as signed 24-bit integer.
 * Then follow 17-byte bundles: a descriptor byte with a 2-bit code for each of the next four
 * 4-byte groups (first group in the low bits; 1: four byte differences, 2: two short
 * differences, 3: one int difference, 0: no data).
 **/
public class DataPacket extends NmxPacket {
    public static final int PACKET_TYPE = 1;
    static final int OFFSET_TO_REFERENCE = 14;
    static final int BUNDLE_SIZE = 17;

    public DataPacket(byte[] buffer, int oldestAvailable) throws InvalidInputException {
        super(buffer, oldestAvailable);
    }

    public DataPacket(byte[] buffer, int offset, int length) throws InvalidInputException {
        super(buffer, offset, length);
    }

    /**
     * The index has 5 bits (0 to 31); indexes missing from the table give 0.
     */
    public int getSampleRate() {
        return SampleRateTable.getRate((guts[OFFSET_TO_INFO] >> 3) & 0x1f);
    }

    /** Time of the first sample in seconds since 1970. **/
    public double getStartTime() {
        // For example, a fraction of 2500 adds 0.25 s.
        return getLongSeconds() + getTimeFraction() / 10000.0;
    }

    public int[] getSamples() {
        // Upper bound: a 17-byte bundle holds at most 16 samples (four groups of four byte
        // differences).
        int[] samples = new int[(guts.length - HEADER_SIZE) / BUNDLE_SIZE * 16];
        int count = 0;
        // The reference is the sample before the first one, so the first difference yields sample
        // one.
        int value = LittleEndian.readInt24(guts, OFFSET_TO_REFERENCE);
        // Trailing bytes shorter than a whole bundle are ignored.
        for (int b = HEADER_SIZE; b + BUNDLE_SIZE <= guts.length; b += BUNDLE_SIZE) {
            int desc = guts[b] & 0xff;
            for (int g = 0; g < 4; g++) {
                int off = b + 1 + 4 * g;
                switch ((desc >> (2 * g)) & 3) {
                    case 1:
                        // Byte differences are signed, so 0xFF subtracts 1. Code 0 adds no
                        // samples.
                        for (int ix = 0; ix < 4; ix++) samples[count++] = value += guts[off + ix];
                        break;
                    case 2:
                        for (int ix = 0; ix < 4; ix += 2) samples[count++] = value += LittleEndian.readShort(guts, off + ix);
                        break;
                    case 3:
                        samples[count++] = value += LittleEndian.readInt(guts, off);
                        break;
                }
            }
        }
        // Trimmed to the samples actually decoded.
        int[] result = new int[count];
        System.arraycopy(samples, 0, result, 0, count);
        return result;
    }

    public String getSubTypeName() {
        return "Data";
    }

    public String toString() {
        return super.toString() + " " + getSamples().length + " samples at " + getSampleRate() + " sps";
    }
}

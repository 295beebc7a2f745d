package ca.syberia.util;

/**
 * Reads and writes numbers and fixed-width strings in little-endian byte order (the NMX order).
 */
public class LittleEndian {
    public static short readShort(byte[] buf, int off) {
        // The high byte is left signed, so the result is signed; callers mask with 0xffff for
        // unsigned values.
        return (short) ((buf[off] & 0xff) | (buf[off + 1] << 8));
    }

    public static void writeShort(byte[] buf, int off, short val) {
        buf[off] = (byte) val;
        buf[off + 1] = (byte) (val >> 8);
    }

    /** Reads a signed 24-bit integer. */
    public static int readInt24(byte[] buf, int off) {
        // The top byte carries the sign: FF FF FF gives -1 and 00 00 80 gives -8388608.
        return (buf[off] & 0xff) | ((buf[off + 1] & 0xff) << 8) | (buf[off + 2] << 16);
    }

    public static void writeInt24(byte[] buf, int off, int val) {
        buf[off] = (byte) val;
        buf[off + 1] = (byte) (val >> 8);
        // Only the low 24 bits are written.
        buf[off + 2] = (byte) (val >> 16);
    }

    public static int readInt(byte[] buf, int off) {
        // The top byte needs no mask because shifting by 24 drops its sign extension.
        return (buf[off] & 0xff) | ((buf[off + 1] & 0xff) << 8) | ((buf[off + 2] & 0xff) << 16) | (buf[off + 3] << 24);
    }

    public static void writeInt(byte[] buf, int off, int val) {
        buf[off] = (byte) val;
        buf[off + 1] = (byte) (val >> 8);
        buf[off + 2] = (byte) (val >> 16);
        buf[off + 3] = (byte) (val >> 24);
    }

    public static float readFloat(byte[] buf, int off) {
        return Float.intBitsToFloat(readInt(buf, off));
    }

    public static void writeFloat(byte[] buf, int off, float val) {
        writeInt(buf, off, Float.floatToIntBits(val));
    }

    /** Reads at most len bytes (and not past the buffer end) up to the first zero byte. */
    public static String readString(byte[] buf, int off, int len) {
        // Strings have no byte order, so this is the same code as BigEndian.
        return BigEndian.readString(buf, off, len);
    }

    /** Writes str into a field of len bytes, cut to fit and padded with zero bytes. */
    public static void writeString(byte[] buf, int off, String str, int len) {
        BigEndian.writeString(buf, off, str, len);
    }
}

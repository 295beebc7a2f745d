package ca.syberia.util;

/**
 * Reads and writes numbers and fixed-width strings in big-endian byte order.
 */
public class BigEndian {
    public static int readInt(byte[] buf, int off) {
        // Each byte is masked so no sign bits spill into higher positions.
        return ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16) | ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
    }

    public static void writeInt(byte[] buf, int off, int val) {
        buf[off] = (byte) (val >> 24);
        buf[off + 1] = (byte) (val >> 16);
        buf[off + 2] = (byte) (val >> 8);
        buf[off + 3] = (byte) val;
    }

    public static float readFloat(byte[] buf, int off) {
        return Float.intBitsToFloat(readInt(buf, off));
    }

    public static void writeFloat(byte[] buf, int off, float val) {
        writeInt(buf, off, Float.floatToIntBits(val));
    }

    public static double readDouble(byte[] buf, int off) {
        // The low word is masked so its sign does not fill the high half.
        return Double.longBitsToDouble(((long) readInt(buf, off) << 32) | (readInt(buf, off + 4) & 0xffffffffL));
    }

    public static void writeDouble(byte[] buf, int off, double val) {
        long bits = Double.doubleToLongBits(val);
        writeInt(buf, off, (int) (bits >> 32));
        writeInt(buf, off + 4, (int) bits);
    }

    /** Reads at most len bytes (and not past the buffer end) up to the first zero byte. */
    public static String readString(byte[] buf, int off, int len) {
        // Clamped to the buffer end so a field cut short does not throw.
        int end = Math.min(buf.length, off + len);
        int ix = off;
        while (ix < end && buf[ix] != 0) ix++;
        // Bytes are decoded with the platform default charset.
        return new String(buf, off, ix - off);
    }

    /** Writes str into a field of len bytes, cut to fit and padded with zero bytes. */
    public static void writeString(byte[] buf, int off, String str, int len) {
        // The length limit counts bytes in the default charset, not characters.
        byte[] b = str.getBytes();
        // Zero-padded; a string of exactly len bytes gets no terminating zero.
        for (int ix = 0; ix < len; ix++) buf[off + ix] = ix < b.length ? b[ix] : 0;
    }
}

package cn.org.ralrivel.security;

/**
 * Hex text of byte arrays.
 */
public class Bytes {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** Upper-case hex, two digits per byte, no separators. */
	public static String toString(byte[] b) {
		return toString(b, 0, b.length);
	}

	/**
	 * offset+length must not exceed b.length, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static String toString(byte[] b, int offset, int length) {
		StringBuilder sb = new StringBuilder(length * 2);
		// >> sign-extends the byte, but & 15 keeps only the high nibble, so (byte) 0xAB still
		// gives "AB".
		for (int i = offset; i < offset + length; i++)
			sb.append(HEX[b[i] >> 4 & 15]).append(HEX[b[i] & 15]);
		return sb.toString();
	}

	public static String toLowString(byte[] b) {
		return toString(b).toLowerCase();
	}
}

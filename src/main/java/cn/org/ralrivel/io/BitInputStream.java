package cn.org.ralrivel.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bit fields, most significant bit of each byte first.
 */
public class BitInputStream extends FilterInputStream {
	/**
	 * current holds the last byte read, and left counts its bits not yet returned.
	 */
	private int current;
	private int left;

	public BitInputStream(InputStream in) {
		super(in);
	}

	public int readBit() throws IOException {
		if (left == 0) {
			current = in.read();
			if (current < 0) throw new EOFException();
			left = 8;
		}
		// Returns bit 7 first, down to bit 0.
		return current >> --left & 1;
	}

	/** Reads n (0..32) bits as an unsigned value. */
	public int readBits(int n) throws IOException {
		int v = 0;
		// The first bit read ends up most significant, so the bits 1, 0, 1 give 5.
		for (int i = 0; i < n; i++) v = v << 1 | readBit();
		return v;
	}

	/** Reads n bits as a two's complement value. */
	public int readSignedBits(int n) throws IOException {
		if (n == 0) return 0;
		// Shifting left and then arithmetically right copies bit n-1 into the high bits. For n=4,
		// bits 1110 give -2.
		return readBits(n) << (32 - n) >> (32 - n);
	}

	public int readInt12() throws IOException {
		return readBits(12);
	}
}

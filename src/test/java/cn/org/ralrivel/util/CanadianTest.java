/*
 * Builds a byte stream by hand and checks that Canadian.decompress turns it back into the original
 * samples, and that a stream one byte short throws DecompressionException. The encoder takes each
 * sample's difference from the previous one, starting from 0, in blocks of four. It gives each
 * block the smallest width, 4, 6 and so on up to 32 bits, that holds all four differences. The
 * four values are packed into bits/2 bytes, and each pair of blocks is written behind one byte
 * that holds both width codes.
 */
package cn.org.ralrivel.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import org.junit.Test;

public class CanadianTest {

	/** Encodes by the rules in Canadian's class comment. */
	private static byte[] encode(int[] x) {
		// Rounds up to whole blocks, so 10 samples make 3 blocks. The missing slots repeat the
		// last value, which makes their differences 0.
		int nblocks = (x.length + 3) / 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int last = 0;
		// The extra slot gets an empty byte array and code 0. With an odd block count, the last
		// block then pairs with an empty partner: for 3 blocks the pairs are 0 with 1, and 2 with
		// 3.
		byte[][] packed = new byte[nblocks + 1][];
		int[] codes = new int[nblocks + 1];
		for (int k = 0; k < nblocks; k++) {
			int[] d = new int[4];
			int bits = 4;
			for (int i = 0; i < 4; i++) {
				int v = 4 * k + i < x.length ? x[4 * k + i] : last;
				d[i] = v - last;
				last = v;
				while (bits < 32 && (d[i] < -(1 << (bits - 1)) || d[i] >= 1 << (bits - 1))) bits += 2;
			}
			// The leading 1 bit keeps leading zero bytes from being dropped by toByteArray. That
			// way the last bits/2 bytes always hold all four fields, since 4 × bits bits equals
			// bits/2 bytes.
			BigInteger acc = BigInteger.ONE;
			// Masking to the block width keeps a negative difference as its two's complement in
			// that many bits; for example, -2 in a 4-bit block becomes 0xE.
			for (int v : d) acc = acc.shiftLeft(bits).or(BigInteger.valueOf(v & 0xffffffffL & ((1L << bits) - 1)));
			byte[] a = acc.toByteArray();
			packed[k] = java.util.Arrays.copyOfRange(a, a.length - bits / 2, a.length);
			// The code counts the 2-bit steps above 4, so a width of 4 gives code 0 and a width of
			// 18 gives code 7.
			codes[k] = (bits - 4) / 2;
		}
		packed[nblocks] = new byte[0];
		for (int k = 0; k < nblocks; k += 2) {
			out.write(codes[k] << 4 | codes[k + 1]);
			out.write(packed[k], 0, packed[k].length);
			out.write(packed[k + 1], 0, packed[k + 1].length);
		}
		return out.toByteArray();
	}

	@Test
	public void decodesWhatTheRulesEncode() throws Exception {
		// The first block's differences are 5, -2, -5 and 6, which all fit the 4-bit range of -8
		// to 7. The second block, taken from 4, jumps by 996, -2000, 71000 and 1.
		int[] x = { 5, 3, -2, 4, 1000, -1000, 70000, 70001, Integer.MIN_VALUE, Integer.MAX_VALUE };
		byte[] b = encode(x);
		assertEquals(0x07, b[0]); // a 4-bit block, then one whose 71000 jump needs 18 bits
		assertArrayEquals(x, Canadian.decompress(b, x.length));
		try {
			// Dropping the last byte cuts the final packed block short, so decoding must fail
			// rather than return wrong samples.
			Canadian.decompress(java.util.Arrays.copyOf(b, b.length - 1), x.length);
			fail();
		} catch (Canadian.DecompressionException expected) {
		}
	}
}

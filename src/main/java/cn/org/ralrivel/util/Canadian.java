package cn.org.ralrivel.util;

/**
 * Decoder for CD-1 "Canadian" compressed channel data, as read here:
 * the samples are stored as first differences (the first one taken from 0), in blocks of four.
 * Each pair of blocks is led by one index byte: high nibble = code of the first block, low nibble =
 * code of the second; code c (0..14) means every difference of that block takes 4 + 2c bits
 * (4..32), two's complement, most significant bit first. Four values of an even bit width fill
 * whole bytes, so every block ends on a byte boundary. Code 15 is not used.
 */
public class Canadian {

	public static class DecompressionException extends Exception {
		private static final long serialVersionUID = 1L;

		public DecompressionException(String msg) {
			super(msg);
		}
	}

	private Canadian() {
	}

	/** Decodes nsamp samples from b. */
	public static int[] decompress(byte[] b, int nsamp) throws DecompressionException {
		if (nsamp < 0) throw new DecompressionException("negative sample count " + nsamp);
		int[] y = new int[nsamp];
		int pos = 0, last = 0, n = 0, index = 0;
		for (int block = 0; n < nsamp; block++) {
			if (block % 2 == 0) {
				if (pos >= b.length) throw new DecompressionException("data ends after " + n + " of " + nsamp + " samples");
				// The index byte is read only before even blocks. The odd block that follows uses
				// its low nibble.
				index = b[pos++] & 0xff;
			}
			int code = block % 2 == 0 ? index >> 4 : index & 15;
			if (code == 15) throw new DecompressionException("bad block code at byte " + (pos - 1));
			// Code 3 gives 10 bits, so four differences take 40 bits, which is 5 bytes (bits/2).
			int bits = 4 + 2 * code;
			// A block takes bits/2 bytes, so this checks the whole block before any of it is read.
			if (pos + bits / 2 > b.length) throw new DecompressionException("data ends after " + n + " of " + nsamp + " samples");
			long acc = 0;
			int have = 0;
			for (int i = 0; i < 4; i++) {
				// Fewer than bits bits remain before a read, so acc never holds more than bits+7
				// bits, at most 39, which fits in a long.
				while (have < bits) {
					acc = acc << 8 | (b[pos++] & 0xff);
					have += 8;
				}
				have -= bits;
				// Shifting the value to the top of the int and back sign-extends it as two's
				// complement. At 32 bits both shifts are 0.
				int d = (int) (acc >>> have) << (32 - bits) >> (32 - bits);
				// Only the bits not yet consumed are kept, so old bits never reach the next value.
				acc &= (1L << have) - 1;
				last += d;
				// The last block may carry up to 3 differences past nsamp. They are read so the
				// position stays aligned, but they are not stored.
				if (n < nsamp) y[n++] = last;
			}
		}
		return y;
	}
}

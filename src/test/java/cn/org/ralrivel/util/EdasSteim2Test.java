package cn.org.ralrivel.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import cn.org.ralrivel.io.LittleEndianOutputStream;

public class EdasSteim2Test {

	/** Packs differences of the given bit width into a word, first difference in the high bits. */
	private static int pack(int dnib, int bits, int... d) {
		// The 2-bit nibble goes in the top bits, and the differences fill the 30 bits below it.
		int w = dnib << 30;
		for (int i = 0; i < d.length; i++)
			w |= (d[i] & ((1 << bits) - 1)) << (bits * (d.length - 1 - i));
		return w;
	}

	@Test
	public void decodesEdasLittleEndianSteim2Frames() throws Exception {
		int[][] frames = new int[2][16];
		int[] flags = new int[2];
		java.util.List<Integer> diffs = new java.util.ArrayList<Integer>();
		// frame 0: word 1 holds the first sample (flag 0), words 2..15 four 8-bit differences each
		frames[0][1] = 100;
		for (int k = 2; k < 16; k++) {
			int[] d = { k, -k, 127, -128 };
			frames[0][k] = pack(0, 8, d);
			// The flag word holds 2 bits per word, word k at bit 30-2k. Flag 1 marks four 8-bit
			// differences.
			flags[0] |= 1 << (30 - 2 * k);
			for (int x : d) diffs.add(x);
		}
		// frame 1: each word kind once, then a zero flag ends the data
		int[][] w = { { 2, 1, 30, -300000 }, { 2, 2, 15, 16383, -16384 }, { 2, 3, 10, 511, -512, 7 },
				{ 3, 0, 6, 31, -32, 1, 2, 3 }, { 3, 1, 5, 15, -16, 1, 2, 3, 4 }, { 3, 2, 4, 7, -8, 1, 2, 3, 4, 5 } };
		for (int k = 0; k < w.length; k++) {
			int[] d = java.util.Arrays.copyOfRange(w[k], 3, w[k].length);
			frames[1][k + 1] = pack(w[k][1], w[k][2], d);
			// The nibble code goes into the flag pair of word k+1, at bit 28-2k = 30-2(k+1).
			flags[1] |= w[k][0] << (28 - 2 * k);
			for (int x : d) diffs.add(x);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The frames are written as little-endian 32-bit words.
		LittleEndianOutputStream out = new LittleEndianOutputStream(bos);
		// Three filler bytes in front check that decodeSteim2 honours its offset and length.
		out.write(new byte[] { 9, 9, 9 });
		for (int j = 0; j < 2; j++) {
			frames[j][0] = flags[j];
			for (int x : frames[j]) out.writeInt(x);
		}
		byte[] b = bos.toByteArray();

		int[] expected = new int[1 + diffs.size()];
		expected[0] = 100;
		// The expected samples are running sums of the differences, starting from 100.
		for (int i = 0; i < diffs.size(); i++) expected[i + 1] = expected[i] + diffs.get(i);
		int[] data = new int[expected.length];
		EdasSteim2.decodeSteim2(b, 3, b.length - 3, data);
		assertArrayEquals(expected, data);
	}
}

package cn.org.ralrivel.jopens.entity.seed;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays blockettes out in logical records of one header type: each record starts with a 6-digit
 * sequence number, the type and ' ' (or '*' when it continues the record before), the blockettes
 * run on over the record ends (as Dataless counts the records: length / (size - 8)), and the last
 * record is filled with blanks. Sequence numbers run on over all blocks made by one breaker.
 */
public class LogicalBlockBreaker {

	private final int blockSize;

	private int sequence = 1;

	private final List<String> blockettes = new ArrayList<String>();

	public LogicalBlockBreaker(int blockSize) {
		this.blockSize = blockSize;
	}

	/** Adds a blockette to the next block; null is skipped. */
	public void addBlockette(Blockette blockette) {
		if (blockette != null)
			blockettes.add(blockette.toBlockette());
	}

	/**
	 * @return the records holding the blockettes added since the last call (empty when none).
	 */
	public StringBuilder toLogicalBlock(char type) {
		StringBuilder out = new StringBuilder();
		// Starting at -blockSize makes out.length() - start equal blockSize, so a record header is
		// written before the first byte.
		int start = -blockSize; // where the current record starts in out
		for (String s : blockettes) {
			int i = 0;
			while (i < s.length()) {
				if (out.length() - start == blockSize) {
					start = out.length();
					// start is 0 only for the first record of a call, which gets ' '; every later
					// record continues it and gets '*'.
					out.append(String.format("%06d%c%c", sequence++, type, start == 0 ? ' ' : '*'));
				}
				// Each record carries blockSize - 8 bytes of blockettes; with 4096 a blockette of
				// 5000 bytes takes 4088 here and 912 in the next record.
				int n = Math.min(s.length() - i, blockSize - (out.length() - start));
				out.append(s, i, i + n);
				i += n;
			}
		}
		// With no blockettes nothing is padded, so the call returns an empty builder and the
		// sequence number does not move.
		if (out.length() > 0)
			pad(out, start);
		blockettes.clear();
		return out;
	}

	/** @return the sequence number the next record gets. */
	public int getSequence() {
		return sequence;
	}

	private void pad(StringBuilder out, int start) {
		while (out.length() - start < blockSize)
			out.append(' ');
	}
}

package cn.org.ralrivel.jopens.entity.seed;

import java.io.UnsupportedEncodingException;

/**
 * One logical record of a SEED volume with its continuation records. For the control headers
 * (V, A, S, T) next() hands out the blockettes one by one.
 */
public class LogicalBlock {

	private static final int HEADER_LENGTH = 8;

	private final int sequence;

	private final char type;

	private int size = 0;

	/** The records without their 8-byte headers, one character per byte. */
	private final StringBuilder data = new StringBuilder();

	private int from = 0;

	/**
	 * Bytes 0-5 hold the sequence number and byte 6 the header type; the 8-byte header of each
	 * record is dropped from data.
	 */
	LogicalBlock(byte[] record) {
		sequence = Blockette.parseInt(text(record, 0, 6));
		type = (char) record[6];
		append(record);
	}

	void append(byte[] record) {
		// ISO-8859-1 maps every byte to exactly one char, so offsets into data equal byte offsets
		// into the joined records.
		data.append(text(record, HEADER_LENGTH, record.length - HEADER_LENGTH));
		size++;
	}

	boolean isControlHeader() {
		return "VAST".indexOf(type) >= 0;
	}

	/**
	 * @return the next blockette (type, length and its whole text), or null when no more
	 *         blockette starts in this block.
	 */
	public Blockette next() {
		// Data records hold no blockette list, so they always yield null here.
		if (!isControlHeader())
			return null;
		// blanks fill the end of a record when the next blockette does not fit in it
		while (from < data.length() && data.charAt(from) == ' ')
			from++;
		// 7 chars cover the blockette type (3) and length (4); fewer left means only a cut header
		// or padding remains.
		if (from + 7 > data.length())
			return null;
		// parse gets the whole joined text and an offset, so a blockette that runs over a record
		// end is read in one piece.
		Blockette b = Blockette.parse(data.substring(0), from);
		from += b.getBlocketteLength();
		return b;
	}

	public char getType() {
		return type;
	}

	/** @return the sequence number of the first record. */
	public int getSequence() {
		return sequence;
	}

	/** @return the number of logical records in this block. */
	public int getSize() {
		return size;
	}

	@Override
	public String toString() {
		return String.format("%06d%c records=%d", sequence, type, size);
	}

	private static String text(byte[] b, int off, int len) {
		try {
			return new String(b, off, len, "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}
}

package cn.org.ralrivel.jopens.entity.seed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Reads a SEED volume as logical blocks: one logical record, plus the records after it that
 * continue it ('*' in column 8) for the control headers V, A, S and T. The logical record length
 * comes from blockette 10 of the first record (4096 when the volume does not start with one).
 */
public class RawVolume {
	static Logger logger = Logger.getLogger(RawVolume.class);

	private static final int DEFAULT_RECORD_LENGTH = 4096;

	private InputStream in;

	private int recordLength = 0;

	/** Bytes read from the stream and not handed out in a block yet. */
	private byte[] current = new byte[0];

	public void setIn(InputStream in) {
		this.in = in;
		this.recordLength = 0;
		this.current = new byte[0];
	}

	/**
	 * @return the bytes read ahead of the last block, so a caller can push them back.
	 */
	public byte[] getCurrentBuffer() {
		return current;
	}

	/**
	 * @return the next logical block, or null at the end of the stream (a short last record
	 *         stays in the current buffer).
	 */
	public LogicalBlock next() {
		try {
			byte[] record = readRecord();
			if (record == null)
				return null;
			LogicalBlock block = new LogicalBlock(record);
			// The loop stops at the end of the stream, at another type in byte 6, or at a record
			// not marked '*'; the header read ahead stays in current.
			if (block.isControlHeader()) {
				// only the 8 header bytes of the next record are read ahead
				while (fill(8) && current[6] == record[6] && current[7] == '*')
					block.append(readRecord());
			}
			return block;
		} catch (IOException ex) {
			// A read failure is logged and reported like the end of the stream.
			logger.warn(ex.getMessage(), ex);
			return null;
		}
	}

	private byte[] readRecord() throws IOException {
		// The length is fixed once per stream; setIn sets it back to 0 so the next stream probes
		// again.
		if (recordLength == 0) {
			// Bytes 19-20 hold the length exponent, e.g. "12" gives 1 << 12 = 4096; without a
			// leading blockette 10 the default stays.
			recordLength = DEFAULT_RECORD_LENGTH;
			// 8 bytes of record header, then blockette 10: type, length, version, length exponent
			if (fill(21) && current[6] == 'V' && new String(current, 8, 3, "ISO-8859-1").equals("010"))
				recordLength = 1 << Blockette.parseInt(new String(current, 19, 2, "ISO-8859-1"));
		}
		if (!fill(recordLength))
			return null;
		// The record is copied out, and current keeps only the bytes after it.
		byte[] record = Arrays.copyOf(current, recordLength);
		current = Arrays.copyOfRange(current, recordLength, current.length);
		return record;
	}

	/** Reads until the current buffer holds n bytes; false when the stream ends first. */
	private boolean fill(int n) throws IOException {
		if (current.length >= n)
			return true;
		// The buffer grows to n and is cut back to what arrived, so a short end of the stream
		// keeps its bytes in current.
		byte[] buf = Arrays.copyOf(current, n);
		int got = current.length;
		int r;
		while (got < n && (r = in.read(buf, got, n - got)) >= 0)
			got += r;
		current = Arrays.copyOf(buf, got);
		return got == n;
	}
}

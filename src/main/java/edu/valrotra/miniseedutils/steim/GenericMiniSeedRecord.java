/*
 * Holds one miniSEED record as a byte array and reads every header field from fixed offsets on
 * demand, choosing the byte order on each read from whether the year field is plausible. Records
 * are built from raw bytes, or from a header and a data part, with the length taken from blockette
 * 1000 where the record has one. decompress decodes the bytes after the data offset with
 * seedCodec's Codec and caches the samples in udata until setEncodeBuffer replaces the bytes.
 * getHeader reads only the header from a stream, sized by the data offset field.
 */
package edu.valrotra.miniseedutils.steim;

import edu.iris.dmc.seedcodec.Codec;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * One miniSEED record held as its bytes: the fixed header (either byte order) and blockettes are
 * read from them, setStartTime/setSequenceNumber write into them, and decompress() decodes the
 * samples (Steim1/Steim2 and the plain integer and float encodings, with the seedCodec decoders)
 * according to blockette 1000.
 */
public class GenericMiniSeedRecord implements Comparable {
	/**
	 * Length in bytes of the fixed header.
	 */
	private static final int FIXED = 48;
	private byte[] bytes;
	private int headLen, recLen;
	/**
	 * Cached samples, cleared when the bytes are replaced and at the start of each decompress.
	 */
	private int[] udata;

	public GenericMiniSeedRecord(int headLen, int recLen) {
		this.headLen = headLen;
		this.recLen = recLen;
		bytes = new byte[recLen];
	}

	/** Copy of the record in b; null when b does not hold a miniSEED data record. */
	public static GenericMiniSeedRecord buildMiniSeedRecord(byte[] b) {
		int len;
		try {
			len = getRecordLength(b);
		} catch (Exception e) {
			// Any exception from the blockette search, such as a short buffer or a bad quality
			// byte, means b is not taken as a record.
			return null;
		}
		// With no blockette 1000, or a stated length longer than b, the whole buffer is used: 512
		// bytes claiming 4096 keep 512.
		if (len <= 0 || len > b.length)
			len = b.length;
		// The 64-byte header length is used only when the record's own data offset field is
		// invalid.
		GenericMiniSeedRecord g = new GenericMiniSeedRecord(64, len);
		g.setEncodeBuffer(b);
		return g;
	}

	public static GenericMiniSeedRecord buildMiniSeedRecord(byte[] head, byte[] data, int recLen) {
		byte[] b = new byte[head.length + data.length];
		System.arraycopy(head, 0, b, 0, head.length);
		System.arraycopy(data, 0, b, head.length, data.length);
		GenericMiniSeedRecord g = buildMiniSeedRecord(b);
		// The real header length replaces the default 64 for the dataOffset fallback.
		if (g != null)
			g.headLen = head.length;
		return g;
	}

	/** Reads the header (fixed header and blockettes up to the data offset); null at end of input. */
	public static byte[] getHeader(BufferedInputStream in) throws IOException {
		byte[] fixed = new byte[FIXED];
		int n = readFully(in, fixed, 0, FIXED);
		// Zero bytes read means the stream ended cleanly between records, while a partial fixed
		// header is an error.
		if (n == 0)
			return null;
		if (n < FIXED)
			throw new EOFException("miniSEED header cut short");
		// Byte 6 must be one of the data quality codes D, R, Q or M.
		if ("DRQM".indexOf((char) fixed[6]) < 0)
			throw new IOException("not a miniSEED data record (quality '" + (char) fixed[6] + "')");
		int off = getShort(fixed, 44, swapped(fixed));
		// A data offset of 0, or one inside the fixed header, is taken as 64.
		if (off <= FIXED)
			off = 64;
		byte[] head = new byte[off];
		System.arraycopy(fixed, 0, head, 0, FIXED);
		if (readFully(in, head, FIXED, off - FIXED) < off - FIXED)
			throw new EOFException("miniSEED header cut short");
		return head;
	}

	private static int readFully(BufferedInputStream in, byte[] b, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int k = in.read(b, off + n, len - n);
			if (k < 0)
				break;
			n += k;
		}
		return n;
	}

	/** Record length from blockette 1000, or -1 when the record has none. */
	public static int getRecordLength(byte[] b)
			throws MiniseedFormatException, UnrecognizedBlocketteException, UnrecognizedFormatException {
		int off = findBlockette(b, 1000);
		// Byte 6 of blockette 1000 is a power-of-two exponent: 9 gives 512 and 12 gives 4096.
		return off < 0 ? -1 : 1 << b[off + 6];
	}

	private static int findBlockette(byte[] b, int type)
			throws MiniseedFormatException, UnrecognizedBlocketteException, UnrecognizedFormatException {
		if (b == null || b.length < FIXED)
			throw new MiniseedFormatException("shorter than a miniSEED fixed header");
		if ("DRQM".indexOf((char) b[6]) < 0)
			throw new UnrecognizedFormatException("not a miniSEED data record (quality '" + (char) b[6] + "')");
		boolean swap = swapped(b);
		int off = getShort(b, 46, swap);
		// Follows the chain from the first-blockette offset at byte 46 through each blockette's
		// next-offset field; 0 ends the chain, and the cap of 16 steps stops a chain that loops.
		for (int k = 0; off != 0 && k < 16; k++) {
			// Eight bytes must fit so that the blockette 1000 fields at off + 4 to off + 6 can be
			// read.
			if (off < FIXED || off + 8 > b.length)
				throw new UnrecognizedBlocketteException("blockette offset " + off + " outside the record");
			if (getShort(b, off, swap) == type)
				return off;
			off = getShort(b, off + 2, swap);
		}
		return -1;
	}

	private int blockette(int type) {
		try {
			return findBlockette(bytes, type);
		} catch (Exception e) {
			return -1;
		}
	}

	/** A big-endian year outside 1900-2500 means the header is little-endian. */
	private static boolean swapped(byte[] b) {
		// A year stored low byte first reads far above 2500: 0x07D0 stored as D0 07 reads as
		// 0xD007 = 53255.
		int y = ((b[20] & 0xFF) << 8) | (b[21] & 0xFF);
		return y < 1900 || y > 2500;
	}

	private static int getShort(byte[] b, int i, boolean swap) {
		return swap ? ((b[i + 1] & 0xFF) << 8) | (b[i] & 0xFF) : ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
	}

	private int u16(int i) {
		return getShort(bytes, i, swapped(bytes));
	}

	/**
	 * Writes in the record's current byte order, which is decided from the year bytes before this
	 * write changes them.
	 */
	private void put16(int i, int v) {
		boolean swap = swapped(bytes);
		bytes[i + (swap ? 1 : 0)] = (byte) (v >> 8);
		bytes[i + (swap ? 0 : 1)] = (byte) v;
	}

	private String text(int from, int len) {
		return new String(bytes, from, len, java.nio.charset.StandardCharsets.US_ASCII).trim();
	}

	public void setEncodeBuffer(byte[] buf) {
		// The buffer is copied and cut to recLen, so later changes to buf do not reach this
		// record.
		bytes = new byte[Math.min(buf.length, recLen)];
		System.arraycopy(buf, 0, bytes, 0, bytes.length);
		udata = null;
	}

	/** Decodes the samples; false when the data can't be decoded. */
	public boolean decompress() {
		udata = null;
		try {
			// Without blockette 1000 the data is decoded as SEED encoding code 11, Steim2.
			int format = blockette(1000) < 0 ? 11 : getDataFormat();
			// Codec's last argument asks for byte swapping, which is needed when the word order is
			// 0, little-endian.
			int[] d = new Codec().decompress(format, getDataBytes(), getNumSamples(), getWordOrder() == 0).getAsInt();
			// A sample count different from the header's counts as failure and leaves udata null.
			if (d.length != getNumSamples())
				return false;
			udata = d;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public int[] getUData() {
		// Decodes lazily on first use, and after a failure each call tries again and returns null.
		if (udata == null && !decompress())
			return null;
		return udata;
	}

	public String getSequenceNumber() { return new String(bytes, 0, 6, java.nio.charset.StandardCharsets.US_ASCII); }

	public void setSequenceNumber(int seq) {
		// Keeps the last six digits, zero-padded: 1234567 becomes 234567.
		byte[] s = String.format("%06d", seq % 1000000).getBytes();
		System.arraycopy(s, 0, bytes, 0, 6);
	}

	public String getStation() { return text(8, 5); }
	public String getLocID() { return text(13, 2); }
	public String getChannel() { return text(15, 3); }
	public String getNetwork() { return text(18, 2); }

	public String getStartTimeStr() {
		// Fields are the year, the day of the year, hour, minute, second, and the fraction in
		// units of 0.0001 s at byte 28.
		return String.format("%04d,%03d,%02d:%02d:%02d.%04d", u16(20), u16(22), bytes[24], bytes[25], bytes[26], u16(28));
	}

	public TimeStamp getStartTime() {
		return TimeStamp.buildTimestamp(getStartTimeStr());
	}

	public void setStartTime(TimeStamp ts) {
		// floorDiv rounds negative millisecond times down to the earlier second.
		LocalDateTime t = LocalDateTime.ofEpochSecond(Math.floorDiv(ts.getTime(), 1000L), 0, ZoneOffset.UTC);
		// The year is written first, so the later put16 calls detect the byte order from the new
		// year.
		put16(20, t.getYear());
		put16(22, t.getDayOfYear());
		bytes[24] = (byte) t.getHour();
		bytes[25] = (byte) t.getMinute();
		bytes[26] = (byte) t.getSecond();
		// Dividing nanoseconds by 100000 fits the 0.0001 s field: 123456789 gives 1234.
		put16(28, ts.getNanos() / 100000);
	}

	public int getNumSamples() { return u16(30); }

	public double getSampleRate() {
		// Factor and multiplier are signed 16-bit values. A positive factor is samples per second
		// and a negative one is seconds per sample; a positive multiplier multiplies and a
		// negative one divides. For example, f = -10 and m = 1 give 1 / 10 = 0.1.
		int f = (short) u16(32), m = (short) u16(34);
		if (f == 0 || m == 0)
			return 0;
		if (f > 0)
			return m > 0 ? (double) f * m : -(double) f / m;
		return m > 0 ? -(double) m / f : 1.0 / ((double) f * m);
	}

	public int getActiveFlag() { return bytes[36] & 0xFF; }
	public int getCaliFlag() { return bytes[37] & 0xFF; }

	public int getRecordLength() { return bytes.length; }

	/** Encoding format of blockette 1000 (0 without it). */
	public short getDataFormat() {
		int off = blockette(1000);
		// The format is a signed byte widened to short.
		return off < 0 ? 0 : bytes[off + 4];
	}

	/** Word order of blockette 1000: 1 big-endian, 0 little-endian (from the header without it). */
	public short getWordOrder() {
		int off = blockette(1000);
		return off < 0 ? (short) (swapped(bytes) ? 0 : 1) : bytes[off + 5];
	}

	private int dataOffset() {
		int off = u16(44);
		// An offset outside the fixed header and the buffer falls back to headLen, capped at the
		// record length.
		return off >= FIXED && off <= bytes.length ? off : Math.min(headLen, bytes.length);
	}

	public byte[] getBytes() { return bytes; }

	public byte[] getHeaderBytes() {
		byte[] h = new byte[dataOffset()];
		System.arraycopy(bytes, 0, h, 0, h.length);
		return h;
	}

	public byte[] getDataBytes() {
		byte[] d = new byte[bytes.length - dataOffset()];
		System.arraycopy(bytes, dataOffset(), d, 0, d.length);
		return d;
	}

	public void printDataBlockettes(PrintStream os) {
		os.println(toString());
		os.println("  activity 0x" + Integer.toHexString(getActiveFlag()) + "  io/clock 0x"
				+ Integer.toHexString(getCaliFlag()) + "  quality 0x" + Integer.toHexString(bytes[38] & 0xFF)
				+ "  blockettes " + bytes[39] + "  data offset " + u16(44));
		boolean swap = swapped(bytes);
		int off = u16(46);
		// The same walk as findBlockette, but a bad offset ends the listing quietly instead of
		// throwing.
		for (int k = 0; off >= FIXED && off + 8 <= bytes.length && k < 16; k++) {
			int type = getShort(bytes, off, swap);
			if (type == 1000)
				os.println("  B1000 encoding " + bytes[off + 4] + "  word order " + bytes[off + 5]
						+ "  record length " + (1 << bytes[off + 6]));
			else if (type == 1001)
				os.println("  B1001 timing quality " + bytes[off + 4] + "  usec " + bytes[off + 5]
						+ "  frames " + bytes[off + 7]);
			else if (type == 100)
				os.println("  B100 sample rate " + Float.intBitsToFloat(swap
						? (getShort(bytes, off + 6, true) << 16) | getShort(bytes, off + 4, true)
						: (getShort(bytes, off + 4, false) << 16) | getShort(bytes, off + 6, false)));
			else
				os.println("  B" + type);
			off = getShort(bytes, off + 2, swap);
		}
	}

	/** Orders by start time, then by channel name. */
	public int compareTo(Object o) {
		// A non-record argument throws ClassCastException.
		GenericMiniSeedRecord g = (GenericMiniSeedRecord) o;
		int c = getStartTime().compareTo(g.getStartTime());
		// Records with the same start time are ordered by their network.station.location.channel
		// text.
		return c != 0 ? c : key().compareTo(g.key());
	}

	private String key() {
		return getNetwork() + "." + getStation() + "." + getLocID() + "." + getChannel();
	}

	public String toString() {
		return getSequenceNumber() + " " + key() + " " + getStartTimeStr() + " samples " + getNumSamples()
				+ " rate " + getSampleRate() + " length " + getRecordLength();
	}
}

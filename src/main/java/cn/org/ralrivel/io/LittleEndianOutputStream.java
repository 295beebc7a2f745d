package cn.org.ralrivel.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes numbers in little-endian (Intel) byte order, and text into fixed-width fields.
 */
public class LittleEndianOutputStream extends FilterOutputStream {

	public LittleEndianOutputStream(OutputStream out) {
		super(out);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void writeByte(int v) throws IOException { out.write(v); }

	public void writeShort(int v) throws IOException {
		// write keeps only the low 8 bits, so each shift sends the next byte, low first.
		out.write(v);
		out.write(v >> 8);
	}

	public void writeInt24(int v) throws IOException {
		// Writes the low 24 bits in three bytes, low first. Higher bits are dropped.
		writeShort(v);
		out.write(v >> 16);
	}

	public void writeInt(int v) throws IOException {
		writeShort(v);
		writeShort(v >> 16);
	}

	public void writeLong(long v) throws IOException {
		writeInt((int) v);
		writeInt((int) (v >> 32));
	}

	public void writeFloat(float v) throws IOException { writeInt(Float.floatToIntBits(v)); }
	public void writeDouble(double v) throws IOException { writeLong(Double.doubleToLongBits(v)); }

	/** Writes s (default charset) cut or NUL-padded to exactly len bytes; null writes len NULs. */
	public void writeBytes(String s, int len) throws IOException {
		// A character that takes several bytes in the default charset may be cut in the middle.
		writeBytes(s == null ? null : s.getBytes(), len);
	}

	/** Writes b cut or NUL-padded to exactly len bytes; null writes len NULs. */
	public void writeBytes(byte[] b, int len) throws IOException {
		// n is the count of real bytes, at most len. A len of zero or less writes nothing.
		int n = b == null ? 0 : Math.min(b.length, len);
		if (n > 0) out.write(b, 0, n);
		if (len > n) out.write(new byte[len - n]);
	}
}

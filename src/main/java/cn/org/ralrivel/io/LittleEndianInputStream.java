/*
 * Reads each multi-byte number low byte first by assembling it from unsigned bytes of an inner
 * DataInputStream over the same stream; single bytes, skipping and readLine go straight to that
 * DataInputStream.
 */
package cn.org.ralrivel.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DataInput that reads numbers in little-endian (Intel) byte order.
 */
public class LittleEndianInputStream extends FilterInputStream implements DataInput {
	private final DataInputStream din;

	public LittleEndianInputStream(InputStream in) {
		super(in);
		din = new DataInputStream(in);
	}

	public void readFully(byte[] b) throws IOException { din.readFully(b); }
	public void readFully(byte[] b, int off, int len) throws IOException { din.readFully(b, off, len); }
	public int skipBytes(int n) throws IOException { return din.skipBytes(n); }
	public boolean readBoolean() throws IOException { return din.readBoolean(); }
	public byte readByte() throws IOException { return din.readByte(); }
	public int readUnsignedByte() throws IOException { return din.readUnsignedByte(); }

	public short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	public int readUnsignedShort() throws IOException {
		int b0 = din.readUnsignedByte();
		// Low byte first: the bytes 0x34 then 0x12 give 0x1234.
		return b0 | din.readUnsignedByte() << 8;
	}

	public char readChar() throws IOException { return (char) readUnsignedShort(); }

	/** Three bytes, sign-extended. */
	public int readInt24() throws IOException {
		int v = readUnsignedShort() | din.readUnsignedByte() << 16;
		// Shifting up 8 and arithmetically back copies bit 23 into the top byte, so FF FF FF gives
		// -1 and 00 00 80 gives -8388608.
		return v << 8 >> 8;
	}

	public int readInt() throws IOException {
		int v = readUnsignedShort();
		return v | readUnsignedShort() << 16;
	}

	public long readLong() throws IOException {
		// The mask stops the low half's sign bit from filling the high 32 bits.
		long lo = readInt() & 0xffffffffL;
		return lo | (long) readInt() << 32;
	}

	public float readFloat() throws IOException { return Float.intBitsToFloat(readInt()); }
	public double readDouble() throws IOException { return Double.longBitsToDouble(readLong()); }

	@SuppressWarnings("deprecation")
	public String readLine() throws IOException { return din.readLine(); }

	public String readUTF() throws IOException {
		// The two-byte length arrives little-endian; it is put back big-endian in front of the
		// body so DataInputStream.readUTF can decode the modified UTF-8 that follows.
		int n = readUnsignedShort();
		byte[] b = new byte[n + 2];
		b[0] = (byte) (n >> 8);
		b[1] = (byte) n;
		readFully(b, 2, n);
		return new DataInputStream(new java.io.ByteArrayInputStream(b)).readUTF();
	}
}

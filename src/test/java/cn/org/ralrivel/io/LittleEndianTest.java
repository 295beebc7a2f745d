/*
 * Covers little-endian reading and writing. It checks the byte layout and checksum of an EDAS
 * frame, a round trip of every LittleEndianOutputStream type through LittleEndianInputStream,
 * MSB-first bit fields with signed reads, and CommentReader skipping comment and blank lines.
 */
package cn.org.ralrivel.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.junit.Test;

import cn.org.ralrivel.liss.port.edas.GenericFrame;

public class LittleEndianTest {

	@Test
	public void edasFrameBuiltAndParsedLittleEndian() throws Exception {
		byte[] b = GenericFrame.build_1016_Frame(3, 0x0102, 0x0A0B0C0D);
		// Bytes 4..15 hold each field low byte first: site 3, command 0x1016 as 16 10, 8, 0x0102
		// as 02 01 and the int as 0D 0C 0B 0A.
		assertArrayEquals(new byte[] { 3, 0, 0x16, 0x10, 8, 0, 2, 1, 0x0D, 0x0C, 0x0B, 0x0A },
				java.util.Arrays.copyOfRange(b, 4, 16));
		int sum = 0;
		// Adds 16-bit little-endian words from offset 4 to the end; the frame's checksum word must
		// bring the sum to 0 mod 65536.
		for (int i = 4; i < b.length; i += 2) sum += (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
		assertEquals(0, sum & 0xffff);
		GenericFrame f = GenericFrame.buildGenericFrame(b, 4);
		assertEquals(3, f.getSiteID());
		assertEquals(0x1016, f.getCmd());
	}

	@Test
	public void roundTrip() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		LittleEndianOutputStream out = new LittleEndianOutputStream(bos);
		out.writeInt24(-2);
		out.writeShort(-3);
		out.writeLong(0x0102030405060708L);
		out.writeFloat(1.5f);
		out.writeDouble(-2.25);
		// The length argument fixes the field width: "ABCDEFGHIJ" is cut to "ABCD", and "AB" is
		// padded with two zero bytes.
		out.writeBytes("ABCDEFGHIJ", 4);
		out.writeBytes("AB", 4);
		out.close();
		byte[] b = bos.toByteArray();
		// int24 3 + short 2 + long 8 + float 4 + double 8 + two 4-byte strings = 33 bytes.
		assertEquals(3 + 2 + 8 + 4 + 8 + 8, b.length);
		// Offset 5 is the first byte of the long, which is its lowest byte, 0x08.
		assertEquals(8, b[5]);
		LittleEndianInputStream in = new LittleEndianInputStream(new ByteArrayInputStream(b));
		assertEquals(-2, in.readInt24());
		assertEquals(-3, in.readShort());
		assertEquals(0x0102030405060708L, in.readLong());
		assertEquals(1.5f, in.readFloat(), 0);
		assertEquals(-2.25, in.readDouble(), 0);
		byte[] s = new byte[8];
		in.readFully(s);
		assertEquals("ABCDAB\0\0", new String(s));
		// -1 shows the reads consumed exactly what was written.
		assertEquals(-1, in.read());
	}

	@Test
	public void bitFieldsMsbFirstWithSignedReads() throws Exception {
		// 1011 0111 | 1111 1000 | 0000 0001 | 1000 0000
		BitInputStream in = new BitInputStream(new ByteArrayInputStream(
				new byte[] { (byte) 0xB7, (byte) 0xF8, 0x01, (byte) 0x80 }));
		// 1011 is 11; the next 7 bits, 0111111, are 63; then 110000 as signed 6 bits is 48 - 64 =
		// -16.
		assertEquals(11, in.readBits(4));
		assertEquals(63, in.readSignedBits(7));
		assertEquals(-16, in.readSignedBits(6));
		// The remaining 0000001 plus 10000 form 000000110000 = 48, and the next bit is 0.
		assertEquals(48, in.readInt12());
		assertEquals(0, in.readBit());
	}

	@Test
	public void commentReaderSkipsCommentAndBlankLines() throws Exception {
		// The "  # S" line shows that a comment may follow leading spaces.
		CommentReader r = new CommentReader(new StringReader("# P phases\nPg Pn\n\n  # S\nSg Sn\n"));
		assertEquals("Pg Pn", r.readLine());
		assertEquals("Sg Sn", r.readLine());
		assertNull(r.readLine());
	}
}

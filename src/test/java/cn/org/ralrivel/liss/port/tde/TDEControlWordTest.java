/*
 * Checks the 8 bytes TDEControlWord writes for counter 0x00010006 and command 1.
 */
package cn.org.ralrivel.liss.port.tde;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class TDEControlWordTest {

    /** Little-endian counter, command, and checksum = counter high ^ low ^ command. */
    @Test
    public void writesLittleEndianWithChecksum() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TDEControlWord(0x00010006, (short) 1).write(out);
        // The checksum is 0x0001 ^ 0x0006 ^ 0x0001 = 0x0006, written as 6, 0.
        assertArrayEquals(new byte[] { 6, 0, 1, 0, 1, 0, 6, 0 }, out.toByteArray());
    }
}

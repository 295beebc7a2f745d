/*
 * Builds a 16-byte little-endian error-broadcast frame by hand and reads it through Edas24IPIO
 * from a stream that returns at most 3 bytes per read. It checks each header field, the signed
 * body value and the checksum.
 */
package cn.org.ralrivel.liss.port.edas;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class Edas24IPIOStructTest {

    /** An error-broadcast frame arriving 3 bytes per read, as from a socket. */
    @Test
    public void readsLittleEndianFrameFromShortReads() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        // The header as written is a 4-byte sync followed by four shorts, 12 bytes in all. The
        // body short and the checksum fill the last 4 bytes.
        b.putInt(0x749713BF).putShort((short) 7).putShort((short) 0x5000).putShort((short) 2).putShort((short) 0);
        b.putShort((short) -3).putShort((short) 0xABCD);
        Edas24IPIO io = new Edas24IPIO();
        io.setIO(new ByteArrayInputStream(b.array()) {
            public synchronized int read(byte[] d, int off, int len) {
                // Each read is capped at 3 bytes, so readFrame must keep reading until every field
                // is filled.
                return super.read(d, off, Math.min(len, 3));
            }
        }, new ByteArrayOutputStream());
        Edas24IPIO.Frame f = io.readFrame();
        assertEquals(0x749713BF, f.header.sync.get());
        assertEquals(7, f.header.no.get());
        assertEquals(0x5000, f.header.type.get());
        assertEquals(2, f.header.length.get());
        // The value -3 checks that the short is read as signed. The next assertion needs the
        // checksum as the unsigned value 43981.
        assertEquals(-3, ((Edas24IPIO.ERROR_BROADCAST) f.body).errorType.get());
        assertEquals(0xABCD, f.tailer.checksum.get());
    }
}

/*
 * Starts an EdspServer and reads records through an EdspServPort whose description puts a sensor
 * id before the station naming. Each record must carry station STB, and its samples must equal the
 * EDAS-24 signal plus 2000.
 */
package cn.org.ralrivel.liss.port.edsp;

import static org.junit.Assert.*;

import cn.org.ralrivel.liss.port.edas.Edas24Device;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.util.Arrays;

import org.junit.Test;

public class EdspServPortTest {

    /** Frames of the requested sensors become records of the stations their descriptions name. */
    @Test
    public void recordsCarryTheServerSignal() throws Exception {
        EdspServer srv = new EdspServer(0, "user", "password");
        srv.start();
        EdspServPort port = new EdspServPort("localhost", srv.getPort(), "user", "password");
        // The leading 1.2.1 field names the requested sensor, and the rest names the records, so
        // they carry STB.
        port.setChannelDiscription(new String[] { "1.2.1/NN/STB/00/BHZ:BHE:BHN" });
        port.openComServPort();
        byte[] buf = port.readMiniSeedFrame();
        port.close();
        srv.close();
        for (int off = 0; off < buf.length; off += 512) {
            GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(Arrays.copyOfRange(buf, off, off + 512));
            assertEquals("STB", r.getStation());
            int chan = "ZEN".indexOf(r.getChannel().charAt(2));
            // This uses the same 100 Hz absolute sample count as the EDAS test; the server's
            // values sit 2000 above Edas24Device.signal.
            long t0 = r.getStartTime().getTime() / 10;
            int[] x = r.getUData();
            for (int k = 0; k < x.length; k++)
                assertEquals(Edas24Device.signal(chan, (t0 + k) / 100, (int) ((t0 + k) % 100), 100) + 2000, x[k]);
        }
    }
}

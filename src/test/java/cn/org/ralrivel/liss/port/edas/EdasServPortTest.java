/*
 * Starts an Edas24Device and reads a buffer of 512-byte miniSEED records through an EdasServPort
 * logged in with the device's credentials. Each record's naming and samples are checked against
 * Edas24Device.signal.
 */
package cn.org.ralrivel.liss.port.edas;

import static org.junit.Assert.*;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.util.Arrays;

import org.junit.Test;

public class EdasServPortTest {

    /** The port logs in, starts the stream and encodes the device's signal into miniSEED records. */
    @Test
    public void recordsCarryTheDeviceSignal() throws Exception {
        Edas24Device dev = new Edas24Device(0, "root", "edas", false);
        dev.start();
        EdasServPort port = new EdasServPort("localhost", dev.getPort(), "root", "edas");
        port.setChannelDiscription(new String[] { "NN/STN/00/BHZ:BHE:BHN" });
        port.openComServPort();
        byte[] buf = port.readMiniSeedFrame();
        port.close();
        dev.close();
        // The buffer holds whole 512-byte records back to back, and each one is decoded on its
        // own.
        for (int off = 0; off < buf.length; off += 512) {
            GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(Arrays.copyOfRange(buf, off, off + 512));
            assertEquals("NN.STN.00", r.getNetwork() + "." + r.getStation() + "." + r.getLocID());
            // The component index follows Z, E, N order, matching the description BHZ:BHE:BHN.
            int chan = "ZEN".indexOf(r.getChannel().charAt(2));
            // Milliseconds divided by 10 give the absolute sample count at 100 Hz. For example,
            // 1234567 ms gives 123456, which is second 1234 and sample 56 within it.
            long t0 = r.getStartTime().getTime() / 10;
            int[] x = r.getUData();
            assertEquals(r.getNumSamples(), x.length);
            for (int k = 0; k < x.length; k++)
                assertEquals(Edas24Device.signal(chan, (t0 + k) / 100, (int) ((t0 + k) % 100), 100), x[k]);
        }
    }
}

/*
 * Reads one record from a password-protected TDEDevice through TDEServPort and checks its naming
 * and samples. It then checks that opening with a wrong password throws an IOException carrying
 * the device's reply.
 */
package cn.org.ralrivel.liss.port.tde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

public class TDEServPortTest {

    @Test
    public void recordsDecodeToTheDeviceSignal() throws Exception {
        TDEDevice device = new TDEDevice(0, "123456");
        device.start();
        TDEServPort port = new TDEServPort("localhost", device.getPort(), "123456");
        port.openComServPort();
        port.setMaxCompressSamples(200);
        GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(port.readMiniSeedFrame());
        port.close();
        device.close();
        assertEquals("GD.TST.00.BHZ", r.getNetwork() + "." + r.getStation() + "." + r.getLocID() + "." + r.getChannel());
        // Rounding rather than flooring maps start times that are not whole milliseconds to the
        // right index. At 100 Hz, 1999 ms gives 199.9, which rounds to 200.
        long n0 = Math.round(r.getStartTime().getTime() * TDEDevice.RATE / 1000.0);
        int[] data = r.getUData();
        for (int i = 0; i < data.length; i++)
            assertEquals("sample " + i, TDEDevice.sample(n0 + i), data[i]);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheDeviceReply() throws Exception {
        TDEDevice device = new TDEDevice(0, "123456");
        device.start();
        TDEServPort port = new TDEServPort("localhost", device.getPort(), "654321");
        try {
            port.openComServPort();
            // Reached only if the open succeeds despite the wrong password.
            fail();
        } catch (IOException e) {
            assertEquals("PASSWORD ERROR", e.getMessage());
        }
        device.close();
    }
}

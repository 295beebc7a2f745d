/*
 * Starts a SeedlinkServer on a free port, subscribes a SeedlinkPort to one stream, and takes the
 * first record handed to its listener. That record must be GD.TST.BHN, with samples matching
 * SeedlinkServer.sample.
 */
package cn.org.ralrivel.liss.port.seedlink;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

public class SeedlinkPortTest {

    @Test
    public void portPassesTheServerRecordsToItsListeners() throws Exception {
        SeedlinkServer server = new SeedlinkServer(0);
        server.start();
        SeedlinkPort port = new SeedlinkPort();
        port.setSeedlinkClient(new SeedlinkClient("localhost", server.getPort()));
        // GD_TST:BHN asks for channel BHN of network GD, station TST.
        port.setStreams("GD_TST:BHN");
        final LinkedBlockingQueue<GenericMiniSeedRecord> got = new LinkedBlockingQueue<GenericMiniSeedRecord>();
        port.addMiniSeedPortEventListener(new MiniSeedPortEventListener() {
            public void miniSeedEvent(MiniSeedPortEvent e) {
                got.add(e.getGenericMiniSeedRecord());
            }
        });
        port.openPort();
        // Waits up to 20 s. A null result makes the assertion below throw.
        GenericMiniSeedRecord r = got.poll(20, TimeUnit.SECONDS);
        port.closePort();
        server.close();
        assertEquals("GD.TST.BHN", r.getNetwork() + "." + r.getStation() + "." + r.getChannel());
        // The multiplication comes before the division, so a start time between samples is
        // floored. At 100 Hz, 1234 ms gives 123.
        long n0 = r.getStartTime().getTime() * SeedlinkServer.RATE / 1000;
        int[] data = r.getUData();
        for (int i = 0; i < data.length; i++)
            assertEquals("sample " + i, SeedlinkServer.sample(n0 + i), data[i]);
    }
}

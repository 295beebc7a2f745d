package cn.org.ralrivel.liss.port.liss;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

public class Liss1PortTest {

    @Test
    public void portPassesTheSourceRecordsToItsListeners() throws Exception {
        Liss1Source source = new Liss1Source(0, "GD", "SHT");
        source.start();
        final LinkedBlockingQueue<GenericMiniSeedRecord> got = new LinkedBlockingQueue<GenericMiniSeedRecord>();
        Liss1Port port = new Liss1Port("localhost", source.getPort(), "SHT");
        port.addMiniSeedPortEventListener(new MiniSeedPortEventListener() {
            public void miniSeedEvent(MiniSeedPortEvent e) {
                got.add(e.getGenericMiniSeedRecord());
            }
        });
        GenericMiniSeedRecord r = got.poll(20, TimeUnit.SECONDS);
        port.closePort();
        source.close();
        assertEquals("GD.SHT.BHZ", r.getNetwork() + "." + r.getStation() + "." + r.getChannel());
        long n0 = r.getStartTime().getTime() * Liss1Source.RATE / 1000;
        int[] data = r.getUData();
        for (int i = 0; i < data.length; i++)
            assertEquals("sample " + i, Liss1Source.sample(n0 + i), data[i]);
    }
}

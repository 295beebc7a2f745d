/*
 * Drives the port with a scripted frame source and collects the records from its listener into a
 * blocking queue. Each record is checked in arrival order per channel: header fields, sequence
 * number and start time against the running sample count, and samples against sample(). The source
 * gives 20 frames per channel and then blocks, and the test stops once 1000 samples per channel
 * have come back. Its close() wakes the blocked read, which then throws IOException.
 */
package cn.org.ralrivel.liss.port;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import cn.org.ralrivel.seis.ChannelLocator;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The encoding path of every port: one-second DataFrames of two channels go through
 * MiniSeedPortFromDataFrame (MiniSeedStreamEncoder, MiniSeedHeaderFilter) to a listener, and the
 * records decode back to the signal with the channel, rate and start time of the frames.
 */
public class MiniSeedEncodingTest {
    static final long T0 = 1709287200000L; // 2024-03-01 10:00:00 UTC
    static final String[] CHANS = {"BHZ", "BHE"};

    /**
     * Gives a sine with a 50-sample period, amplitude 1000 for BHZ and 2000 for BHE, plus a ramp
     * of i. For ch 0, both i = 0 and i = 50 give 0 + i, because sin(2π) rounds to 0.
     */
    static int sample(int ch, int i) {
        return (int) Math.round((ch + 1) * 1000 * Math.sin(2 * Math.PI * i / 50.0)) + i;
    }

    /** Hands out 20 frames per channel, then blocks until closed. */
    static class Frames implements NetworkDataFrameInput {
        /**
         * Frames handed out so far; it is read and written only under the object's lock.
         */
        int sec = 0;
        boolean closed = false;

        public synchronized DataFrame[] readDataFrame() throws IOException {
            // After 20 frames the reader waits instead of returning, so the port never sees an end
            // of data; the loop repeats the wait on spurious wakeups and on a swallowed interrupt.
            while (sec == 20 && !closed) {
                try { wait(); } catch (InterruptedException e) { }
            }
            if (closed) throw new IOException("closed");
            DataFrame[] dfs = new DataFrame[CHANS.length];
            for (int ch = 0; ch < CHANS.length; ch++) {
                dfs[ch] = new DataFrame();
                dfs[ch].time = T0 / 1000 + sec;
                dfs[ch].sampRate = 100;
                dfs[ch].data = new int[100];
                // The sample index sec * 100 + i runs on across frames, so the test can compute
                // any expected sample from the number received.
                for (int i = 0; i < 100; i++) dfs[ch].data[i] = sample(ch, sec * 100 + i);
                dfs[ch].setChannelLocator(new ChannelLocator("XX", "TST", "00", CHANS[ch]));
            }
            sec++;
            return dfs;
        }

        /**
         * notifyAll wakes a reader waiting in readDataFrame, which then throws IOException.
         */
        public synchronized void close() { closed = true; notifyAll(); }
        public boolean connect() { return true; }
        public boolean prepareProcess() { return true; }
        public String getHost() { return "localhost"; }
        public int getPort() { return 0; }
    }

    @Test
    public void framesComeBackFromTheRecords() throws Exception {
        // The listener may run on another thread, and the queue hands the records to the test
        // thread.
        final LinkedBlockingQueue<GenericMiniSeedRecord> recs = new LinkedBlockingQueue<GenericMiniSeedRecord>();
        MiniSeedPortFromDataFrame port = new MiniSeedPortFromDataFrame();
        port.setClient(new Frames());
        MiniSeedHeaderFilter filter = new MiniSeedHeaderFilter();
        filter.setOrderBy(MiniSeedHeaderFilter.ORDER_BY_CHANNEL);
        port.setMiniSeedHeaderFilter(filter);
        port.addMiniSeedPortEventListener(new MiniSeedPortEventListener() {
            public void miniSeedEvent(MiniSeedPortEvent e) {
                recs.add(e.getGenericMiniSeedRecord());
            }
        });
        port.openPort();
        int[] got = {0, 0}, seq = {0, 0};
        // Stops at 1000 samples per channel, half of what the source sends, so samples the encoder
        // still holds back do not matter.
        while (got[0] < 1000 || got[1] < 1000) {
            // Waits up to 10 s for each record; null means the encoder stalled.
            GenericMiniSeedRecord r = recs.poll(10, TimeUnit.SECONDS);
            assertNotNull("no record from the encoder", r);
            // Any channel other than BHZ maps to index 1, and the next line then requires it to be
            // BHE.
            int ch = r.getChannel().equals("BHZ") ? 0 : 1;
            assertEquals(CHANS[ch], r.getChannel());
            assertEquals("XX/TST/00", r.getNetwork() + "/" + r.getStation() + "/" + r.getLocID());
            assertEquals(100.0, r.getSampleRate(), 0);
            // Each channel keeps its own sequence counter, so the records of each channel are
            // numbered 000000, 000001, … in arrival order.
            assertEquals(String.format("%06d", seq[ch]++), r.getSequenceNumber());
            // At 100 Hz each sample spans 10 ms, so a record that follows 412 samples has to start
            // at T0 + 4120 ms.
            assertEquals(T0 + got[ch] * 10L, r.getStartTime().getTime());
            int[] d = r.getUData();
            int[] want = new int[d.length];
            // Frames carry contiguous samples, so record sample i is signal sample got[ch] + i.
            for (int i = 0; i < d.length; i++) want[i] = sample(ch, got[ch] + i);
            assertArrayEquals(want, d);
            got[ch] += d.length;
        }
        port.closePort();
    }
}

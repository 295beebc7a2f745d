/*
 * Runs a Smart24 digitizer simulation against a SmartServer that forwards through ToLissServer
 * into a local LissServer, then reads the first stored record back with a LissClient and checks
 * its identifiers and samples against the device's formula. firstRecord wires the chain in order:
 * LISS server first, then the SmartServer on a background thread, a pause, then the device, so
 * each listener exists before its sender connects. A second test alters the first frames to carry
 * a slow channel and only asks that a record still arrives; a third pins one CRC-64 value.
 */
package cn.org.ralrivel.liss.port.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.server.LissServer;
import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

public class Smart24Test {

    /** A client of the LISS server on localhost:port, user admin, password pw (not yet connected). */
    public static LissClient client(int port) {
        LissClient c = new LissClient();
        c.setHost("localhost");
        c.setPort(port);
        c.setUser("admin");
        c.setPassword("pw");
        return c;
    }

    /** The first record that the LISS server holds after device sends to a SmartServer, or null. */
    static GenericMiniSeedRecord firstRecord(Smart24Device device, int port) throws Exception {
        // Port 0 lets the LISS server choose its port; the forwarding client and the reader both
        // log in with the same credentials.
        LissServer liss = new LissServer(0, "admin", "pw");
        liss.start();
        ToLissServer to = new ToLissServer();
        to.setLissClient(client(liss.getPort()));
        to.setStationCode(new String[] {"GD/SHT"});
        final SmartServer server = new SmartServer(port);
        server.setToServerInf(to);
        // service() blocks, so it runs on a daemon thread that cannot keep the JVM alive; any
        // exception it throws, including on stopServer, is ignored.
        Thread t = new Thread() {
            public void run() {
                try {
                    server.service();
                } catch (Exception e) {
                }
            }
        };
        t.setDaemon(true);
        t.start();
        // The 300 ms pause gives the SmartServer time to bind before the device connects to its
        // port.
        Thread.sleep(300);
        device.start();
        LissClient reader = client(liss.getPort());
        String[] ids = {};
        // Polls up to 100 times at 200 ms, about 20 s in all; the reader logs in only on the sixth
        // pass, after about 1.2 s, and from then on asks for the station's sequence numbers until
        // at least one appears.
        for (int i = 0; i < 100 && ids.length == 0; i++) {
            Thread.sleep(200);
            if (i == 5)
                reader.init();
            if (i >= 5)
                ids = reader.getBufferInfo("GD/SHT").getAllSeqNumber();
        }
        // If nothing was stored in time the method returns null, which the callers catch with
        // assertNotNull.
        GenericMiniSeedRecord r = ids.length == 0 ? null : GenericMiniSeedRecord.buildMiniSeedRecord(
                reader.getOneMiniSeedRecord(new String[] {"GD/SHT"}, new String[] {ids[0]}));
        reader.quit();
        device.close();
        server.stopServer();
        liss.close();
        return r;
    }

    /**
     * Binds port 0 only to learn a free number, then releases it so the SmartServer can bind that
     * port itself.
     */
    static int freePort() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        probe.close();
        return probe.getLocalPort();
    }

    @Test
    public void smartServerStoresTheDigitizerRecordsInTheLissServer() throws Exception {
        int port = freePort();
        GenericMiniSeedRecord r = firstRecord(new Smart24Device("localhost", port, "SHT"), port);
        assertNotNull(r);
        String chan = r.getChannel();
        assertEquals("GD.SHT.00", r.getNetwork() + "." + r.getStation() + "." + r.getLocID());
        int c = "ZEN".indexOf(chan.charAt(2));
        // The device's sample index is derived from wall time: start time in ms times RATE over
        // 1000; if RATE were 100, a start of 1000 ms would give index 100, and sample i of the
        // record is index n0 + i.
        long n0 = r.getStartTime().getTime() * Smart24Device.RATE / 1000;
        int[] data = r.getUData();
        for (int i = 0; i < data.length; i++)
            assertEquals(chan + " sample " + i, Smart24Device.sample(n0 + i, c), data[i]);
    }

    /** Frames holding a channel of one sample in ten seconds are dropped, and the stream goes on. */
    @Test
    public void aChannelSlowerThanOneSamplePerSecondDoesNotEndTheStream() throws Exception {
        int port = freePort();
        Smart24Device device = new Smart24Device("localhost", port, "SHT") {
            Smart24IO.CDFrame dataFrame(long sec, long seq) throws IOException {
                Smart24IO.CDFrame f = super.dataFrame(sec, seq);
                // Only frames with sequence number up to 3 are altered; later frames pass
                // unchanged, so the stream can still yield a record.
                if (seq > 3)
                    return f;
                Smart24IO.ChannelSubframe s = ((Smart24IO.CDFrameData) f.getCDFrameBody()).subframe[0];
                // Subframe 0 is rewritten to hold a single sample of value 5 over a frame time
                // length of 10000, with dataSize kept equal to the length of the re-encoded data.
                s.frameTimeLength = 10000;
                s.samples = 1;
                s.data = canadian(new int[] {5});
                s.dataSize = s.data.length;
                return frame(Smart24IO.FRAME_TYPE_DATA, f.getCDFrameBody(), seq);
            }
        };
        assertNotNull(firstRecord(device, port));
    }

    /** The frames' CRC-64 (generator x^64+x^4+x^3+x+1): the byte 1 leaves x^64 mod the generator. */
    @Test
    public void crcOfTheByteOneIsTheGeneratorsLowTerms() {
        // For the single byte 0x01 the register ends at x^64 mod the generator, which is
        // x^4+x^3+x+1, bits 4, 3, 1 and 0: 16+8+2+1 = 0x1B.
        assertEquals(0x1BL, new CRC64BitVerifier().getCheckSum(new byte[] {1}));
    }
}

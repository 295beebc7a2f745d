package cn.org.ralrivel.liss.port.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    @Test
    public void smartServerStoresTheDigitizerRecordsInTheLissServer() throws Exception {
        LissServer liss = new LissServer(0, "admin", "pw");
        liss.start();
        ToLissServer to = new ToLissServer();
        to.setLissClient(client(liss.getPort()));
        to.setStationCode(new String[] {"GD/SHT"});
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        final SmartServer server = new SmartServer(port);
        server.setToServerInf(to);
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
        Thread.sleep(300);
        Smart24Device device = new Smart24Device("localhost", port, "SHT");
        device.start();
        LissClient reader = client(liss.getPort());
        String[] ids = {};
        for (int i = 0; i < 100 && ids.length == 0; i++) {
            Thread.sleep(200);
            if (i == 5)
                reader.init();
            if (i >= 5)
                ids = reader.getBufferInfo("GD/SHT").getAllSeqNumber();
        }
        assertTrue(ids.length > 0);
        GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(
                reader.getOneMiniSeedRecord(new String[] {"GD/SHT"}, new String[] {ids[0]}));
        reader.quit();
        device.close();
        server.stopServer();
        liss.close();
        String chan = r.getChannel();
        assertEquals("GD.SHT.00", r.getNetwork() + "." + r.getStation() + "." + r.getLocID());
        int c = "ZEN".indexOf(chan.charAt(2));
        long n0 = r.getStartTime().getTime() * Smart24Device.RATE / 1000;
        int[] data = r.getUData();
        for (int i = 0; i < data.length; i++)
            assertEquals(chan + " sample " + i, Smart24Device.sample(n0 + i, c), data[i]);
    }

    /** The frames' CRC-64 (generator x^64+x^4+x^3+x+1): the byte 1 leaves x^64 mod the generator. */
    @Test
    public void crcOfTheByteOneIsTheGeneratorsLowTerms() {
        assertEquals(0x1BL, new CRC64BitVerifier().getCheckSum(new byte[] {1}));
    }
}

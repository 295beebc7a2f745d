/*
 * Starts an in-process EDAS device on a port it picks itself, connects a ComServPort to it in
 * plain or request mode, reads one miniSEED record and checks the record's network, station and
 * location and each of its samples against the device's generated values. A third test points a
 * port at a port number whose listener is already closed and expects the read, not the open, to
 * throw.
 */
package cn.org.ralrivel.liss.port.edas;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

import cn.org.ralrivel.liss.port.ComServPort;
import cn.org.ralrivel.liss.port.ComServPortInf;
import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

public class EdasComServTest {

    /**
     * onRequest selects the device's request-driven mode; the two tests pair false with
     * DATA_TYPE_EDAS and true with DATA_TYPE_EDAS_REQ. Port 0 lets the device choose a free port,
     * which getPort reports back.
     */
    static void readsSine(boolean onRequest, int type) throws Exception {
        EdasComServ device = new EdasComServ(0, onRequest);
        device.start();
        ComServPort port = new ComServPort("localhost", device.getPort());
        port.setDataType(type);
        port.setChannelDiscription(new String[] {"GD/TST/00/BHZ:BHE:BHN"});
        port.openComServPort();
        port.setMaxCompressSamples(100);
        GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(port.readMiniSeedFrame());
        port.close();
        device.close();
        String chan = r.getChannel();
        assertEquals("GD.TST.00", r.getNetwork() + "." + r.getStation() + "." + r.getLocID());
        // The third channel letter gives the component index the device generated from: Z is 0, E
        // is 1, N is 2, the order of BHZ:BHE:BHN in the description.
        int c = "ZEN".indexOf(chan.charAt(2));
        int[] data = r.getUData();
        for (int i = 0; i < data.length; i++)
            assertEquals(chan + " sample " + i, EdasSerialDevice.sample(c, i), data[i]);
    }

    @Test
    public void comServPortEncodesEdasFramesToMiniSeed() throws Exception {
        readsSine(false, ComServPortInf.DATA_TYPE_EDAS);
    }

    @Test
    public void comServPortRequestsEdasFramesAfterTheSiteId() throws Exception {
        readsSine(true, ComServPortInf.DATA_TYPE_EDAS_REQ);
    }

    /** open() only logs a failed connect; the reads after it fail with an IOException, as a lost link does. */
    @Test(expected = IOException.class)
    public void aPortThatDidNotOpenFailsItsReadsWithAnIOException() throws Exception {
        // Binding port 0 and closing at once yields a port number with nothing listening, so the
        // connect made by open() is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ComServPort port = new ComServPort("localhost", closed.getLocalPort());
        port.open();
        port.readMiniSeedFrame();
    }
}

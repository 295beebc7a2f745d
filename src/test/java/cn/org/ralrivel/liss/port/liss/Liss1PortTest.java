/*
 * A loopback server thread replays a test miniSEED resource to each of two connections and closes
 * each one. A listener on Liss1Port collects records into a blocking queue, and six records must
 * arrive, all named XX.TST.00.BHZ.
 */
package cn.org.ralrivel.liss.port.liss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A LISS-1 server that sends a 3-record miniSEED file and hangs up, twice: Liss1Port hands every
 * record to its listeners and connects again after the stream is lost (MiniSeedPort).
 */
public class Liss1PortTest {

    @Test
    public void recordsFromTwoConnections() throws Exception {
        // The resource is loaded from the classpath, and readAllBytes needs Java 9 or later.
        InputStream in = getClass().getResourceAsStream("/seed/test.mseed");
        final byte[] file = in.readAllBytes();
        in.close();
        // Port 0 on the loopback address gives a free local port with a backlog of 5.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // The server thread waits on this latch before accepting, so no record is written until
        // the listener is registered.
        final CountDownLatch listening = new CountDownLatch(1);
        Thread liss = new Thread() {
            public void run() {
                try {
                    listening.await();
                    for (int n = 0; n < 2; n++) {
                        Socket s = server.accept();
                        OutputStream out = s.getOutputStream();
                        out.write(file);
                        // Closing the socket ends the stream, which makes the port connect again
                        // for the second pass.
                        s.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        liss.setDaemon(true);
        liss.start();

        Liss1Port port = new Liss1Port("localhost", server.getLocalPort(), "TST");
        final LinkedBlockingQueue<GenericMiniSeedRecord> recs = new LinkedBlockingQueue<GenericMiniSeedRecord>();
        port.addMiniSeedPortEventListener(new MiniSeedPortEventListener() {
            public void miniSeedEvent(MiniSeedPortEvent e) {
                recs.add(e.getGenericMiniSeedRecord());
            }
        });
        listening.countDown();
        // Three records per file over two connections make six. Each poll waits up to 10 s, and a
        // null fails with the record's index.
        for (int i = 0; i < 6; i++) {
            GenericMiniSeedRecord r = recs.poll(10, TimeUnit.SECONDS);
            assertNotNull("record " + i, r);
            assertEquals("XX.TST.00.BHZ", r.getNetwork() + "." + r.getStation() + "." + r.getLocID() + "." + r.getChannel());
        }
        port.closePort();
        server.close();
    }
}

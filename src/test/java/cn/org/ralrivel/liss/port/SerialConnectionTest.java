/*
 * Runs an end-to-end serial read: socat links two pseudo-terminals, a daemon thread writes EDAS
 * output into one end, and a SerialConnection opened on the other end with the EDAS data type must
 * return three DataFrames. The assertions cover the channel locators split from one description,
 * the 50 Hz rate, a frame time within ten seconds of the clock, and every sample against
 * EdasSerialDevice.sample.
 */
package cn.org.ralrivel.liss.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import cn.org.ralrivel.liss.port.edas.EdasSerialDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The serial job: an EDAS device stand-in writes frames into one end of a socat pty pair, and
 * SerialConnection (type EDAS) reads them as DataFrames from the other end, as its main does.
 */
public class SerialConnectionTest {

    @Test
    public void readsEdasFramesFromAVirtualSerialPort() throws Exception {
        // If socat is absent, the test is skipped rather than failed, because the pty pair cannot
        // be made without it.
        assumeTrue("socat is installed by .ci/run", new File("/usr/bin/socat").canExecute());
        File dir = Files.createTempDirectory("pty").toFile();
        final File dev = new File(dir, "ttyS0"), tty = new File(dir, "ttyS1");
        // Each socat address makes a raw, non-echoing pty with a symlink at the given path. Its
        // output is discarded so no unread pipe can fill up.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dev, "pty,raw,echo=0,link=" + tty)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        SerialConnection sCon = null;
        try {
            // socat makes the links asynchronously, so this polls up to 50 × 100 ms = 5 s for the
            // reading side to appear. If the link never appears, the loop just ends and the later
            // steps run anyway.
            for (int i = 0; i < 50 && !tty.exists(); i++) Thread.sleep(100);
            Thread device = new Thread() {
                public void run() {
                    try {
                        EdasSerialDevice.run(new FileOutputStream(dev), 5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The thread is a daemon so a writer still blocked on the pty cannot keep the JVM
            // alive after the test.
            device.setDaemon(true);
            device.start();

            // RXTX lists only the ports named in this property, so the pty path is added here
            // before the port is opened.
            System.setProperty("gnu.io.rxtx.SerialPorts", tty.getPath());
            SerialParameters sp = new SerialParameters();
            sp.setPortName(tty.getPath());
            sp.setBaudRate(19200);
            sCon = new SerialConnection(sp);
            sCon.setDataType(SerialConnection.DATA_TYPE_EDAS);
            sCon.setChannelDiscription(new String[] {"GD/LDB/00/BHZ:BHE:BHN"});
            sCon.openConnection();
            DataFrame[] dfs = null;
            // readDataFrame can return null while no whole frame is ready, so it is tried up to
            // five times. A null left after that makes the next line throw.
            for (int i = 0; i < 5 && dfs == null; i++) dfs = sCon.readDataFrame();

            assertEquals(3, dfs.length);
            long now = System.currentTimeMillis() / 1000;
            // Both sides are in seconds, so the writer must stamp frames with the current time.
            assertTrue("frame time " + dfs[0].time, Math.abs(now - dfs[0].time) < 10);
            String[] chans = {"BHZ", "BHE", "BHN"};
            for (int ch = 0; ch < 3; ch++) {
                assertEquals("GD/LDB/00/" + chans[ch], dfs[ch].getChannelLocator().toString());
                assertEquals(50, dfs[ch].sampRate);
                // The sample index is time * 50 + j, the absolute sample count at 50 Hz. For
                // example, time 100 and j 3 give index 5003.
                for (int j = 0; j < 50; j++)
                    assertEquals(EdasSerialDevice.sample(ch, dfs[ch].time * 50 + j), dfs[ch].data[j]);
            }
        } finally {
            // sCon stays null if its construction threw, and the guard covers that case. The port
            // is closed before socat is stopped.
            if (sCon != null) sCon.close();
            socat.destroy();
        }
    }
}

package cn.org.ralrivel.seis.monitor.edas.awt;

import static org.junit.Assert.*;

import cn.org.ralrivel.liss.port.edas.Edas24Client;
import cn.org.ralrivel.liss.port.edas.Edas24Device;
import cn.org.ralrivel.liss.port.edas.Edas24IPIO;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** Needs a display (xvfb-run). */
public class EdasFrameTest {
    static Edas24Device dev;
    static EdasFrame frame;

    @BeforeClass
    public static void connect() throws Exception {
        // Without a display the tests are skipped, not failed.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The device's port is read back with getPort below rather than fixed.
        dev = new Edas24Device(0, "root", "edas", false);
        dev.start();
        frame = new EdasFrame();
        frame.setVisible(true);
        ConnectDialog dlg = new ConnectDialog(frame, "Connect...", true);
        dlg.jTextFieldHost.setText("localhost");
        dlg.jTextFieldPort.setText(String.valueOf(dev.getPort()));
        dlg.jTextFieldPassword.setText("edas");
        // The Connect handler is called directly with a null event, as a button click would call
        // it.
        dlg.jButtonConnect_actionPerformed(null);
    }

    /** After File -> Connect the stand-in's samples reach the plots and are drawn. */
    @Test
    public void samplesReachWavePaint() throws Exception {
        BufferedImage img = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        int blue = 0;
        // Poll up to 100 times at 100 ms, about 10 s, and stop at the first paint that draws any
        // blue pixel.
        for (int wait = 0; wait < 100 && blue == 0; wait++) {
            Thread.sleep(100);
            // The size matches the image, so the whole plot lands inside it. Painting offscreen
            // needs no screen capture.
            frame.wavePaint[1].setSize(300, 100);
            frame.wavePaint[1].paint(img.getGraphics());
            for (int x = 0; x < 300; x++)
                for (int y = 0; y < 100; y++)
                    if (img.getRGB(x, y) == Color.blue.getRGB())
                        blue++;
        }
        assertTrue("no trace drawn", blue > 0);
    }

    /** Das Config: the rate chosen in the dialog is what the device reads back afterwards. */
    @Test
    public void dasDialogSetReachesDevice() throws Exception {
        DasDialog das = new DasDialog(frame, "DAS config", true);
        // Choosing "2:10sps" must make the device report sample rate code 2.
        das.jComboBoxSampRate.select("2:10sps");
        das.jButtonSet_actionPerformed(null);
        // A separate login reads the rate from the device itself, not from the dialog's state.
        Edas24Client c = new Edas24Client("localhost", dev.getPort());
        Edas24IPIO io = c.login("root", "edas");
        assertEquals(2, ((Edas24IPIO.SAMPLE_RATE) io.inquire(0, Edas24IPIO.Header.SAMPLE_RATE).body).samrate.get());
        c.logout();
    }
}

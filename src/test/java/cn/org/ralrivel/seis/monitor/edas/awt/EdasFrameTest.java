package cn.org.ralrivel.seis.monitor.edas.awt;

import static org.junit.Assert.*;

import cn.org.ralrivel.liss.port.edas.Edas24Client;
import cn.org.ralrivel.liss.port.edas.Edas24Device;
import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Needs a display (xvfb-run). In name order, so that the reconnect's plots draw before Das Config sets 10 sps. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EdasFrameTest {
    static Edas24Device dev;
    static EdasFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        dev = new Edas24Device(0, "root", "edas", false);
        dev.start();
        frame = new EdasFrame();
        frame.setVisible(true);
        connect();
    }

    /** File -> Connect to the stand-in. */
    static void connect() {
        ConnectDialog dlg = new ConnectDialog(frame, "Connect...", true);
        dlg.jTextFieldHost.setText("localhost");
        dlg.jTextFieldPort.setText(String.valueOf(dev.getPort()));
        dlg.jTextFieldPassword.setText("edas");
        dlg.jButtonConnect_actionPerformed(null);
    }

    /** After File -> Connect the stand-in's samples reach the plots and are drawn. */
    @Test
    public void samplesReachWavePaint() throws Exception {
        assertTrue("no trace drawn", traceDrawn());
    }

    /** Whether the second plot draws a trace within 10 s. */
    static boolean traceDrawn() throws Exception {
        BufferedImage img = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        int blue = 0;
        for (int wait = 0; wait < 100 && blue == 0; wait++) {
            Thread.sleep(100);
            frame.wavePaint[1].setSize(300, 100);
            frame.wavePaint[1].paint(img.getGraphics());
            for (int x = 0; x < 300; x++)
                for (int y = 0; y < 100; y++)
                    if (img.getRGB(x, y) == Color.blue.getRGB())
                        blue++;
        }
        return blue > 0;
    }

    /** Das Config: the rate chosen in the dialog is what the device reads back afterwards. */
    @Test
    public void dasDialogSetReachesDevice() throws Exception {
        DasDialog das = new DasDialog(frame, "DAS config", true);
        das.jComboBoxSampRate.select("2:10sps");
        das.jButtonSet_actionPerformed(null);
        Edas24Client c = new Edas24Client("localhost", dev.getPort());
        Edas24IPIO io = c.login("root", "edas");
        assertEquals(2, ((Edas24IPIO.SAMPLE_RATE) io.inquire(0, Edas24IPIO.Header.SAMPLE_RATE).body).samrate.get());
        c.logout();
    }

    /** Auto Trigger shows each of the device's triggers, with the detect level its values match. */
    @Test
    public void autoTriggerDialogShowsTheDevicesTriggers() throws Exception {
        Edas24IPIO.TRIGGER_AUTO auto = new Edas24IPIO.TRIGGER_AUTO();
        auto.trig = new Edas24IPIO.TRIGGER_INFO[] { new Edas24IPIO.TRIGGER_INFO(), new Edas24IPIO.TRIGGER_INFO() };
        Edas24IPIO.TRIGGER_INFO t = auto.trig[0]; // the Far-Sensitive preset, STA/LTA
        t.trigstyle.set((short) 1);
        t.lonwinvalue.set((short) 1200);
        t.showinvalue.set((short) 50);
        t.valwinvalue.set((short) 150);
        t.STAtrigvalue.set((short) 9);
        t.endwinvalue.set((short) 600);
        t.STAvalivalue.set((short) 6);
        t.maxlen.set((short) 5400);
        t.STAendvalue.set((short) 3);
        Edas24Client c = new Edas24Client("localhost", dev.getPort());
        c.login("root", "edas").config(0, Edas24IPIO.Header.TRIGGER_AUTO, auto);
        c.logout();
        TriggerAutoDialog dlg = new TriggerAutoDialog(frame, "Auto Trigger", false);
        assertEquals(2, dlg.listTrigger.getItemCount());
        assertEquals("Far-Sensitive", dlg.choiceDetectLevel.getSelectedItem());
        assertEquals("120", dlg.txtFieLonWin.getText());
        dlg.dispose();
    }

    /** Connecting again hands the one reading thread the new port, whose samples reach the new plots. */
    @Test
    public void connectingAgainKeepsOneReadingThread() throws Exception {
        connect();
        int readers = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("SendSeedDataThread"))
                readers++;
        assertEquals(1, readers);
        assertTrue("no trace drawn", traceDrawn());
    }

    /** Config IP, confirmed, on a link the device has closed: the status bar says it failed. */
    @Test
    public void anIpSetThatFailsShowsOnTheStatusBar() throws Exception {
        Edas24Client link = Controler.edas24Client;
        Controler.edas24Client = new Edas24Client("localhost", dev.getPort());
        Controler.edas24Client.login("root", "edas");
        Controler.edas24Client.logout();
        IPConfigDialog ip = new IPConfigDialog(frame, "Config IP", false);
        ip.setVisible(true);
        Thread ok = new Thread() { // presses OK until the modal confirmation has returned
            public void run() {
                while (true) {
                    for (final Window w : Window.getWindows())
                        if (w instanceof ConfirmDialog)
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    ((ConfirmDialog) w).isokay = true;
                                    w.dispose();
                                }
                            });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        ok.start();
        ip.jButtonSet_actionPerformed(null);
        ok.interrupt();
        Controler.edas24Client = link;
        assertTrue(frame.statusBar.getText(), frame.statusBar.getText().startsWith("IOException"));
    }
}

/*
 * Runs the alarm programs' Spring XML configurations from run/ against an in-memory ActiveMQ
 * broker, which is started before each test and stopped after it. The first test needs a display.
 * It loads the plot and receiver listener containers, sends Alarm/Start, and expects both the
 * receiver's property change and a shown alarm dialog. The second test has the BMG receiver handle
 * a message it sent itself and answer with an ack message.
 */
package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.activemq.broker.BrokerService;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/** The alarm programs' XMLs in run/ against a broker on tcp://localhost:61616. */
public class JmsAlarmTest {
    BrokerService broker;
    /**
     * Slots for the first test's two listener containers. stop shuts down only those that were
     * created, since the second test, or a skipped first test, leaves them null.
     */
    DefaultMessageListenerContainer[] containers = new DefaultMessageListenerContainer[2];

    @Before
    public void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://localhost:61616");
        broker.start();
    }

    @After
    public void stop() throws Exception {
        for (DefaultMessageListenerContainer c : containers)
            if (c != null)
                c.shutdown();
        broker.stop();
        // Waiting until fully stopped frees the fixed connector port before the next test's broker
        // binds it.
        broker.waitUntilStopped();
    }

    /**
     * Returns the first showing JDialog titled Event Alarm, or null while none is up.
     */
    static JDialog alarmDialog() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && "Event Alarm".equals(((JDialog) w).getTitle()))
                return (JDialog) w;
        return null;
    }

    @Test
    public void alarmStartReachesReceiverAndPlotWhichShowsTheAlarm() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // AlarmTopicHandler finds audio/alarm.au under the current directory, run/
        String dir = System.getProperty("user.dir");
        // user.dir is switched only while the plot factory creates its beans, and is restored in
        // finally even when loading fails.
        System.setProperty("user.dir", new File("run").getAbsolutePath());
        XmlBeanFactory plot;
        try {
            plot = new XmlBeanFactory(new FileSystemResource("run/IPPlot.xml"));
            containers[0] = (DefaultMessageListenerContainer) plot.getBean("listenerContainer");
        } finally {
            System.setProperty("user.dir", dir);
        }
        containers[0].start();
        XmlBeanFactory f = new XmlBeanFactory(new FileSystemResource("run/AlarmEvent.xml"));
        AlarmEvent receiver = (AlarmEvent) f.getBean("alarmEvent");
        // Property changes are queued, up to four, so the test thread can wait on them with a
        // timeout.
        final BlockingQueue<Object> got = new ArrayBlockingQueue<Object>(4);
        receiver.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                got.add(e.getNewValue());
            }
        });
        containers[1] = (DefaultMessageListenerContainer) f.getBean("listenerContainer");
        containers[1].start();
        // A second lets both containers start consuming before the message goes out.
        Thread.sleep(1000);

        AlarmEvent sender = new AlarmEvent();
        sender.setJmsTemplate((JmsTemplate) f.getBean("jmsTemplate"));
        sender.send("Alarm/Start");

        assertEquals("Alarm/Start", got.poll(10, TimeUnit.SECONDS));
        JDialog d = null;
        // Polls up to 100 times at 100 ms, about 10 s, for the dialog to appear.
        for (int i = 0; i < 100 && (d = alarmDialog()) == null; i++)
            Thread.sleep(100);
        assertNotNull("alarm dialog", d);
        JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
        assertTrue(pane.getMessage().toString(),
                pane.getMessage().toString().contains(" " + Calendar.getInstance().get(Calendar.YEAR)));
        d.dispose();
    }

    @Test
    public void bmgReceiverKeepsMessageInWorkingDirectoryAndAcknowledges() throws Exception {
        XmlBeanFactory f = new XmlBeanFactory(new FileSystemResource("run/AlarmBMGEvent.xml"));
        AlarmBMGEvent bmg = (AlarmBMGEvent) f.getBean("alarmBMGEvent");
        JmsTemplate t = bmg.getJmsTemplate();
        // With this timeout, receive returns after at most 5 s instead of blocking.
        t.setReceiveTimeout(5000);
        File alarm = new File("alarm.txt");
        try {
            // The id names a path one directory up. The body must still land in alarm.txt of the
            // working directory, and nothing may appear at the id's path.
            bmg.send("alarm", "../escaped.txt", "M 5.1 HE".getBytes());
            bmg.onMessage(t.receive());
            assertEquals("M 5.1 HE", new String(Files.readAllBytes(alarm.toPath())));
            assertFalse(new File("../escaped.txt").exists());
            // The next message received is the acknowledgement, carrying the id and sender as
            // properties.
            Message ack = t.receive();
            assertTrue(ack instanceof BytesMessage);
            assertEquals("ack", ack.getStringProperty("ack"));
            assertEquals("../escaped.txt", ack.getStringProperty("id"));
            assertEquals("bmg-client", ack.getStringProperty("sender"));
        } finally {
            alarm.delete();
        }
    }
}

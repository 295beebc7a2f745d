/*
 * Checks the two ways of watching for new event files. LocalMonitor polls a fresh local directory
 * and should show a dialog titled "Message" only when a file appears after it starts.
 * remoteFtpMonitor lists a directory on an embedded FtpDirServer and should report new files once
 * per change.
 */
package cn.org.ralrivel.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;

import org.junit.Assume;
import org.junit.Test;

public class MonitorTest {
	/**
	 * Returns the first showing JDialog among all of the application's windows, or null.
	 */
	static JDialog dialog() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				return (JDialog) w;
		return null;
	}

	@Test
	public void localMonitorShowsDialogOnNewFile() throws Exception {
		// The dialog needs a display, so the test is skipped on headless machines.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = new File("target/alarmdir" + System.nanoTime());
		dir.mkdirs();
		// A file present before the monitor starts must not raise a dialog.
		new File(dir, "old.evt").createNewFile();
		// The monitor runs on its own thread, and the 2.5 s sleeps give it time to poll.
		new Thread(new LocalMonitor(dir.getPath(), 1)).start();
		Thread.sleep(2500);
		assertEquals(null, dialog());
		new File(dir, "event.evt").createNewFile();
		Thread.sleep(2500);
		JDialog d = dialog();
		assertEquals("Message", d.getTitle());
		d.dispose();
	}

	@Test
	public void ftpMonitorSeesNewFile() throws Exception {
		File dir = new File("target/ftproot" + System.nanoTime());
		new File(dir, "quake").mkdirs();
		// Serves dir on port 21 for user seis.
		FtpDirServer ftp = new FtpDirServer(21, "seis", "seis", dir);
		new Thread(ftp).start();
		try {
			remoteFtpMonitor m = new remoteFtpMonitor();
			m.setHostName("localhost");
			m.setUserName("seis");
			m.setPassword("seis");
			m.setDirectory("quake");
			// The directory is still empty, so no quake is reported.
			assertFalse(m.isEarthQuake());
			new File(dir, "quake/e1.evt").createNewFile();
			new File(dir, "quake/e2.evt").createNewFile();
			assertEquals(2, m.getListLinesCount());
			assertTrue(m.isEarthQuake());
			// The second call sees nothing new since the first, so it reports false.
			assertFalse(m.isEarthQuake());
		} finally {
			ftp.close();
		}
	}
}

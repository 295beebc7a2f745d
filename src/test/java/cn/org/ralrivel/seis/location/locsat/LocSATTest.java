package cn.org.ralrivel.seis.location.locsat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Test;

/**
 * The LocSAT command line locates an event whose P and S times were computed with TauP (iasp91)
 * from a source at 40.2N 116.6E, 12 km, starting 0.4 degree away (run/locsat).
 */
public class LocSATTest {

	@Test
	public void knownSource() throws Exception {
		File dir = Files.createTempDirectory("locsat").toFile();
		File ctl = new File(dir, "ctl"), out = new File(dir, "out");
		FileWriter w = new FileWriter(ctl);
		// The table path is relative, so the test must run from the repository root.
		w.write("run/tables tab\n. none\ny n y 0.90 -1.00 1.00 8 40\n");
		w.close();
		LocSAT.main(new String[] { "-c", ctl.getPath(), "-s", "run/locsat/stations", "-d", "run/locsat/phases", "-o", out.getPath() });
		String text = new String(Files.readAllBytes(out.toPath()));
		int at = text.indexOf("Location: lat");
		assertTrue(text, at >= 0);
		// 13 is the length of "Location: lat". The tokens skipped between the numbers are the
		// labels before lon and depth.
		Scanner s = new Scanner(text.substring(at + 13));
		double lat = Double.parseDouble(s.next());
		s.next();
		double lon = Double.parseDouble(s.next());
		s.next();
		double depth = Double.parseDouble(s.next());
		assertEquals(40.2, lat, 0.02);
		assertEquals(116.6, lon, 0.02);
		assertEquals(12.0, depth, 2.0);
		// The locator must also report ierr 0, not just a position.
		assertTrue(text.contains("ierr 0"));
	}
}

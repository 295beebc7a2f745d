package cn.org.ralrivel.seis.evtformat.sac;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import cn.org.ralrivel.seis.evtformat.EvtData;

/**
 * A SEED volume (test.seed: the test dataless, a time-span header and the three test.mseed
 * records) is read through EvtData.readEvtData and written as ASCII SAC with the same samples.
 */
public class SeedToSacTest {

	@Test
	public void seedVolumeToAsciiSac() throws Exception {
		EvtData evt = EvtData.readEvtData("src/test/resources/seed/test.seed");
		assertEquals(1, evt.getTCN());
		assertEquals("XX/TST/00/BHZ", evt.getChannelLocator(0).toString());
		double[] dat = evt.getSampData(0);
		assertEquals(1200, dat.length);
		File dir = Files.createTempDirectory("sac").toFile();
		SAC.evtData2SAC(evt, dir, false);
		File[] out = dir.listFiles();
		assertEquals(1, out.length);
		List<String> lines = Files.readAllLines(out[0].toPath());
		// npts is the tenth integer header word: line 16, fifth column
		assertEquals("1200", lines.get(15).trim().split("\\s+")[4]);
		String[] data = String.join(" ", lines.subList(30, lines.size())).trim().split("\\s+");
		assertEquals(1200, data.length);
		for (int i = 0; i < dat.length; i += 101)
			assertEquals(dat[i], Double.parseDouble(data[i]), 1e-3 * Math.abs(dat[i]) + 1e-6);
	}
}

/*
 * Builds one three-channel event in memory and round-trips it through the GeoDev, directory, JZip
 * and RT stream formats, comparing each read-back with the source through assertSameEvent.
 * AsciiZip output and the InteractEvent replay are checked directly against the source ramps.
 * Small fixed files cover readers with no writer, and a SEED file is read both by the default
 * reader and through the XML plugin.
 */
package cn.org.ralrivel.seis.evtformat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.zip.ZipFile;

import org.junit.Test;

import cn.org.ralrivel.seis.evtformat.seed.SeedVolume;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolumeXmlPlugin;

/**
 * Event formats: one event written with each of the project's writers and read back through
 * EvtData.readEvtData; the reader-only formats from the small files in src/test/resources/evt.
 */
public class EvtFormatsTest {
	static final long T0 = 1176206400000L; // 2007-04-10 12:00:00 UTC
	/**
	 * Channel codes in the order source() builds them; index c in the source is CODES[c].
	 */
	static final String[] CODES = { "BHN", "BHE", "BHZ" };

	/** XX/TST/00 at 5 Hz for 4 s, in the N, E, Z order GeoDevEvent(EvtData) takes. */
	static EvtData source() {
		RTOneChannelData[] ts = new RTOneChannelData[3];
		for (int c = 0; c < 3; c++) {
			RTStationInfo si = new RTStationInfo();
			si.setNetworkCode("XX"); si.setStationCode("TST"); si.setAuxId("00"); si.setChannelCode(CODES[c]);
			si.setChannelComp(3); si.setInstrumentType("CTS-1"); si.setSampleRate(5);
			si.setStationLocation(new Location(39.9, 116.4, 0.05));
			double[] d = new double[20];
			// The ramps differ per channel (N runs 100, 99, …, E 200, 199, …, Z 300, 310, …), so a
			// swapped channel fails.
			for (int i = 0; i < 20; i++) d[i] = (c + 1) * 100 + i * (c == 2 ? 10 : -1);
			ts[c] = new RTOneChannelData();
			ts[c].setData(si, new RTResponse(), new Date(T0), d);
		}
		GeoDevEvent e = new GeoDevEvent();
		e.addTimeSeries(ts);
		return e;
	}

	static void assertSameEvent(EvtData src, EvtData got, int format) {
		assertEquals(format, got.getEvtFormat());
		assertEquals(3, got.getTCN());
		for (int c = 0; c < 3; c++) {
			// Readers may order channels their own way, so each channel is found by code rather
			// than by index.
			int k = got.getChanOrder("XX", "TST", CODES[c]);
			// Delta 0: every sample is a whole number, so every format must return it exactly.
			assertArrayEquals(src.getSampData(c), got.getSampData(k), 0);
			assertEquals(T0, got.getArrivalTime(k).getTime());
			assertEquals(5.0, got.getSampleRate(k), 0);
			assertEquals(39.9, got.getStationLocation(k).getLatitude(), 1e-5);
		}
	}

	@Test
	public void writersReadBack() throws Exception {
		EvtData src = source();
		File dir = Files.createTempDirectory("evt").toFile();
		File multi = new File(dir, "multi");
		multi.mkdir();
		String geo = new File(multi, "tst.evt").getPath();
		assertTrue(new GeoDevEvent(src).writeEvtFile(geo));
		EvtData back = EvtData.readEvtData(geo);
		assertSameEvent(src, back, 0);
		// The same file read through its directory comes back as format 3 instead of 0.
		assertSameEvent(src, EvtData.readEvtData(multi.getPath()), 3);

		JZipEvent jzip = new JZipEvent();
		// JZipEvent takes GeoDevEvtData, so it is given the object read back from the GeoDev file.
		jzip.setEvtData((GeoDevEvtData) back);
		String jz = new File(dir, "jzip.evt").getPath();
		assertTrue(jzip.writeEvtFile(jz));
		assertSameEvent(src, EvtData.readEvtData(jz), 2);

		// AsciiZip has a writer only: the sample entry holds the samples, one a line
		AsciiZipEvent ascii = new AsciiZipEvent();
		ascii.setEvtData(src);
		String az = new File(dir, "ascii.zip").getPath();
		assertTrue(ascii.writeEvtFile(az));
		ZipFile zf = new ZipFile(az);
		// The entry name is net_sta_chan plus the channel's index, which is 2 for BHZ.
		BufferedReader r = new BufferedReader(new InputStreamReader(zf.getInputStream(zf.getEntry("XX_TST_BHZ_2.txt"))));
		for (double v : src.getSampData(2))
			assertEquals(v, Double.parseDouble(r.readLine()), 0);
		zf.close();

		// InteractEvent replays the GeoDev file one second at a time, Z first
		InteractEvent live = new InteractEvent();
		live.setUpdatePeriod(10);
		live.setInteractEventFile(geo);
		cn.org.ralrivel.liss.port.DataFrame[] f = live.readDataFrame();
		// Frame times are in whole seconds.
		assertEquals(T0 / 1000, f[0].time);
		// One second at 5 Hz is five samples: Z's ramp 300 + 10·i for i from 0 to 4.
		assertArrayEquals(new int[] { 300, 310, 320, 330, 340 }, f[0].data);
		live.close();
	}

	/** RT stream files written by RTStreamManager, two frames a channel, listed in a FORMAT_RTStreamData file. */
	@Test
	public void rtStreamReadBack() throws Exception {
		EvtData src = source();
		File dir = Files.createTempDirectory("rt").toFile();
		// The list file starts with the format tag, followed by the channel file names, which sit
		// beside it.
		StringBuilder desc = new StringBuilder("FORMAT_RTStreamData\n");
		for (int c = 0; c < 3; c++) {
			RTOneChannelData ts = (RTOneChannelData) src.getTimeSeries(c);
			RTDataFrame[] f = { new RTDataFrame(), new RTDataFrame() };
			for (int k = 0; k < 2; k++) {
				int[] d = new int[10];
				// The int cast loses nothing because the ramps hold only whole numbers.
				for (int i = 0; i < 10; i++) d[i] = (int) ts.getSampData()[k * 10 + i];
				// Ten samples at 5 Hz last 2 s, so the second frame starts 2000 ms after the
				// first.
				f[k].setArrivalTime(new Date(T0 + k * 2000));
				f[k].setDataFrame(d);
			}
			new RTStreamManager().writeOneChannelData(new File(dir, CODES[c] + ".gz").getPath(),
					ts.getStationInfo(), ts.getResponseInfo(), f);
			desc.append(CODES[c]).append(".gz\n");
		}
		File evt = new File(dir, "event.rt");
		Files.write(evt.toPath(), desc.toString().getBytes());
		assertSameEvent(src, EvtData.readEvtData(evt.getPath()), 5);

		// a lost frame first: the trace starts at its time and its samples are zeros
		RTLostFrame lost = new RTLostFrame();
		lost.setFirstLostArrival(new Date(T0));
		lost.setSamples(2);
		RTDataFrame data = new RTDataFrame();
		data.setDataFrame(new int[] { 7, 8 });
		String lf = new File(dir, "lost").getPath();
		RTStreamManager m = new RTStreamManager();
		// Station info and response are left empty; only the frame sequence is under test.
		m.writeOneChannelData(lf, new RTStationInfo(), new RTResponse(), new RTDataType[] { lost, data });
		RTOneChannelData back = m.readTimeSeries(lf);
		assertEquals(T0, back.getArrivalTime().getTime());
		// The two lost samples plus the two of the data frame give four.
		assertArrayEquals(new double[] { 0, 0, 7, 8 }, back.getSampData(), 0);
	}

	@Test
	public void readersOfSampleFiles() {
		EvtData old = EvtData.readEvtData("src/test/resources/evt/old.evt");
		assertEquals(1, old.getEvtFormat());
		assertEquals(T0, old.getArrivalTime(0).getTime());
		assertEquals(1013.0, old.getSampData(old.getChanOrder("XX", "OLD", "SHE"))[13], 0);

		EvtData edas = EvtData.readEvtData("src/test/resources/evt/edas.dat");
		assertEquals(9, edas.getEvtFormat());
		int e = edas.getChanOrder("XX", "EDS", "BHE");
		assertArrayEquals(new double[] { 100, 101, 102, 103, 104, 105, 106, 107, 108, 109 }, edas.getSampData(e), 0);
		assertEquals(T0, edas.getArrivalTime(e).getTime());
		assertEquals(1000.0, edas.getCalibFactor(e), 0);

		TdeEvent tde = new TdeEvent();
		assertTrue(tde.readEvtFile("src/test/resources/evt/event.tde"));
		// GregorianCalendar months count from 0, so 2 is March, and it uses the default time zone,
		// not UTC as T0 does.
		assertEquals(new GregorianCalendar(2007, 2, 10, 12, 0, 0).getTimeInMillis(), tde.getArrivalTime(0).getTime()); // month 3 in the file
		assertEquals(100, tde.getSamples(1));
		assertEquals(1000.0 - 50 - 7, tde.getSampData(tde.getChanOrder("RALRIVEL", "MFS", "SHE"))[57], 0);
	}

	/** The sequential (XML) SEED plugin reads test.seed to the samples the native plugin gives. */
	@Test
	public void seedVolumeSequentialPlugin() {
		String f = "src/test/resources/seed/test.seed";
		SeedVolumeXmlPlugin plugin = new SeedVolumeXmlPlugin();
		plugin.setSource(new File(f), null);
		SeedVolume seed = new SeedVolume(true);
		seed.setSeedVolumePlugin(plugin);
		assertTrue(seed.readEvtFile(f));
		assertEquals("XX/TST/00/BHZ", seed.getChannelLocator(0).toString());
		// The default reader of the same file supplies the expected samples.
		assertArrayEquals(EvtData.readEvtData(f).getSampData(0), seed.getSampData(0), 0);
	}
}

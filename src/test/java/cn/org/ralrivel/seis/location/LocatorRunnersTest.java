/*
 * Builds P and S picks at six stations from the LocSAT tables for a source at 40.2N 116.6E, 12 km
 * deep. Each locator runner writes its input, runs a program from stubs/bin through a small shell
 * script, and reads the result back. The phase vectors are shared between the event's channels and
 * InputInfoForLoc. Residuals and azimuths the runner stores on a pick can therefore be checked
 * through phases after findSourceLoc returns.
 */
package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.evtformat.GeoDevEvent;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.RTOneChannelData;
import cn.org.ralrivel.seis.evtformat.TimeSeries;

/**
 * The runners of the outside locators (LocSAT, hyposat, hyp2000) write their input files for an
 * event's P and S picks, run the program (the stand-ins in stubs/bin) and read the solution back:
 * the source the picks were timed from, and each pick's residual.
 */
public class LocatorRunnersTest {
	static final long ORIGIN = 1116378449960L;
	final String[] sta = { "BJT", "YAN", "XLD", "CHD", "TJN", "ZJK" };
	Vector<Phase>[] phases = new Vector[sta.length];
	GeoDevEvent evt = new GeoDevEvent();
	InputInfoForLoc in = new InputInfoForLoc();
	File work;

	/**
	 * JUnit creates a new instance for each test method, so every test gets fresh picks and its
	 * own temporary working directory.
	 */
	public LocatorRunnersTest() throws IOException {
		LocsatTable tt = new LocsatTable();
		tt.setup_tttables("run/tables/tab", new String[] { "P", "S" }, 2);
		double[][] c = { { 40.02, 116.17 }, { 40.65, 116.8 }, { 39.5, 115.9 }, { 40.9, 117.3 }, { 39.6, 117.2 }, { 40.8, 115.7 } };
		TimeSeries[] ts = new TimeSeries[sta.length];
		StnLocation[] locs = new StnLocation[sta.length];
		for (int i = 0; i < sta.length; i++) {
			RTOneChannelData ch = new RTOneChannelData();
			ch.setNetworkCode("XX"); ch.setStationCode(sta[i]); ch.setAuxId("00"); ch.setChannelCode("BHZ");
			ch.setStationLocation(new Location(c[i][0], c[i][1], 0.05));
			phases[i] = new Vector<Phase>();
			// distOnSphere gives degrees; this LocsatTable overload takes km
			double km = SphereUtil.distOnSphere(c[i][0], c[i][1], 40.2, 116.6) * 111.19;
			for (String name : new String[] { "P", "S" }) {
				Phase p = new Phase();
				p.setNetCode("XX"); p.setStationCode(sta[i]); p.setChanCode("BHZ"); p.setPhaseName(name);
				p.setWeight(1); p.setPhaType(0);
				// The pick time is the origin time plus the table travel time in seconds, rounded
				// to whole milliseconds.
				p.setPhaseTime(new Date(ORIGIN + Math.round(1000 * tt.calTravelTime(12.0, km, name))));
				phases[i].add(p);
			}
			// The same Vector goes to the channel and, through phases, to InputInfoForLoc, so both
			// see one set of Phase objects.
			ch.setPhases(phases[i]);
			ch.setArrivalTime(new Date(ORIGIN));
			ts[i] = ch;
			locs[i] = new StnLocation(sta[i], c[i][0], c[i][1], 0.05);
		}
		evt.addTimeSeries(ts);
		in.setInputData(sta.length, 2 * sta.length, phases, locs);
		work = Files.createTempDirectory("locator-work").toFile();
	}

	/** A script in the working directory that runs the stand-in on this JVM's classpath. */
	String program(String name) throws IOException {
		File program = new File(work, name);
		FileWriter w = new FileWriter(program);
		StringBuilder cp = new StringBuilder();
		// Classpath entries are made absolute, so they do not depend on the directory the script
		// is run from.
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			cp.append(new File(e).getAbsolutePath()).append(File.pathSeparator);
		// exec replaces the shell and passes on all arguments unchanged; the program is found
		// through the LOCSAT_CP variable.
		w.write("#!/bin/sh\nLOCSAT_CP='" + cp + "' exec '"
				+ new File("stubs/bin/" + name).getAbsolutePath() + "' \"$@\"\n");
		w.close();
		program.setExecutable(true);
		return program.getPath();
	}

	void assertSolution(IterateNearloc loc) {
		assertEquals(40.2, loc.sourceParam.lat, 0.03);
		assertEquals(116.6, loc.sourceParam.lon, 0.03);
		assertEquals(ORIGIN, loc.sourceParam.originTime.getTime(), 300);
		// phases[0].get(0) is the P pick at BJT and phases[5].get(1) the S pick at ZJK; exact
		// travel times should leave residuals near zero.
		assertEquals(0.0, phases[0].get(0).getResi(), 0.2);
		assertEquals(0.0, phases[5].get(1).getResi(), 0.2);
	}

	@Test
	public void locsat() throws Exception {
		FileWriter w = new FileWriter(new File(work, "locsat-ctl"));
		// The first line names the table directory and the "tab" prefix that the constructor also
		// loaded.
		w.write(new File("run/tables").getAbsolutePath() + " tab\n. none\ny n y 0.90 -1.00 1.00 8 40\n");
		w.close();
		LocSAT loc = new LocSAT();
		loc.setWorkingPath(work.getPath());
		loc.setProgram(program("LocSAT"));
		loc.setEvtData(evt);
		loc.setInputInfoForLoc(in);
		assertTrue(loc.findSourceLoc());
		assertSolution(loc);
	}

	@Test
	public void hyposat() throws Exception {
		Hyposat loc = new Hyposat();
		loc.setWorkingPath(work.getPath());
		loc.setProgram(program("hyposat"));
		loc.setEvtData(evt);
		loc.setInputInfoForLoc(in);
		assertTrue(loc.findSourceLoc());
		assertSolution(loc);
		// BJT lies south-west of the source, so the azimuth stored on its P pick is about 241 deg.
		assertEquals(241.2, phases[0].get(0).getAzimuth(), 0.5);

		// a run that exits 0 but writes no output fails
		loc.setWorkingPath(Files.createTempDirectory("locator-empty").toFile().getPath());
		// The shell's true command exits 0, and the fresh directory holds no earlier output to
		// read.
		loc.setProgram("true");
		assertFalse(loc.findSourceLoc());
	}

	@Test
	public void hyp2000() throws Exception {
		Hypo2000 loc = new Hypo2000();
		loc.setWorkingPath(work.getPath());
		loc.setProgram(program("hyp2000"));
		loc.setEvtData(evt);
		loc.setInputInfoForLoc(in);
		assertTrue(loc.findSourceLoc());
		assertSolution(loc);
	}
}

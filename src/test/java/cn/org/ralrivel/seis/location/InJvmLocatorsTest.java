package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.regions.geotools.DataResource;

/**
 * The in-JVM locators find a known source (40.2N 116.6E) from picks timed with TauP (iasp91) or,
 * for the Pg-only locators, with a 6 km/s half-space.
 */
public class InJvmLocatorsTest {
	/**
	 * Run once before every test. Only the locators that name a region need the map, but GeoRegion
	 * loads it a single time per JVM, so the path must be set before any test can touch it.
	 */
	@BeforeClass
	public static void map() {
		// IterateNearloc names the region through GeoRegion, which loads the county map once per JVM; the programs
		// find it as ../lib/map from run/, the tests run from the repository root.
		DataResource.COUNTY_SHP = new java.io.File("lib/map/chn/county.shp").getAbsolutePath();
	}

	static final double LAT = 40.2, LON = 116.6;
	/**
	 * Origin time in epoch milliseconds. Every pick is this plus its travel time, rounded to the
	 * millisecond, so origin-time tolerances are measured against it.
	 */
	static final long ORIGIN = 1116378449960L;
	final TauPToolkit tt = new TauPToolkit();
	/**
	 * These are kept as fields because simplex() hands them straight to SimplexLoc, and
	 * iterateNearloc() shifts one pick after input() has built them.
	 */
	Vector<Phase>[] phases;
	StnLocation[] locs;

	/** Picks of the named phases at stations c; TauP times unless halfSpace (Pg at 6 km/s). */
	InputInfoForLoc input(double[][] c, double depth, String[] names, boolean halfSpace) {
		// The raw array is needed because Java cannot create an array of Vector<Phase>.
		phases = new Vector[c.length];
		locs = new StnLocation[c.length];
		for (int i = 0; i < c.length; i++) {
			locs[i] = new StnLocation("S" + i, c[i][0], c[i][1], 0);
			phases[i] = new Vector<Phase>();
			double deg = SphereUtil.distOnSphere(c[i][0], c[i][1], LAT, LON);
			for (String name : names) {
				// Half-space time uses 111.19 km per degree: 0.5 deg at 10 km depth is hypot(55.6,
				// 10) = 56.5 km, or 9.4 s at 6 km/s. For TauP the name becomes "Pn"/"Sn" from
				// "PN"/"SN", while "P", "S" and "Pg" pass unchanged.
				double t = halfSpace ? Math.hypot(deg * 111.19, depth) / 6.0 : tt.calTravelTime(depth, deg, name.substring(0, 1) + name.substring(1).toLowerCase());
				Phase p = new Phase();
				p.setStationCode("S" + i); p.setPhaseName(name); p.setWeight(1); p.setPhaType(0);
				p.setAzimuth((float) SphereUtil.deltai(c[i][0], c[i][1], LAT, LON).az1);
				p.setPhaseTime(new Date(ORIGIN + Math.round(1000 * t)));
				phases[i].add(p);
			}
		}
		InputInfoForLoc in = new InputInfoForLoc();
		// The second count is the number of picks: one per name at each station.
		in.setInputData(c.length, names.length * c.length, phases, locs);
		return in;
	}

	/**
	 * LOCAL stations lie within about 0.8 deg of the source, for Pg. REGIONAL ones lie 2 to 4 deg
	 * out, for P, Pn and Sn.
	 */
	static final double[][] LOCAL = { { 40.7, 116.6 }, { 39.8, 116.1 }, { 40.3, 117.3 }, { 39.7, 117.0 }, { 40.9, 115.9 }, { 40.0, 116.5 } };
	static final double[][] REGIONAL = { { 43.0, 116.6 }, { 37.5, 116.0 }, { 40.5, 120.5 }, { 39.8, 112.5 }, { 43.5, 119.5 }, { 37.0, 119.8 } };

	SourceParam trial() {
		SourceParam s = new SourceParam();
		// The trial is 0.3 deg off in both latitude and longitude and 1 s late, so a locator that
		// returns it unchanged fails assertSource.
		s.lat = 40.5; s.lon = 116.3; s.originTime = new Date(ORIGIN + 1000);
		return s;
	}

	void assertSource(SourceParam sp, double deg, long ms) {
		assertEquals(LAT, sp.lat, deg);
		assertEquals(LON, sp.lon, deg);
		assertEquals(ORIGIN, sp.originTime.getTime(), ms);
	}

	@Test
	public void trialLocation() {
		TrialLocation loc = new TrialLocation();
		loc.setInputInfoForLoc(input(LOCAL, 10, new String[] { "Pg" }, true));
		assertTrue(loc.findSourceLoc());
		assertSource(loc.sourceParam, 0.01, 50);
		assertEquals(10, loc.sourceParam.depth, 2);
	}

	@Test
	public void knownDUPlugGA() {
		// A genetic search: the best of three runs must find the source.
		KnownDUPlugGALoc best = null;
		// Each run of the search can end elsewhere, so only the run with the lowest rms is
		// checked.
		for (int i = 0; i < 3; i++) {
			KnownDUPlugGALoc loc = new KnownDUPlugGALoc(trial());
			loc.setInputInfoForLoc(input(LOCAL, 10, new String[] { "Pg" }, true));
			assertTrue(loc.findSourceLoc());
			if (best == null || loc.sourceParam.rms < best.sourceParam.rms)
				best = loc;
		}
		assertSource(best.sourceParam, 0.05, 300);
	}

	@Test
	public void gaAndL1() {
		GaAndL1Loc loc = new GaAndL1Loc(trial());
		loc.setComputedTravelTime(tt);
		loc.setInputInfoForLoc(input(REGIONAL, 12, new String[] { "P" }, false));
		loc.useWhatPhase(IterateNearlocL1Residual.PPhaseOnly);
		loc.setWidth(1.0);
		loc.setMaxDepth(30);
		assertTrue(loc.findSourceLoc());
		assertSource(loc.sourceParam, 0.1, 1500);
	}

	@Test
	public void simplex() {
		input(REGIONAL, 12, new String[] { "PN", "SN" }, false);
		SimplexLoc loc = new SimplexLoc(phases, locs, tt, new double[] { 30, -30, 10 });
		loc.findSourceLoc();
		assertSource(loc.source, 0.1, 1500);
	}

	@Test
	public void iterateNearloc() {
		SimplexAndL1Loc loc = new SimplexAndL1Loc();
		loc.setComputedTravelTime(tt);
		loc.setInputInfoForLoc(input(REGIONAL, 12, new String[] { "P", "S" }, false));
		// The first pick of station 2 (its P) is made 6 s late. The 0.02 deg tolerance below then
		// holds only if the L1 fit keeps this outlier from pulling the source.
		Phase bad = phases[2].get(0);
		bad.setPhaseTime(new Date(bad.getPhaseTime().getTime() + 6000));
		loc.useWhatPhase(IterateNearlocL1Residual.PandS);
		loc.setTrySource(trial());
		// ML's distance table (Main.cfg RFun) is read from run/; these picks carry no amplitudes.
		loc.setMagnitudeInf(new CalMagnitude() { public double getRFun(double d, int t) { return Double.NaN; } });
		assertSource(loc.loopFindBestSource(null, 4, 1.0), 0.02, 300);
	}
}

/*
 * Times P and S picks at six stations 1 to 4 degrees from a source at 40.2N 116.6E, 12 km deep,
 * using TauP. SimplexAndL1Loc starts from a trial point 0.3 deg off in latitude and longitude and
 * must recover the epicentre and origin time. It uses the same TauPToolkit for its own travel
 * times, so a perfect fit leaves zero residual.
 */
package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;

/** The simplex locator finds a source from P and S picks timed with TauP (iasp91) at 1 to 4 degrees. */
public class SimplexAndL1LocTest {

	@Test
	public void knownSource() {
		TauPToolkit tt = new TauPToolkit();
		String[] sta = { "BJT", "YAN", "XLD", "CHD", "TJN", "ZJK" };
		double[][] c = { { 41.5, 116.6 }, { 38.5, 116.0 }, { 40.5, 119.5 }, { 39.8, 113.5 }, { 42.8, 118.5 }, { 37.5, 118.8 } };
		double lat = 40.2, lon = 116.6, depth = 12.0;
		long origin = 1116378449960L;
		Vector<Phase>[] phases = new Vector[sta.length];
		StnLocation[] locs = new StnLocation[sta.length];
		for (int i = 0; i < sta.length; i++) {
			locs[i] = new StnLocation(sta[i], c[i][0], c[i][1], 0.05);
			phases[i] = new Vector<Phase>();
			double deg = SphereUtil.distOnSphere(c[i][0], c[i][1], lat, lon);
			for (String name : new String[] { "P", "S" }) {
				Phase p = new Phase();
				p.setStationCode(sta[i]);
				p.setPhaseName(name);
				p.setWeight(1);
				// The pick time is the origin time plus the TauP travel time in seconds, rounded
				// to milliseconds.
				p.setPhaseTime(new Date(origin + Math.round(1000 * tt.calTravelTime(depth, deg, name))));
				phases[i].add(p);
			}
		}
		InputInfoForLoc in = new InputInfoForLoc();
		in.setInputData(sta.length, 2 * sta.length, phases, locs);
		SimplexAndL1Loc loc = new SimplexAndL1Loc();
		loc.setComputedTravelTime(tt);
		loc.setInputInfoForLoc(in);
		loc.useWhatPhase(IterateNearlocL1Residual.PandS);
		SourceParam trial = new SourceParam();
		trial.lat = 40.5;
		trial.lon = 116.3;
		// The trial sets only latitude and longitude; no origin time is given.
		loc.setTrySource(trial);
		assertTrue(loc.findSourceLoc());
		SourceParam sp = loc.sourceParam;
		assertEquals(lat, sp.lat, 0.05);
		assertEquals(lon, sp.lon, 0.05);
		// A tolerance of 1500 ms leaves room for the trade-off between origin time and the depth,
		// which is not checked.
		assertEquals(origin, sp.originTime.getTime(), 1500);
	}
}

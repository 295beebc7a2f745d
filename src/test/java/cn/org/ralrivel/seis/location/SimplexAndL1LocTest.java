package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;

/** The simplex locator finds a source from Pg and Sg picks timed with the iasp91 LocSAT tables (run/tables). */
public class SimplexAndL1LocTest {

	@Test
	public void knownSource() {
		LocsatTable tt = new LocsatTable();
		assertEquals(0, tt.setup_tttables("run/tables/tab", new String[] { "Pg", "Sg", "Pn", "Sn" }, 4));
		String[] sta = { "BJT", "YAN", "XLD", "CHD", "TJN", "ZJK" };
		double[][] c = { { 40.02, 116.17 }, { 40.65, 116.8 }, { 39.5, 115.9 }, { 40.9, 117.3 }, { 39.6, 117.2 }, { 40.8, 115.7 } };
		double lat = 40.2, lon = 116.6, depth = 12.0;
		long origin = 1116378449960L;
		Vector<Phase>[] phases = new Vector[sta.length];
		StnLocation[] locs = new StnLocation[sta.length];
		for (int i = 0; i < sta.length; i++) {
			locs[i] = new StnLocation(sta[i], c[i][0], c[i][1], 0.05);
			phases[i] = new Vector<Phase>();
			double km = SphereUtil.distOnSphere(c[i][0], c[i][1], lat, lon);
			for (String name : new String[] { "Pg", "Sg" }) {
				Phase p = new Phase();
				p.setStationCode(sta[i]);
				p.setPhaseName(name);
				p.setWeight(1);
				p.setPhaseTime(new Date(origin + Math.round(1000 * tt.calTravelTime(depth, km, name))));
				phases[i].add(p);
			}
		}
		InputInfoForLoc in = new InputInfoForLoc();
		in.setInputData(sta.length, 2 * sta.length, phases, locs);
		SimplexAndL1Loc loc = new SimplexAndL1Loc();
		loc.setComputedTravelTime(tt);
		loc.setInputInfoForLoc(in);
		loc.useWhatPhase(IterateNearlocL1Residual.PGandSG);
		SourceParam trial = new SourceParam();
		trial.lat = 40.5;
		trial.lon = 116.3;
		loc.setTrySource(trial);
		assertTrue(loc.findSourceLoc());
		SourceParam sp = loc.sourceParam;
		assertEquals(lat, sp.lat, 0.05);
		assertEquals(lon, sp.lon, 0.05);
		assertEquals(origin, sp.originTime.getTime(), 1500);
	}
}

/*
 * Builds the same seeded three-component record for each test and checks two pickers against it.
 * PhaseIdentify returns a sample index of the P onset inside the given window. PhaseIdentify2
 * returns named P and S phases with absolute times, derived from the record start and the 100 sps
 * rate.
 */
package cn.org.ralrivel.seis.phaseidentification;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.Random;

import org.junit.Test;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.evtformat.GeoDevEvent;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.RTOneChannelData;
import cn.org.ralrivel.seis.evtformat.TimeSeries;

/**
 * P and S onsets on a synthetic three-component record (100 sps): noise, a vertical 5 Hz P from
 * sample 1500, a larger 3 Hz S from sample 2500.
 */
public class PhaseIdentifyTest {
	static final long START = 1116378449960L;

	GeoDevEvent event() {
		// A fixed seed makes the noise, and so the picks, repeat from run to run.
		Random r = new Random(7);
		String[] chan = { "BHZ", "BHE", "BHN" };
		// Rows are the P and S amplitudes per channel in Z, E, N order. P is strongest on the
		// vertical (20), and S is larger on every channel.
		double[][] p = { { 20, 4, 8 }, { 40, 30, 60 } };
		TimeSeries[] ts = new TimeSeries[3];
		for (int c = 0; c < 3; c++) {
			double[] w = new double[4000];
			for (int i = 0; i < w.length; i++) {
				w[i] = r.nextGaussian();
				if (i >= 1500) w[i] += p[0][c] * Math.sin(2 * Math.PI * 5 * (i - 1500) / 100.0);
				if (i >= 2500) w[i] += p[1][c] * Math.sin(2 * Math.PI * 3 * (i - 2500) / 100.0);
			}
			RTOneChannelData ch = new RTOneChannelData();
			ch.setNetworkCode("XX"); ch.setStationCode("BJT"); ch.setAuxId("00"); ch.setChannelCode(chan[c]);
			ch.setStationLocation(new Location(40.02, 116.17, 0.05));
			ch.setSampleRate(100); ch.setCalibFactor(1.0); ch.setSampData(w);
			ch.setArrivalTime(new Date(START));
			ts[c] = ch;
		}
		GeoDevEvent evt = new GeoDevEvent();
		evt.addTimeSeries(ts);
		return evt;
	}

	@Test
	public void pickP() {
		PhaseIdentify pi = new PhaseIdentify(event(), new int[] { 0, 1, 2 }, 0, 4000);
		// Sample 1500 is where the 5 Hz P starts.
		assertEquals(1500, pi.getPhaseIndex(), 5);
	}

	@Test
	public void pickPAndS() {
		PhaseIdentify2 pi = new PhaseIdentify2(event());
		pi.setStation(new int[] { 0, 1, 2 });
		Phase[] ph = pi.getPhaseP();
		assertEquals("APG", ph[0].getPhaseName());
		// At 100 sps, sample 1500 lies 15000 ms after START and sample 2500 lies 25000 ms after
		// it.
		assertEquals(START + 15000, ph[0].getPhaseTime().getTime(), 50);
		assertEquals("ASG", ph[1].getPhaseName());
		assertEquals(START + 25000, ph[1].getPhaseTime().getTime(), 100);
	}
}

/*
 * Builds a one-channel horizontal record with a Pg pick and runs AutoMag.autoMeasure over the
 * event. The result is read back as the event's "SMN" phase, whose period, amplitude and time must
 * match the wave train placed in the samples.
 */
package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.evtformat.GeoDevEvent;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.RTOneChannelData;
import cn.org.ralrivel.seis.evtformat.TimeSeries;

/** ML amplitude and period picked from a horizontal record: a 0.5 s wave train of 1000 counts after 20 s. */
public class AutoMagTest {

	@Test
	public void measuresMlAmplitudeAndPeriod() {
		double sr = 100;
		double[] w = new double[6000];
		// Samples 2000 to 2999 at 100 sps span 20 s to 30 s after the record start. A 2 Hz sine
		// gives the 0.5 s period, and a one-count offset rides on it.
		for (int i = 2000; i < 3000; i++)
			w[i] = 1000 * Math.sin(2 * Math.PI * 2 * i / sr) + 1;
		RTOneChannelData ch = new RTOneChannelData();
		ch.setNetworkCode("XX"); ch.setStationCode("BJT"); ch.setAuxId("00"); ch.setChannelCode("BHN");
		Location at = new Location(40.02, 116.17, 0.05);
		at.setDelta(1.0);
		ch.setStationLocation(at);
		ch.setSampleRate(sr); ch.setCalibFactor(2.0); ch.setSampData(w);
		// The Pg pick lies 10000 ms after this record start.
		ch.setArrivalTime(new Date(1116378449960L));
		Vector<Phase> phases = new Vector<Phase>();
		Phase p = new Phase();
		p.setNetCode("XX"); p.setStationCode("BJT"); p.setPhaseName("Pg"); p.setPhaseTime(new Date(1116378459960L));
		phases.add(p);
		ch.setPhases(phases);
		ch.setTheoreticPhases(new Vector<Phase>());
		GeoDevEvent evt = new GeoDevEvent();
		evt.addTimeSeries(new TimeSeries[] { ch });
		AutoMag am = new AutoMag();
		am.setEvt(evt);
		am.autoMeasure();
		Phase amp = evt.getPhase(0, "SMN");
		assertNotNull(amp);
		assertEquals(0.5, amp.getPeriod(), 0.02);
		// The expected 500 equals the 1000-count amplitude divided by the calibration factor 2.0.
		assertEquals(500, amp.getAmp(), 5);
		assertEquals(20000, amp.getPhaseTime().getTime() - 1116378449960L, 10000);
	}
}

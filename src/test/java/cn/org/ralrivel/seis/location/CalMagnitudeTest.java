package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** mb from the P calibration curve, and the same value through the distance table CalMagnitude holds itself. */
public class CalMagnitudeTest {

	@Test
	public void bodyWaveMagnitude() {
		CalMagnitude cm = new CalMagnitude();
		// log10(10 / 1) + Q(50 deg) = 1 + 6.7
		assertEquals(7.7, cm.getMb(10.0, 1.0, 50.0, 33.0), 1e-9);
		// The last argument, 0 or 33, does not change mb at 50 degrees.
		assertEquals(cm.getMb(10.0, 1.0, 50.0, 0), cm.getMb(10.0, 1.0, 50.0, 33.0), 1e-9);
		// no calibration before 16 degrees
		assertTrue(Double.isNaN(cm.getMb(10.0, 1.0, 5.0, 33.0)));
	}
}

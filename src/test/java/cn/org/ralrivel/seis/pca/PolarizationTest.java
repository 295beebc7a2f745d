package cn.org.ralrivel.seis.pca;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

/** Three-component P motion from back azimuth 60 deg, incidence 30 deg, gives back the direction. */
public class PolarizationTest {

	@Test
	public void linearPMotion() {
		double baz = Math.toRadians(60), inc = Math.toRadians(30);
		int n = 200;
		double[][] nez = new double[n][3];
		// The fixed seed makes the noise the same on every run.
		Random r = new Random(7);
		for (int i = 0; i < n; i++) {
			// A decaying sine of 25-sample period. The noise of 0.001 is small beside it, so
			// rectilinearity should come out near 1.
			double a = Math.sin(2 * Math.PI * i / 25.0) * Math.exp(-i / 80.0);
			// compression: up, and horizontally away from the source
			nez[i][0] = -a * Math.cos(baz) * Math.sin(inc) + 0.001 * r.nextGaussian();
			nez[i][1] = -a * Math.sin(baz) * Math.sin(inc) + 0.001 * r.nextGaussian();
			nez[i][2] = a * Math.cos(inc) + 0.001 * r.nextGaussian();
		}
		Polarization p = new Polarization();
		p.calPolarization(nez, 0, n);
		assertEquals(60.0, p.getEQAzi(), 1.0);
		assertEquals(60.0, p.getEQAzi3(), 1.0);
		assertEquals(30.0, p.getIncident(0), 1.0);
		assertEquals(1.0, p.getRectilinearity(), 0.01);
	}
}

package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Mwp (Tsuboi) and Mw (Nishimae) from synthetic vertical velocity records of known size. */
public class MomentMagnitudeTest {

	@Test
	public void tsuboiMwp() {
		// one sine period of velocity a = 10 counts, T = 20 s at 20 sps: the integrated displacement peaks at a T^2 / 2pi
		int sr = 20;
		// This is a 200 s record, silent except for one 20 s sine period starting at 60 s.
		double[] v = new double[sr * 200];
		for (int i = 0; i < sr * 20; i++)
			v[sr * 60 + i] = 10 * Math.sin(2 * Math.PI * i / (sr * 20.0));
		// 10 * 400 / 2pi = 636.6 counts.
		double peak = 10 * 400 / (2 * Math.PI);
		// The expected amplitude is the peak divided by 1e6 and multiplied by 1000. The tolerance
		// is 1e-5 of the peak. The array is cloned because computeAmp may alter it.
		assertEquals(peak / 1e6 * 1000, MwTsuboi.computeAmp(v.clone(), sr, 1e6, sr * 50, 30.0, 0.05), peak * 1e-5);
		double mwp = MwTsuboi.computeMwp(v, sr, 1e6, sr * 50, 30.0, 0.05);
		assertEquals((Math.log10(peak * 1e-3) + Math.log10(2.1065416724532307E10 * 30 * 111.19) + 9) / 1.5 + 0.13333, mwp, 0.01);
		// With 2.0 in place of 30.0 no Mwp is given. JUnit counts NaN as equal to NaN.
		assertEquals(Double.NaN, MwTsuboi.computeMwp(v, sr, 1e6, sr * 50, 2.0, 0.05), 0);
	}

	@Test
	public void nishimaeMw() {
		// 1 sps, 50 s period velocity of 100 counts: the displacement rms is 100 * 50 / 2pi / sqrt 2
		int sr = 1;
		// 7200 samples at 1 sps make 2 hours of a steady 50 s sine.
		double[] v = new double[7200];
		for (int i = 0; i < v.length; i++)
			v[i] = 100 * Math.sin(2 * Math.PI * i / 50.0);
		// 100 * 50 / 2pi / sqrt 2 = 562.7 counts.
		double rms = 100 * 50 / (2 * Math.PI) / Math.sqrt(2);
		double amp = MwNishimae.computeAmp(v.clone(), sr, 1e3, 3600, 40.0, 2, 0.05);
		// The amplitude is checked only to within 10 %.
		assertEquals(rms / 1e3, amp, rms / 1e3 * 0.1);
		assertEquals(0.91253249729915 * Math.log10(amp) + 1.04502721008826 * Math.log10(Math.sin(Math.toRadians(20)))
				+ 6.69392303663479, MwNishimae.computeMwp(v, sr, 1e3, 3600, 40.0, 2, 0.05), 1e-9);
	}
}

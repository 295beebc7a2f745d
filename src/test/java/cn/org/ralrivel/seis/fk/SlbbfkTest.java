/*
 * Synthesizes a 3 Hz Ricker wavelet on seven stations, each shifted by the dot product of a
 * plane-wave slowness vector with the station position. The traces go to Slbbfk.slbbfk as one flat
 * array with per-channel pointers and lengths. The netlib holders return the error text, back
 * azimuth, apparent velocity and normalized power, which must match the 60 deg, 0.08 s/km wave
 * built in.
 */
package cn.org.ralrivel.seis.fk;

import static org.junit.Assert.assertEquals;

import org.apache.commons.math.complex.Complex;
import org.junit.Test;
import org.netlib.util.StringW;
import org.netlib.util.floatW;
import org.netlib.util.intW;

/** Broadband f-k of a plane wave crossing a small array finds the slowness and back azimuth built in. */
public class SlbbfkTest {

	@Test
	public void planeWave() {
		float[] x = { 0, 1500, -1500, 700, -800, 300, -200 };
		float[] y = { 0, 300, -200, 1400, -1300, -900, 1000 };
		int nchan = x.length, n = 400;
		float dt = 0.01F, baz = 60.0F, slow = 0.08F;
		// the wave travels away from the source: propagation azimuth baz + 180
		double sx = -slow * Math.sin(Math.toRadians(baz)), sy = -slow * Math.cos(Math.toRadians(baz));
		float[] dat = new float[nchan * n];
		int[] ptr = new int[nchan], len = new int[nchan];
		float[] delta = new float[nchan], start = new float[nchan], stop = new float[nchan], z = new float[nchan];
		String[] id = new String[nchan];
		for (int c = 0; c < nchan; c++) {
			// Positions are in metres and slowness in s/km, hence the division by 1000. For
			// station 1 at (1500, 300), lag = (-0.0693*1500 - 0.04*300)/1000 ≈ -0.116 s, so its
			// wavelet peaks 0.116 s earlier than at the origin.
			double lag = (sx * x[c] + sy * y[c]) / 1000.0;
			for (int j = 0; j < n; j++) {
				double t = j * dt - 1.5 - lag, a = Math.PI * 3.0 * t;
				dat[c * n + j] = (float) ((1 - 2 * a * a) * Math.exp(-a * a));
			}
			// ptr holds one-based start positions in dat, so channel 1 starts at 401.
			ptr[c] = c * n + 1; len[c] = n; delta[c] = dt; stop[c] = n * dt; id[c] = "S" + c + "Z";
		}
		int grd = 41;
		float[] wrk = new float[grd * grd * 2 + 1024];
		Complex[] clx = new Complex[nchan * 513];
		floatW appvel = new floatW(0), azi = new floatW(0), sxm = new floatW(0), sym = new floatW(0),
				lo = new floatW(0), hi = new floatW(0), power = new floatW(0), abspow = new floatW(0);
		intW q = new intW(0);
		StringW err = new StringW("");
		Slbbfk.slbbfk(dat, 0, ptr, 0, len, 0, delta, 0, start, 0, stop, 0, id, 0, "VERTICAL", 1.0F, 5.0F, x, y, z,
				0.2F, nchan, 0, 0, 90.0F, grd, wrk, 0, wrk.length, clx, 0, clx.length, appvel, azi, sxm, sym, lo, hi,
				power, abspow, q, err, 0);
		// A single blank means slbbfk reported no error.
		assertEquals(" ", err.val);
		assertEquals(baz, azi.val, 8.0);
		// 1 / 0.08 gives an apparent velocity of 12.5 km/s.
		assertEquals(1.0 / slow, appvel.val, 1.5);
		assertEquals(1.0, power.val, 0.05);
	}
}

package cn.org.ralrivel.seis.fk;

import org.netlib.util.floatW;

public class Slcent
{
	/** Centre of the array: the mean of the station coordinates. */
	public static void slcent(float[] x, float[] y, float[] z, floatW xref, floatW yref, floatW zref, int nchan)
	{
		// Sums are taken in double and rounded to float only once at the end.
		double sx = 0.0D, sy = 0.0D, sz = 0.0D;
		for (int i = 0; i < nchan; i++) {
			sx += x[i];
			sy += y[i];
			sz += z[i];
		}
		// nchan must be at least 1. With 0, 0/0 gives NaN for every coordinate.
		xref.val = (float) (sx / nchan);
		yref.val = (float) (sy / nchan);
		zref.val = (float) (sz / nchan);
	}
}

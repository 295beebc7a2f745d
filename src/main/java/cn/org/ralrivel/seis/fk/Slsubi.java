package cn.org.ralrivel.seis.fk;

import org.netlib.util.StringW;
import org.netlib.util.intW;

public class Slsubi
{
	/**
	 * Cuts the analysis window start..stop (seconds from the first sample) out of each channel:
	 * intptr gets the 1-based pointer of the window's first sample in the data array, intpts its
	 * number of samples. A window outside its trace sets errmsg and ierr.
	 */
	public static void slsubi(int nchan, int[] chnptr, int chnptrOffset, int chnptrDim, int[] chnpts, int chnptsOffset, int chnptsDim, float[] start, int startOffset, int startDim, float[] stop, int stopOffset, int stopDim, int ndim, int[] intptr, int intptrOffset, int[] intpts, int intptsOffset, float[] delta, int deltaOffset, StringW errmsg, intW ierr, int typctl)
	{
		errmsg.val = " ";
		ierr.val = 0;
		if (nchan < 1 || nchan > ndim) {
			errmsg.val = "***> SLSUBI Wrong number of channels " + nchan;
			ierr.val = 1;
			return;
		}
		for (int i = 0; i < nchan; i++) {
			float dt = delta[i + deltaOffset];
			// Start and length are rounded to the nearest sample. Example: start 2.03 s at dt 0.01
			// gives first 203.
			int first = Math.round(start[i + startOffset] / dt);
			int npts = Math.round((stop[i + stopOffset] - start[i + startOffset]) / dt);
			// The window must begin inside the trace and hold at least two samples.
			if (first < 0 || npts < 2 || first >= chnpts[i + chnptsOffset]) {
				errmsg.val = "***> SLSUBI Window outside channel " + (i + 1);
				ierr.val = 2;
				return;
			}
			// chnptr is 1-based, so intptr is 1-based too.
			intptr[i + intptrOffset] = chnptr[i + chnptrOffset] + first;
			// A window that runs past the end of the trace is cut to the samples left; this is not
			// an error.
			intpts[i + intptsOffset] = Math.min(npts, chnpts[i + chnptsOffset] - first);
			if (typctl > 1) {
				System.out.printf("  ---> SLSUBI %4d%8d%8d\n", i + 1, intptr[i + intptrOffset], intpts[i + intptsOffset]);
			}
		}
	}
}

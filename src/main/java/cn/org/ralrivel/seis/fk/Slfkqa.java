package cn.org.ralrivel.seis.fk;

import org.netlib.util.intW;

public class Slfkqa
{
	/**
	 * Quality of the f-k maximum from the other local maxima of the grid that come within xdb
	 * decibels of the main power: none gives quality 1, one gives 2, two give 3, more give 4.
	 * work (from workOffset, grdpts*grdpts floats) receives the grid in dB below the maximum.
	 */
	public static void slfkqa(float[] fkgrid, int fkgridOffset, int grdpts, float power, int xdb, float[] work, int workOffset, intW ifkq)
	{
		int n = grdpts * grdpts;
		for (int i = 0; i < n; i++) {
			float v = fkgrid[i + fkgridOffset];
			// A non-positive cell becomes -999 dB, so it is skipped for any xdb below 999.
			work[i + workOffset] = v > 0.0F ? (float) (10.0D * Math.log10(v / power)) : -999.0F;
		}
		int peaks = 0;
		for (int r = 0; r < grdpts; r++) {
			for (int c = 0; c < grdpts; c++) {
				float v = work[r * grdpts + c + workOffset];
				// Cells at 0 dB or above are excluded, which drops the main maximum itself. Cells
				// below -xdb are excluded too.
				if (v < -xdb || v >= 0.0F) continue;
				boolean max = true;
				for (int dr = -1; dr <= 1 && max; dr++)
					for (int dc = -1; dc <= 1; dc++) {
						int rr = r + dr, cc = c + dc;
						// Only a strictly higher neighbour disqualifies a cell, so each cell of a
						// flat top of equal values counts as a peak.
						if ((dr != 0 || dc != 0) && rr >= 0 && rr < grdpts && cc >= 0 && cc < grdpts
								&& work[rr * grdpts + cc + workOffset] > v) {
							max = false;
							break;
						}
					}
				if (max) peaks++;
			}
		}
		// Example: two secondary peaks give quality 3, and five give 4.
		ifkq.val = Math.min(peaks + 1, 4);
	}
}

package cn.org.ralrivel.seis.fk;

import org.netlib.util.floatW;

public class Slfkms
{
	/**
	 * Maximum of the grdpts x grdpts f-k grid (row-major, rows from +slwmax to -slwmax in y, and
	 * the same in x within a row): its slowness (sxmax east, symax north, plus the grid centre
	 * wc), the back azimuth of the source (degrees from north), the apparent velocity 1/|s| and
	 * the power times scale.
	 */
	public static void slfkms(float[] fkgrid, int grdpts, float slwmax, float[] wc, float scale, floatW symax, floatW sxmax, floatW azimut, floatW appvel, floatW power)
	{
		int limit = grdpts / 2;
		// Negative because rows and columns run from +slwmax down to -slwmax. Example: grdpts 51
		// and slwmax 0.5 give limit 25 and deltas -0.02, so index 0 maps to +0.5.
		float deltas = -(slwmax / limit);
		int best = 0;
		// The strict > keeps the first cell (lowest index) when several cells hold the same
		// maximum.
		for (int i = 1; i < grdpts * grdpts; i++) {
			if (fkgrid[i] > fkgrid[best]) best = i;
		}
		sxmax.val = (best % grdpts - limit) * deltas + wc[0];
		symax.val = (best / grdpts - limit) * deltas + wc[1];
		power.val = fkgrid[best] * scale;
		double s = Math.sqrt(sxmax.val * sxmax.val + symax.val * symax.val);
		if (s > 0.0D) {
			appvel.val = (float) (1.0D / s);
			// the wave travels along the slowness vector, so the source lies the other way
			double baz = Math.toDegrees(Math.atan2(-sxmax.val, -symax.val));
			azimut.val = (float) (baz < 0.0D ? baz + 360.0D : baz);
		} else {
			// Zero slowness has no direction, so appvel gets the fixed 999.9 and azimut gets 0.
			appvel.val = 999.9F;
			azimut.val = 0.0F;
		}
	}
}

package cn.org.ralrivel.seis.location.locsat.libloc;

import org.netlib.util.floatW;
import org.netlib.util.intW;

public class Ttcal0
{
	/**
	 * Travel time of one phase at distance delta (degrees) and depth zfoc (km), interpolated
	 * bilinearly in the phase's table: distances tbd[tbdOffset..+ntbd), depths
	 * tbz[tbzOffset..+ntbz), times tbtt[tbttOffset + depth*maxtbd + distance] (a negative time
	 * marks a hole, where the phase does not exist).
	 * Output: dcalx the time (s); atx[atxOffset] dT/ddelta (s/deg), atx[atxOffset+1] dT/dz
	 * (s/km); iterr 0 = ok, 11 = in a hole, 12 = delta before the first distance, 13 = after
	 * the last, 14 = depth above the first depth, 15 = below the last, 16 = empty table.
	 * radius and azi are not needed by plain distance-depth tables.
	 */
	public static void ttcal0(int phaseId, float zfoc, float radius, float delta, float azi, int maxtbd, int maxtbz, int ntbd, int ntbz, float[] tbd, int tbdOffset, float[] tbz, int tbzOffset, float[] tbtt, int tbttOffset, floatW dcalx, double[] atx, int atxOffset, intW iterr)
	{
		dcalx.val = -1.0F;
		atx[atxOffset] = 0.0D;
		atx[atxOffset + 1] = 0.0D;
		// At least two distances are needed for the slope. A single depth is allowed.
		if (ntbd < 2 || ntbz < 1) { iterr.val = 16; return; }
		if (delta < tbd[tbdOffset]) { iterr.val = 12; return; }
		if (delta > tbd[tbdOffset + ntbd - 1]) { iterr.val = 13; return; }
		if (zfoc < tbz[tbzOffset]) { iterr.val = 14; return; }
		if (zfoc > tbz[tbzOffset + ntbz - 1]) { iterr.val = 15; return; }
		int i = 0;
		while (i < ntbd - 2 && delta > tbd[tbdOffset + i + 1]) i++;
		int j = 0;
		while (j < ntbz - 2 && zfoc > tbz[tbzOffset + j + 1]) j++;
		// In a one-depth table the same row serves as both corners, and v becomes 0.
		int j1 = ntbz > 1 ? j + 1 : j;
		float x0 = tbd[tbdOffset + i], x1 = tbd[tbdOffset + i + 1];
		float z0 = tbz[tbzOffset + j], z1 = tbz[tbzOffset + j1];
		float t00 = tbtt[tbttOffset + j * maxtbd + i], t01 = tbtt[tbttOffset + j * maxtbd + i + 1];
		float t10 = tbtt[tbttOffset + j1 * maxtbd + i], t11 = tbtt[tbttOffset + j1 * maxtbd + i + 1];
		// A hole at any of the four corners rejects the point.
		if (t00 < 0.0F || t01 < 0.0F || t10 < 0.0F || t11 < 0.0F) { iterr.val = 11; return; }
		double u = (delta - x0) / (x1 - x0);
		double v = z1 > z0 ? (zfoc - z0) / (z1 - z0) : 0.0D;
		double ta = t00 + u * (t01 - t00), tb = t10 + u * (t11 - t10);
		dcalx.val = (float) (ta + v * (tb - ta));
		// Example: t00 100 s and t01 108 s over 10 to 12 degrees give 4 s/deg at v 0.
		atx[atxOffset] = ((1 - v) * (t01 - t00) + v * (t11 - t10)) / (x1 - x0);
		atx[atxOffset + 1] = z1 > z0 ? (tb - ta) / (z1 - z0) : 0.0D;
		iterr.val = 0;
	}
}

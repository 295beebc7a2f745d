package cn.org.ralrivel.seis.location.locsat.libgeo;

import org.netlib.util.doubleW;
import org.netlib.util.floatW;

public class Latlon
{
	/**
	 * End point alat2, alon2 at angular distance delta (degrees) and azimuth azi from alat1,
	 * alon1: the float form of GeoUtil.latlon2.
	 */
	public static void latlon(float alat1, float alon1, float delta, float azi, floatW alat2, floatW alon2)
	{
		// The float inputs are widened to double for GeoUtil. The results are narrowed back to
		// float, so only about seven significant digits survive.
		doubleW lat = new doubleW(0.0D), lon = new doubleW(0.0D);
		GeoUtil.latlon2(alat1, alon1, delta, azi, lat, lon);
		alat2.val = (float) lat.val;
		alon2.val = (float) lon.val;
	}
}

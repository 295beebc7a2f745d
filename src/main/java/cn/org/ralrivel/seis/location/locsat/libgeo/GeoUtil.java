package cn.org.ralrivel.seis.location.locsat.libgeo;

import static java.lang.Math.*;

import org.netlib.util.doubleW;
import org.netlib.util.intW;

public class GeoUtil {
	/**
	 * Rounded constants for 180/pi and pi/180.
	 */
	public static final double RAD_TO_DEG = 57.2957795;
	public static final double DEG_TO_RAD = 0.0174532925239284;

	// returns magnitude carrying the opposite sign of the second argument
	private static double SIGN(double magnitude, double sign) {
		return ((sign) >= 0.0 ? -magnitude : magnitude);
	}

	/**
	 * calculates the latitude and longitude of the crossing point of two
	 * azimuths, working with geocentric latitudes through distaz2 and latlon2.
	 * 
	 * input: alat1, alon1 -- position of station 1; aza -- azimuth from
	 * station 1 to the crossing point; alat2, alon2 -- position of station 2;
	 * azb -- azimuth from station 2 to the crossing point.
	 * 
	 * output: dista, distb -- distances from station 1 and 2 to the crossing
	 * point; alat, alon -- position of the crossing point; ierr -- 0 = ok, 1
	 * = crossing point is not valid.
	 */
	public static void azcros2(double alat1, double alon1, double aza,
			double alat2, double alon2, double azb, doubleW dista,
			doubleW distb, doubleW alat, doubleW alon, intW ierr) {
		doubleW delta = new doubleW(0), azi = new doubleW(0), baz = new doubleW(
				0);
		double ra, rb, rc, c1, c2, c3, c4, c5, e, f, g, h;
		double dist, az, alatin, alonin;

		// Double-precision form of Azcros that measures with geocentric latitudes through distaz2.
		distaz2(alat1, alon1, alat2, alon2, delta, azi, baz);
		ra = aza - azi.val;
		rb = azb - baz.val;
		// Folds into [-180, 180]: with ra = 270, SIGN(90, 270) gives -90.
		if (Math.abs(ra) > 180.0)
			ra = SIGN(360.0 - Math.abs(ra), ra);
		if (Math.abs(rb) > 180.0)
			rb = SIGN(360.0 - Math.abs(rb), rb);
		// both azimuths point to the same side of the station line
		if (SIGN(1.0, ra) == SIGN(1.0, rb)) {
			ierr.val = 1;
			return;
		}
		ra = Math.abs(ra);
		rb = Math.abs(rb);
		// The base angles of the triangle cannot exceed 180 degrees in total.
		if (ra + rb > 180.0) {
			ierr.val = 1;
			return;
		}
		ra = ra * DEG_TO_RAD;
		rb = rb * DEG_TO_RAD;
		rc = delta.val * DEG_TO_RAD;
		// Napier's analogies give both unknown sides from the base and the two adjacent angles.
		c1 = tan(0.5 * rc);
		c2 = 0.5 * (ra - rb);
		c3 = 0.5 * (ra + rb);
		f = c1 * sin(c2);
		g = sin(c3);
		h = c1 * cos(c2);
		e = cos(c3);
		c4 = atan(f / g);
		c5 = atan(h / e);
		distb.val = (c4 + c5) * RAD_TO_DEG;
		dista.val = (c5 - c4) * RAD_TO_DEG;
		if (dista.val < 0.0 || distb.val < 0.0) {
			ierr.val = 1;
			return;
		}
		// The crossing is projected from the nearer station.
		if (dista.val < distb.val) {
			dist = dista.val;
			az = aza;
			alatin = alat1;
			alonin = alon1;
		} else {
			dist = distb.val;
			az = azb;
			alatin = alat2;
			alonin = alon2;
		}
		latlon2(alatin, alonin, dist, az, alat, alon);
		ierr.val = 0;
	}

	/**
	 * determines the crossings of two circles on the sphere.
	 * 
	 * @param olat1
	 *            -- (in/out) latitude of center 1.
	 * @param olon1
	 *            -- (in/out) longitude of center 1.
	 * @param olat2
	 *            -- (in/out) latitude of center 2.
	 * @param olon2
	 *            -- (in/out) longitude of center 2.
	 * @param rsmall
	 *            -- (in/out) radius of circle 1, in degrees.
	 * @param rlarge
	 *            -- (in/out) radius of circle 2, in degrees. the circles are
	 *            swapped when rsmall is larger than rlarge.
	 * @param xlat1
	 *            -- (output) latitude of first crossing
	 * @param xlon1
	 *            -- (output) longitude of first crossing
	 * @param xlat2
	 *            -- (output) latitude of second crossing
	 * @param xlon2
	 *            -- (output) longitude of second crossing
	 * @param icerr
	 *            -- (output) 0=fine, 1 if a crossing could not be found.
	 * 
	 * calltrees: crossings ...distaz2, latlon2
	 */
	public static void crossings(doubleW olat1, doubleW olon1, doubleW olat2,
			doubleW olon2, doubleW rsmall, doubleW rlarge, doubleW xlat1,
			doubleW xlon1, doubleW xlat2, doubleW xlon2, intW icerr) {
		doubleW azi = new doubleW(0), baz = new doubleW(0), stadist = new doubleW(
				0);
		// The swap below changes the caller's values, so circle order and centres may come back
		// exchanged.
		icerr.val = 0;
		// make circle 2 the one with the larger radius.
		if (rsmall.val > rlarge.val) {
			double tmp = rlarge.val;
			rlarge.val = rsmall.val;
			rsmall.val = tmp;
			tmp = olat1.val;
			olat1.val = olat2.val;
			olat2.val = tmp;
			tmp = olon1.val;
			olon1.val = olon2.val;
			olon2.val = tmp;
		}
		distaz2(olat1.val, olon1.val, olat2.val, olon2.val, stadist, azi, baz);
		// no crossing if the radii and the center distance do not form a
		// triangle.
		if ((Math.abs(rsmall.val - stadist.val) > rlarge.val)
				|| (rsmall.val + stadist.val < rlarge.val)) {
			icerr.val = 1;
			return;
		}
		// use the lengths of the sides to get the angle at olat2,olon2.
		double s = (rsmall.val + rlarge.val + stadist.val) / 2;
		s = s * DEG_TO_RAD;
		double arg = Math.sin(s - DEG_TO_RAD * stadist.val)
				* Math.sin(s - DEG_TO_RAD * rlarge.val)
				/ (Math.sin(s) * Math.sin(s - DEG_TO_RAD * rsmall.val));
		// A negative argument would make sqrt return NaN.
		if (arg < 0.0) {
			icerr.val = 1;
			return;
		}
		double alpha = 2.0 * Math.atan(Math.sqrt(arg));
		alpha = alpha / DEG_TO_RAD;
		// baz points from centre 2 to centre 1. The two crossings lie at baz + alpha and baz -
		// alpha, each at distance rlarge from centre 2.
		azi.val = baz.val + alpha;

		if (Math.abs(azi.val) > 180.0)
			azi.val = SIGN(360.0 - Math.abs(azi.val), azi.val);
		latlon2(olat2.val, olon2.val, rlarge.val, azi.val, xlat1, xlon1);
		// Subtracting 2*alpha from the folded baz + alpha gives baz - alpha, which is folded
		// again.
		azi.val = azi.val - 2.0 * alpha;

		if (Math.abs(azi.val) > 180.0)
			azi.val = SIGN(360.0 - Math.abs(azi.val), azi.val);
		latlon2(olat2.val, olon2.val, rlarge.val, azi.val, xlat2, xlon2);
		return;
	}

	/**
	 * return angular distance and azimuths between two points. the geographic
	 * latitudes are converted to geocentric latitudes before the distance is
	 * calculated.
	 * 
	 * input: alat1 -- latitude of first point in geographic coordinates
	 * (degrees) alon1 -- longitude of first point in geographic coordinates
	 * (degrees) alat2 -- latitude of second point in geographic coordinates
	 * (degrees) alon2 -- longitude of second point in geographic coordinates
	 * (degrees)
	 * 
	 * output: delta -- distance from 1st to 2nd point (degrees) azi -- azimuth
	 * from 1st to 2nd point (degrees) baz -- back azimuth from 2nd to 1st point
	 * (degrees)
	 */

	public static void distaz2(double alat1, double alon1, double alat2,
			double alon2, doubleW delta, doubleW azi, doubleW baz) {
		double cdlon, cdel, clat1, clat2, rdlon, rlat1, rlat2, sdlon, slat1, slat2, xazi, yazi, xbaz, ybaz;

		double alat3, alat4, e0_sq;
		// Factor that converts geographic latitude to geocentric latitude. It matches the square
		// of the factor used in Cart and Geog.
		e0_sq = 0.99330545814541232;

		alat3 = atan(tan(alat1 * DEG_TO_RAD) * e0_sq) * RAD_TO_DEG;
		alat4 = atan(tan(alat2 * DEG_TO_RAD) * e0_sq) * RAD_TO_DEG;
		// Coincident points return fixed values instead of atan2(0,0).
		if (alat1 == alat2 && alon1 == alon2) {
			delta.val = 0.0;
			azi.val = 0.0;
			baz.val = 180.0;
			return;
		}

		rlat1 = DEG_TO_RAD * alat3;
		rlat2 = DEG_TO_RAD * alat4;
		rdlon = DEG_TO_RAD * (alon2 - alon1);
		clat1 = cos(rlat1);
		clat2 = cos(rlat2);
		slat1 = sin(rlat1);
		slat2 = sin(rlat2);
		cdlon = cos(rdlon);
		sdlon = sin(rdlon);
		cdel = slat1 * slat2 + clat1 * clat2 * cdlon;

		// Clamped to [-1, 1] so acos cannot return NaN after rounding.
		cdel = (cdel < 1.0) ? cdel : 1.0;
		cdel = (cdel > -1.0) ? cdel : -1.0;

		yazi = sdlon * clat2;
		xazi = clat1 * slat2 - slat1 * clat2 * cdlon;
		ybaz = -sdlon * clat1;
		xbaz = clat2 * slat1 - slat2 * clat1 * cdlon;
		delta.val = RAD_TO_DEG * acos(cdel);
		azi.val = RAD_TO_DEG * atan2(yazi, xazi);
		baz.val = RAD_TO_DEG * atan2(ybaz, xbaz);

		// atan2 results are shifted into [0, 360).
		if (azi.val < 0.0)
			azi.val += 360.0;
		if (baz.val < 0.0)
			baz.val += 360.0;
	}

	/**
	 * latlon2 determines latitude and longitude for a delta/azimuth from an
	 * origin by rotating cartesian coordinates on the unit sphere.
	 * 
	 * input: alat1 -- latitude of the origin point, alon1 -- longitude of the
	 * origin point delta -- angular distance from 1st point to 2nd point azi --
	 * azimuth in degrees at first point
	 * 
	 * output: alat2 -- latitude of the end point alon2 -- longitude of the end
	 * point
	 */
	public static void latlon2(double alat1, double alon1, double delta,
			double azi, doubleW alat2, doubleW alon2) {
		double alat3, alat;
		double alon, c2, c3, c4, dlon, r13, r13sq, x1, x2, x3;
		double b, c;
		double e0_sq;
		e0_sq = 0.99330545814541232;
		// convert the coordinates given to cartesian.
		// thus, with the inputs, have a point on a unit sphere of radius r
		// cartesian coordinates.
		alat3 = atan(tan(alat1 * DEG_TO_RAD) * e0_sq) * RAD_TO_DEG;
		// colatitude and longitude
		alat = 90.0 - delta;
		alon = 180.0 - azi;
		r13 = cos(DEG_TO_RAD * alat);
		x1 = r13 * sin(DEG_TO_RAD * alon);
		x2 = sin(DEG_TO_RAD * alat);
		x3 = r13 * cos(DEG_TO_RAD * alon);
		// rotate down.
		c2 = sin((90. - alat3) / RAD_TO_DEG);
		c3 = cos((90. - alat3) / RAD_TO_DEG);
		b = x2;
		c = x3;
		x2 = b * c3 - c * c2;
		x3 = b * c2 + c * c3;
		// rotated
		r13sq = x3 * x3 + x1 * x1;
		r13 = sqrt(r13sq);
		// find the longitude.
		dlon = RAD_TO_DEG * atan2(x1, x3);
		// latitude is with respect to the equator.
		c4 = atan2(x2, r13);
		// Dividing by e0_sq turns the geocentric result back into geographic latitude.
		alat2.val = RAD_TO_DEG * atan(tan(c4) / e0_sq);
		// longitude also. check the end point.
		alon2.val = alon1 + dlon;
		if (Math.abs(alon2.val) > 180.0) {
			alon2.val = SIGN(360. - Math.abs(alon2.val), alon2.val);
		}
	}

}

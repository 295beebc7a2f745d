package cn.org.ralrivel.seis.location.locsat.libgeo;

/**
 * this program calculates cartesian coordinates from geographic earth-model
 * coordinates.
 *
 * location parameters:
 * alat   -- latitude  in geographic coordinates in degrees.
 *           latitudes south of the equator are negative.
 * alon   -- longitude in geographic coordinates in degrees.
 *           longitudes west of greenwich are negative.
 * z      -- depth in km.
 * radius -- reference earth radius in km.
 *
 * output:
 * x -- cartesian coordinates of input point in km.
 */
public class Cart {
    public static void cart(float alat, float alon, float z, float radius,
            float[] x, int xOffset) {
        float r13 = 0, alat2 = 0, r123 = 0, esq = 0;


        // The square of this factor, about 0.99330546, scales tan(latitude) to turn geographic
        // latitude into geocentric latitude. Geog divides by the same factor.
        float esqxx = 0.996647119522094999f;


        esq = (float) Math.pow(esqxx,2);
        alat2 = (float) Math.atan((float)Math.tan(GeoUtil.DEG_TO_RAD*alat)*esq);

        // Distance from the centre, so a positive depth moves the point inward.
        r123 = radius - z;

        r13  = r123*(float)Math.cos(alat2);
        // The y axis is the polar axis and the z axis passes through longitude 0; Geog inverts
        // this mapping.
        x[0+xOffset] = r13*(float)Math.sin(GeoUtil.DEG_TO_RAD*alon);
        x[1+xOffset] = r123*(float)Math.sin(alat2);
        x[2+xOffset] = r13*(float)Math.cos(GeoUtil.DEG_TO_RAD*alon);
        }
}

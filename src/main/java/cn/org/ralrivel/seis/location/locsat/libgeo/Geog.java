package cn.org.ralrivel.seis.location.locsat.libgeo;

import org.netlib.util.floatW;

public class Geog
{
/**
 *  this program calculates geographic coordinates from cartesian geoplot
 * coordinates.
 *
 * x      -- cartesian coordinates of point in km
 *
 * radius -- reference earth radius in km
 *
 * alat   -- latitude  in degrees (north positive)
 * alon   -- longitude in degrees (east positive)
 * z      -- depth in km
 *
 * <br> y
 * <br> |
 * <br> |       z
 * <br> |     /
 * <br> |   /
 * <br> | /
 * <br> -----------x
 */
public static void geog(float[] x,int xOffset,
                        float radius, floatW alat, floatW alon, floatW z)
{
  float r13=0, r13sq=0, alat2=0, r123=0, esq=0;

  // Inverse of Cart, so it uses the same axes: y is polar and z passes through longitude 0.
  r13sq = (float)Math.pow((double)x[2+xOffset],2) + (float)Math.pow((double)x[0+xOffset],2);
  r13 = (float)Math.sqrt((double)r13sq);
  r123 = (float)Math.sqrt((double)(r13sq + (float)Math.pow((double)x[1+xOffset],2)));
  alon.val = (float) (GeoUtil.RAD_TO_DEG*(float)Math.atan2((double)x[0+xOffset],(double)x[2+xOffset]));
  alat2 = (float)Math.atan2((double)x[1+xOffset],(double)r13);
  // Depth is positive below the reference radius.
  z.val = radius - r123;

  // The same factor as in Cart. Dividing tan by it restores geographic latitude from the
  // geocentric angle.
  esq = (float) Math.pow(0.9966471195220947,2);
  alat.val = (float) (GeoUtil.RAD_TO_DEG*(float)Math.atan((double)((float)Math.tan((double) alat2)/esq)));

  }
}

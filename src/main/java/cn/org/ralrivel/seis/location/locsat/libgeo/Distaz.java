package cn.org.ralrivel.seis.location.locsat.libgeo;

import org.netlib.util.floatW;

public class Distaz
{
/**
 * return angular distance and azimuths between two points, computed
 * directly on a sphere from the given latitudes and longitudes.
 *
 * @param alat1 latitude  of first point (degrees)
 * @param alon1 longitude of first point (degrees)
 * @param alat2 latitude  of second point (degrees)
 * @param alon2 longitude of second point (degrees)
 * @param delta  output: distance from 1st to 2nd point (degrees)
 * @param azi    output: azimuth from 1st to 2nd point (degrees)
 * @param baz    output: azimuth from 2nd to 1st point (degrees)
 */
public static void distaz(float alat1, float alon1, float alat2, float alon2,
                          floatW delta, floatW azi, floatW baz)
{

  double xbaz=0, ybaz=0, xazi=0, yazi=0,
         clat1=0, clat2=0, rlat1=0, slat1=0, rlat2=0,
         slat2=0, cdlon=0, rdlon=0, sdlon=0, cdel=0;

  // Coincident points return fixed values instead of atan2(0,0). Latitudes are used as given,
  // without the geocentric conversion done in distaz2.
  if(alat1 == alat2 && alon1 == alon2)
    {
    delta.val = 0;
    azi.val   = 0;
    baz.val   = 180;
    return;
    }

  rlat1 = GeoUtil.DEG_TO_RAD*alat1;
  rlat2 = GeoUtil.DEG_TO_RAD*alat2;

  rdlon = GeoUtil.DEG_TO_RAD*(alon2-alon1);

  clat1 = Math.cos(rlat1);
  clat2 = Math.cos(rlat2);

  slat1 = Math.sin(rlat1);
  slat2 = Math.sin(rlat2);

  cdlon = Math.cos(rdlon);
  sdlon = Math.sin(rdlon);

  cdel = (slat1*slat2)+(clat1*clat2*cdlon);

  //========== fix inverse cosine argument ==========
  cdel = Math.min(cdel, 1.0);
  // Rounding can push cdel just past +-1, which would make acos return NaN.
  cdel = Math.max(cdel,-1.0);

  yazi = sdlon * clat2;
  xazi = (clat1*slat2)-(slat1*clat2*cdlon);

  ybaz = -(sdlon*clat1);
  xbaz = (clat2*slat1)-(slat2*clat1*cdlon);


  delta.val = (float) (GeoUtil.RAD_TO_DEG*Math.acos(cdel));
  azi.val   = (float) (GeoUtil.RAD_TO_DEG*Math.atan2(yazi,xazi));
  baz.val   = (float) (GeoUtil.RAD_TO_DEG*Math.atan2(ybaz,xbaz));

  // atan2 gives (-180, 180]; negatives are shifted into [0, 360).
  if (azi.val < 0)  azi.val += 360;
  if (baz.val < 0)  baz.val += 360;

  }

}

package cn.org.ralrivel.seis.location.locsat.libgeo;

import org.netlib.util.Util;
import org.netlib.util.floatW;
import org.netlib.util.intW;

/**
 *
 * this program calculates the latitude and longitude of the "crossing point"
 * of two azimuths.
 *
 * input:
 * alat1 -- latitude  of station 1
 * alon1 -- longitude of station 1
 * aza   -- azimuth from station 1 to crossing point
 * alat2 -- latitude  of station 2
 * alon2 -- longitude of station 2
 * azb   -- azimuth from station 2 to crossing point
 *
 * output:
 * dista -- distance from station 1 to the crossing point
 * distb -- distance from station 2 to the crossing point
 * alat  -- latitude  of crossing point
 * alon  -- longitude of crossing point
 * ierr  -- error flag (0 = ok, 1 = crossing point is not valid)
 *
 */


public class Azcros
{
  public static void azcros(float alat1, float alon1, float aza,
                            float alat2, float alon2, float azb,
                            floatW dista, floatW distb,
                            floatW alat, floatW alon,
                            intW ierr)
  {
    float alatin = 0, ra = 0, rb = 0, rc = 0, alonin = 0,
          az = 0, dist = 0, degtrad = 0;

    floatW delta = new floatW(0),
           baz = new floatW(0), azi = new floatW(0);
    float e = 0, f = 0, g = 0, h = 0;

    float c1 = 0, c2 = 0, c3 = 0, c4 = 0, c5 = 0;

    // 2*asin(1) is pi, so this is pi/180.
    degtrad = 2 * (float) Math.asin(1.0) / 180;

    Distaz.distaz(alat1,alon1,alat2,alon2,delta,azi,baz);

    // Angle at station 1 between the station line and the ray, folded into [-180, 180]: 270
    // becomes -90.
    ra = aza - azi.val;
    if(Math.abs(ra) > 180)
      {
      ra = - Util.sign(360 - Math.abs(ra), ra);
      }

    rb = azb - baz.val;
    if(Math.abs(rb) > 180)
      {
      rb = - Util.sign(360 - Math.abs(rb), rb);
      }

    // Equal signs mean both rays leave the station line on the same side, so they cannot meet.
    if(Util.sign(1, ra) == Util.sign(1, rb))
      {
      ierr.val=1;
      return;
      }

    ra = Math.abs(ra);
    rb = Math.abs(rb);

    // The two base angles of the triangle must sum to no more than 180 degrees.
    if((ra + rb) > 180)
      {
      ierr.val = 1;
      return;
      }

    ra = ra * degtrad;
    rb = rb * degtrad;
    rc = delta.val * degtrad;

    // From the base rc and its two adjacent angles, the tangents of half sums and half differences
    // give the two unknown sides.
    c1 = (float) Math.tan(0.5f*rc);

    c2 = (ra - rb) * 0.5f;
    c3 = (ra + rb) * 0.5f;

    f = c1 * (float) Math.sin(c2);
    g =  (float) Math.sin(c3);
    h = c1 * (float) Math.cos(c2);
    e =  (float) Math.cos(c3);

    c4 = (float) Math.atan(f/g);
    c5 = (float) Math.atan(h/e);

    distb.val = (c4 + c5) / degtrad;
    dista.val = (c5 - c4) / degtrad;

    // A negative side means the rays meet behind a station.
    if((dista.val < 0) || (distb.val < 0))
      {
      ierr.val = 1;
      return;
      }

    // The crossing is projected from whichever station is nearer to it.
    if(dista.val < distb.val)
      {
      dist   = dista.val;
      az     = aza;
      alatin = alat1;
      alonin = alon1;
      }
    else
      {
      dist   = distb.val;
      az     = azb;
      alatin = alat2;
      alonin = alon2;
      }

    Latlon.latlon(alatin,alonin,dist,az,alat,alon);

    ierr.val = 0;
    }
}

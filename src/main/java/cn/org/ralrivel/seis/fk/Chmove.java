/*
 * Copies npts floats from idat to odat, each read or written from its own offset.
 */
package cn.org.ralrivel.seis.fk;

public class Chmove
{
	 public static void chmove(float[] odat, int odatOffset, float[] idat, int idatOffset, int npts)
	  {
	    for (int n = 0; n < npts; n++)
	      odat[odatOffset + n] = idat[idatOffset + n];
	  }
}

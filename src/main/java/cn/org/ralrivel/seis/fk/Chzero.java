/*
 * Sets npts floats of odat to zero, starting at odatOffset.
 */
package cn.org.ralrivel.seis.fk;

public class Chzero
{
	 public static void chzero(float[] odat, int odatOffset, int npts)
	  {
	    for (int i = 0; i < npts; i++)
	      odat[(i + odatOffset)] = 0.0F;
	  }
}

/*
 * Holds one 64-byte compressed data frame as sixteen 32-bit words; getFrameArray returns a copy,
 * and setFrameArray copies in only arrays of length 16.
 */
package edu.valrotra.miniseedutils.steim;

public class CompressedFrame
{
	int[] cfp;
	public CompressedFrame()
	{
		cfp = new int [16];
	}

  protected int[] getFrameArray()
  {
    int[] retArray = new int[16];
    for (int i = 0; i < 16; i++)
      retArray[i] = cfp[i];
    return retArray;  
  }
  protected boolean setFrameArray(int[] newArray)
  {
    if (newArray.length != 16)
      return false;
    cfp = new int[16];
    for (int i = 0; i < 16; i++)
      cfp[i] = newArray[i];   
    return true;
  }
}

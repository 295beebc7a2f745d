package edu.valrotra.miniseedutils.steim;

/**
Description:
This  class manages the continuity of decompression from frame to frame.
**/

public class DecompressionContinuity
{
	int samp_1;		// y-1
	int samp_2;		// y-2
	/**
	 * A short counter wraps past 32767.
	 */
	short  numdecomp;
}

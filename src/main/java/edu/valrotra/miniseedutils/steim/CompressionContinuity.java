package edu.valrotra.miniseedutils.steim;

/**
 Description:
 This class maintains the preserved values from packet to packet during the compression process
 **/
public class CompressionContinuity
{
	short		next_in;
	short		peek_total;
	short		next_out;
	short		peek_threshold;
	int		frames;
	int		last_1;
	int		last_2;
	int		finalVal;
	/**
	 * The peek buffer holds at most 150 samples, and fits has 33 slots.
	 */
	int []	peeks;
	int		squeezed_flags;
	int []	fits;
	CompressedFrame framebuf;

	public CompressionContinuity()
	{
		peeks = new int[150];
		fits  = new int[33];
		framebuf = new CompressedFrame();
	}
}

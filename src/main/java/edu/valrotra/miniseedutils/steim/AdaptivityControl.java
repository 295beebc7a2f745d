package edu.valrotra.miniseedutils.steim;

/**
 Description:
 This class maintains the adaptvity controls once loaded with compression values.
 **/
public class AdaptivityControl
{
	/**
	 * Encoding reads the sample peek buffer as gdp.adp.ccp, so one instance exists per stream.
	 */
	CompressionContinuity ccp;

	short		bestdiff;
	short		difference;
	short		trials;
	short		firstframe;
	short		framespertrial;
	short		framesperpackage;
	short		level;
	short		flip;
	
}

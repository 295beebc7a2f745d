package edu.valrotra.miniseedutils.steim;

/**
Description:
This structure manages the totality of control parameters for a particular compression stream
representing one channel of data.  Each channel would have its own control structure.
The controls differentiate the data sources and preserve the history of preceding transforms.
**/

public class GenericDataRecordControl
{
	/**
	 * encodeOneMiniSeedRecord builds a new control on each call.
	 */
	AdaptivityControl adp;	// Adaptive Compression Controls
	GenericDataRecord gdr; 	// Input and Output buffers
	int	nsamples;				// counts the number of samples being processed
}

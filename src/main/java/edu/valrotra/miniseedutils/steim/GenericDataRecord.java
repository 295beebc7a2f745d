package edu.valrotra.miniseedutils.steim;

/**
Description:

The GenericDataRecord class defines the attibutes that are common to
every instance of a unique record format (in this case, SEED miniseed
records). These common characteristics include
	-the relationship between numHeaderFrames and header[]
	 as well as dataFrames and data[]

Note: A "frame" is the smallest component of a SEED record, consisting of 64 bytes.
**/

abstract public class GenericDataRecord
{
	/**
	 * headLength plus dataLength equals recordLength. frames holds numDataFrames entries of
	 * frameLength bytes.
	 */
	int numHeaderFrames;	// number of frames included in the data record header
	int numDataFrames;		// number of frames included in the data section of the record
	int frameLength;			// byte count of the frame - 64
	int recordLength;		// byte count of the record size (header+data)
	int dataLength;			// byte count of the data section
	int headLength;			// byte count of the header section
	boolean byteSwappedRec;	// flag to tell whether the record is Intel or Motorola

	byte[] head;				// SEED Header Block
	byte[] data;				// SEED Data Payload
	CompressedFrame[] frames;		// Array of SEED Data Frames

	/**
	 * All sizes start at zero and the buffers at null, so subclasses must size head, data and
	 * frames.
	 */
	protected GenericDataRecord() { numHeaderFrames = 0; numDataFrames = 0;frameLength = 0; recordLength = 0;
																	dataLength = 0; headLength = 0; head = null; data = null; frames = null; }
	public abstract String toString();
	public abstract byte[] getBytes();		// return fixed length byte[] (recordLength bytes)
}

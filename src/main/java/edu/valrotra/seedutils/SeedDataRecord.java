package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;
import edu.valrotra.timeutils.TimeStamp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Class <code>SeedDataRecord</code> encapsulates the key information
 * for a One Component SEED volume data record. A data record begins
 * with a 48-byte Fixed Header Section of Data (FSDH).
 */
public class SeedDataRecord {
    
    /**
     * Creates a <code>SeedDataRecord</code> object given the raw bytes of a
     * data record.
     *
     * @param rec the byte array representing one data record.
     */
    public SeedDataRecord(byte[] rec) throws SeedFormatException, IOException {
	        
	// The caller's array is kept by reference, so getBytes() returns this same array and later
	// changes to it show through.
	dataRecord = rec;
	fsdh = new byte[FSDH_SIZE];
	ByteArrayInputStream bis = new ByteArrayInputStream(rec);
	int nbytesRead = 0;
	// Read in the FSDH
	if ((nbytesRead = bis.read(fsdh, 0, FSDH_SIZE)) != FSDH_SIZE) {
	    throw new IOException("SeedDataRecord():  invalid data record (can't built a complete FSDH)");
	}
	// Must run before firstBlocketteOffset(), which reads the swap flag to decode the offset.
	setByteSwapNeeded();
	
	// Read in the Data Blockettes
	dataBlocketteList = new ArrayList();
	DataBlocketteHeader dbh;
	// The offset is relative to the start of the record; zero or negative means no blockettes and
	// the loop is skipped.
	int blocketteOffset = firstBlocketteOffset();
	HashSet visitedOffsets = new HashSet();
	while (blocketteOffset > 0) {
	    // An offset inside the 48-byte header would reread header bytes as a blockette.
	    if (blocketteOffset < FSDH_SIZE) {
		throw new SeedFormatException("SeedDataRecord():  invalid data record (offset < size of FSDH found)");
	    }
	    // A chain whose next offset points back to a visited one would otherwise loop forever.
	    if (!visitedOffsets.add(Integer.valueOf(blocketteOffset))) {
		throw new SeedFormatException("SeedDataRecord():  invalid data record (repeated blockette offset found)");
	    }
	    // Skip some bytes if necessary
	    bis.reset();
	    // reset() returns to position 0 because no mark was set, so each skip counts from the
	    // record start.
	    bis.skip(blocketteOffset);

	    // Read the necessary number of bytes to build
	    // a Data Blockette Header
	    byte[] dbh_bytes = new byte[DBH_SIZE];
	    if ((nbytesRead = bis.read(dbh_bytes, 0, DBH_SIZE)) != DBH_SIZE) {
		throw new IOException("SeedDataRecord():  invalid data record (incomplete data blockette found)");
	    }

	    // The header carries the type and the offset of the next blockette, decoded with the same
	    // byte order as the record header.
	    dbh = new DataBlocketteHeader(dbh_bytes, byteSwap); 
	    switch (dbh.getType()) {
		
	    case 100:
		{
		    // Read-in the remaining 8 bytes of this Blockette 100
		    byte[] bytes = new byte[BLKT100_SIZE - DBH_SIZE];
		    if ((nbytesRead = bis.read(bytes, 0, bytes.length)) != bytes.length) {
			throw new IOException("SeedDataRecord():  invalid data record (incomplete blkt_100 found)");
		    }
		    // Blockette100 gets the full 12 bytes: 4 header bytes followed by the 8 just read.
		    byte[] blktBytes = new byte[dbh.getBytes().length + bytes.length];
		    System.arraycopy(dbh.getBytes(), 0, 
				     blktBytes, 0, dbh.getBytes().length);
		    System.arraycopy(bytes, 0, blktBytes,
				     dbh.getBytes().length, bytes.length);
		    Blockette100 blkt100 = new Blockette100(dbh, blktBytes);
		    dataBlocketteList.add(blkt100);
		}
		break;

	    case 1000:
		{
		    // Read-in the remaining 4 bytes of this Blockette 1000
		    byte[] bytes = new byte[BLKT1000_SIZE - DBH_SIZE];
		    if ((nbytesRead = bis.read(bytes, 0, bytes.length)) != bytes.length) {
			throw new IOException("SeedDataRecord():  invalid data record (incomplete blkt_1000 found)");
		    }
		    // Blockette1000 gets the full 8 bytes: 4 header bytes followed by the 4 just read.
		    byte[] blktBytes = new byte[dbh.getBytes().length + bytes.length];
		    System.arraycopy(dbh.getBytes(), 0, 
				     blktBytes, 0, dbh.getBytes().length);
		    System.arraycopy(bytes, 0, blktBytes,
				     dbh.getBytes().length, bytes.length);
		    Blockette1000 blkt1000 = new Blockette1000(dbh, blktBytes);
		    dataBlocketteList.add(blkt1000);
		}
		break;

	    // Unrecognized types are not stored, but their next-offset is still followed.
	    default:
		// Ignore other blockettes
	    }
	    // A next offset of 0 ends the chain.
	    blocketteOffset = dbh.nextDataBlocketteOffset();
	}  // This is the end of the 'while' loop: 
	    // while (blocketteOffset > 0)

    }

    // Do we need a byte swap flag? A year outside 1951..2079
    // is taken to mean the header was written in the other byte order
    private void setByteSwapNeeded() {
	// The year field is read in big-endian order here; a value outside 1951..2079 is treated as
	// meaning little-endian storage.
	short year = converter.makeShort(fsdh[20], fsdh[21]);
	byteSwap = ( (year >= 2080 || year <= 1950) ? true : false);
    }

    private boolean byteSwapNeeded() {
	return byteSwap;
    }

    /**
     * Returns the Station ID field of a data record
     *
     * @return the string representing the Station ID field of
     * this <code>SeedDataRecord</code> object.
     */
    public String station() {
	// Station ID occupies header bytes 8..12, padded with spaces that trim() removes.
	return new String(fsdh, 8, 5).trim();
    }
    
    /**
     * Returns the Location ID field of a data record
     *
     * @return the string representing the Location ID field of
     * this <code>SeedDataRecord</code> object.
     */
    public String locationID() {
	// Not trimmed, so a blank location ID comes back as two spaces.
	return new String(fsdh, 13, 2);
    }    

    /**
     * Returns the Channel ID field of a data record
     *
     * @return the string representing the Channel ID field of
     * this <code>SeedDataRecord</code> object.
     */
    public String channel() {
	return new String(fsdh, 15, 3).trim();
    }    

    /**
     * Returns the Network code field of a data record
     *
     * @return the string representing the Network code field of
     * this <code>SeedDataRecord</code> object.
     */
    public String network() {
	return new String(fsdh, 18, 2).trim();
    }    

    /**
     * Returns the record start time of a data record
     *
     * @return the record start time of this <code>SeedDataRecord</code> object
     */
    public TimeStamp recordStartTime() {
	short year = converter.makeShort(fsdh[20], fsdh[21]);
	short day = converter.makeShort(fsdh[22], fsdh[23]);
	byte hr = fsdh[24];
	byte mn = fsdh[25];
	byte sec = fsdh[26];
	// Bytes 28..29 hold the fractional seconds; byte 27 is skipped.
	short frac = converter.makeShort(fsdh[28], fsdh[29]);
	if (byteSwapNeeded()) {
	    year = converter.swapShort(year);
	    day = converter.swapShort(day);
	    frac = converter.swapShort(frac);
	}
	// Example: year 2005, day 7, 3:04:05, frac 12 gives "2005,007,03:04:05.0012".
	return TimeStamp.buildTimestamp(fmt4_4d.format(year)+","+
					fmt3_3d.format(day)+","+
					fmt2_2d.format(hr)+":"+
					fmt2_2d.format(mn)+":"+
					fmt2_2d.format(sec)+"."+
					fmt4_4d.format(frac));
    }

    /**
     * Returns the number of samples in a data record
     *
     * @return the number of samples in the data record
     */
    public int numSamples() {
	// Stored as a signed 16-bit value, so counts above 32767 come back negative.
	short nsamp = converter.makeShort(fsdh[30], fsdh[31]);
	if (byteSwapNeeded()) {
	    nsamp = converter.swapShort(nsamp);
	}
	return nsamp;
    }

    // Returns the record length of the data record held in the byte
    // array 'bytes', or 4096 if no Blockette 1000 is found
    public static int findRecordLength(byte[] bytes)
    {
	// Any parse failure falls through to the 4096 default.
	try {
	    // Try to build a SeedDataRecord object
	    SeedDataRecord dr = new SeedDataRecord(bytes);
	    int numDataBlkts = dr.dataBlocketteList.size();
	    for (int i=0; i < numDataBlkts; i++)
	    {
		DataBlockette blkt = (DataBlockette) dr.dataBlocketteList.get(i);
		if (blkt.getType() == 1000)
		    {
			// The record size is 2**(record length exponent)
			short recLenExp = ((Blockette1000)blkt).getRecordLength();
			// Example: an exponent of 9 gives 2^9 = 512 bytes.
			return (int) Math.pow(2., recLenExp);
		    }
	    }
	    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
	}
	catch (SeedFormatException se) {
	}
	catch (IOException ie) {
	}

	return 4096;
    }

    /**
     * Returns the sample rate factor of a data record.
     *
     * @return the sample rate factor
     */
    public short sampleRateFactor() {
	short srf = converter.makeShort(fsdh[32], fsdh[33]);
	if (byteSwapNeeded()) {
	    srf = converter.swapShort(srf);
	}
	return srf; 
    }

    /**
     * Returns the sample rate multiplier of a data record.
     *
     * @return the sample rate multiplier
     */
    public short sampleRateMultiplier() {
	short srm = converter.makeShort(fsdh[34], fsdh[35]);
	if (byteSwapNeeded()) {
	    srm = converter.swapShort(srm);
	}
	return srm;
    }

    /**
     * Returns the nominal sample rate of a data record based on the
     * sample rate factor and the sample rate multiplier.
     *
     * @return the nominal sample rate
     */
    public float nominalSampleRate() {
	short srf = sampleRateFactor();
	short srm = sampleRateMultiplier();
	float nomSampRate = 0.0f;
	// Positive factor is samples per second, negative is seconds per sample; a positive multiplier
	// multiplies and a negative one divides. Example: srf=-10, srm=1 gives 0.1.
	if (srf > 0 && srm > 0) {
	    nomSampRate = srf * srm;
	}
	else if (srf > 0 && srm < 0) {
	    nomSampRate = (float) (-1. * srf / srm);
	}
	else if (srf < 0 && srm > 0) {
	    nomSampRate = (float) (-1. * srm / srf);
	}
	else if (srf <0 && srm < 0) {
	    // The product of two negatives is positive, so this yields 1/(|srf|*|srm|).
	    nomSampRate = (float) (1. / (srf * srm));
	}

	// Zero when either value is zero.
	return nomSampRate;
    }

    /**
     * Returns the sample rate of a data record based on the
     * Blockette 100, if present.
     *
     * @return the sample rate
     */
    public float sampleRate() {
	// Search through the Data Blockette list for Blockette 100
	int numDataBlkts = dataBlocketteList.size();
	for (int i=0; i < numDataBlkts; i++)
	    {
	    // Look for Blockette 100
	    DataBlockette blkt = (DataBlockette) dataBlocketteList.get(i);
	    if (blkt.getType() == 100)
		{
		    // The first Blockette 100 wins over the header's factor and multiplier.
		    return ((Blockette100)blkt).getSampleRate();
		}
	    }

	return nominalSampleRate();
    }
    
    /**
     * Returns the activity flags of a data record.
     *
     * @return the activity flags
     */
    public byte activityFlags() {
        return fsdh[36];
    }
    
    /**
     * Returns the I/O and clock flags of a data record.
     *
     * @return the I/O and clock flags 
     */
    public byte ioAndClockFlags() {
        return  fsdh[37];
    }
    
    /**
     * Returns the data quality flags of a data record.
     *
     * @return the data quality flags
     */
    public byte dataQualityFlags() {
        return fsdh[38];
    }
    
    /**
     * Returns the number of blockettes that follow the Fixed Section of Data
     * Header in a data record.
     *
     * @return the number of blockettes that follow the Fixed Section of 
     * Data Header
     */
    public int numDataBlockettes() {
	// Read as a signed byte, so counts above 127 come back negative.
	return fsdh[39];
    }
    
    /**
     * Returns the time correction applied to the time stamp in a data record
     *
     * @return the time correction
     */
    public int timeCorrection() {
	// Bytes 40..43 hold a 4-byte signed time correction.
	int timeCorrection =  converter.makeInt(fsdh[40], fsdh[41], fsdh[42], fsdh[43]);
	if (byteSwapNeeded()) {
	    timeCorrection = converter.swapInt(timeCorrection);
	}
	return timeCorrection;
    }
    
    /**
     * Returns the beginning offset (in bytes) of the data in a data record
     *
     * @return the beginning offset (in bytes) of the data
     */
    public int offsetToData() {
	short offset = converter.makeShort(fsdh[44], fsdh[45]);
	if (byteSwapNeeded()) {
	    offset = converter.swapShort(offset);
	}
	return offset;
    }
    
    /**
     * Returns the beginning offset (in bytes) of the first
     * blockette in a data record
     *
     * @return the beginning offset (in bytes) of the first
     * blockette
     */
    public int firstBlocketteOffset() {
	short offset = converter.makeShort(fsdh[46], fsdh[47]);
	if (byteSwapNeeded()) {
	    offset = converter.swapShort(offset);
	}
	return offset;
    }
    
    /**
     * Returns the byte array representation of a data record
     *
     * @return the byte array representation of a data record
     */
    public byte[] getBytes() {
        return dataRecord;
    }
    
    // Build the common 8-bit flag string
    static String buildFlagString(byte flags) {
	// Masking with 0xFF keeps a negative byte from sign-extending into 32 bits.
	String flagStr = Integer.toBinaryString(flags & 0xFF);
	int strLength = flagStr.length();
        if (strLength < 8) {
	    int padLength = 8 - strLength;
	    // Builds a format such as "%3.3d" so the zero field is exactly padLength digits. Example:
	    // flags 5 gives "101", padded to "00000101".
	    String formatStr = new StringBuffer("").append("%").append(padLength).append(".").append(padLength).append("d").toString();
	    Format fmts = new Format(formatStr);
	    flagStr = new StringBuffer("").append(fmts.format(0)).append(flagStr).toString();
	}
	return flagStr;
    }

    /**
     * Returns a string representation of the <code>SeedDataRecord</code> object
     *
     * @return String the string representation of the <code>SeedDataRecord</code> object
     */
    public String toString() {
	final String sepStr = "      ";
	String header =  new StringBuffer("").append(fmt2s.format(network())).append(sepStr).append(fmt5s.format(station())).append(sepStr).append(fmt2s.format(locationID())).append(sepStr).append(fmt3s.format(channel())).append(sepStr).append(recordStartTime()).toString();
	if (byteSwapNeeded()) {
	    header =  new StringBuffer("").append(header).append(sepStr).append("[BYTE SWAP MODE]").toString();
	}
	else {
	    header =  new StringBuffer("").append(header).append(sepStr).append("  [NO SWAP MODE]").toString();
	}

	String nsampStr = new StringBuffer("").append("         # samples in record: ").append(numSamples()).toString();
	String srateFactStr = new StringBuffer("").append("                 sample_rate: ").append(sampleRateFactor()).toString();
	String srateMultStr = new StringBuffer("").append("                  multiplier: ").append(sampleRateMultiplier()).toString();
	String activityFlagsStr = new StringBuffer("").append("              activity flags: ").append(buildFlagString(activityFlags())).toString();
	String ioClockFlagsStr = new StringBuffer("").append("         I/O and clock flags: ").append(buildFlagString(ioAndClockFlags())).toString();
	String dataQualFlagsStr = new StringBuffer("").append("          data quality flags: ").append(buildFlagString(dataQualityFlags())).toString();
	String numBlktsStr = new StringBuffer("").append("             # of blockettes: ").append(numDataBlockettes()).toString();
	String timeCorrStr = new StringBuffer("").append("             time correction: ").append(timeCorrection()).toString();
	String dataOffsetStr = new StringBuffer("").append("           begin data offset: ").append(offsetToData()).toString();
	String beginBlktStr = new StringBuffer("").append("        begin blkette offset: ").append(firstBlocketteOffset()).toString();
	
	String val = new StringBuffer("").append(header).append("\n").append(nsampStr).append("\n").append(srateFactStr).append("\n").append(srateMultStr).append("\n").append(activityFlagsStr).append("\n").append(ioClockFlagsStr).append("\n").append(dataQualFlagsStr).append("\n").append(numBlktsStr).append("\n").append(timeCorrStr).append("\n").append(dataOffsetStr).append("\n").append(beginBlktStr).toString();

	// Dump the Blockettes
	int numDataBlockettes = dataBlocketteList.size();
	for (int i=0; i < numDataBlockettes; i++)
	    {
		DataBlockette blkt = (DataBlockette) dataBlocketteList.get(i);
		if (blkt.getType() == 100)
		    {
			val = new StringBuffer("").append(val).append("\n").append(((Blockette100)blkt).toString()).toString();
		    }
		else if (blkt.getType() == 1000)
		    {
			val = new StringBuffer("").append(val).append("\n").append(((Blockette1000)blkt).toString()).toString();
		    }
	    }

	return val;
    }

    // Format objects for pretty formatting
    private Format fmt2_2d = new Format("%2.2d");
    private Format fmt3_3d = new Format("%3.3d");
    private Format fmt4_4d = new Format("%4.4d");
    private Format fmt5s = new Format("%5s");
    private Format fmt3s = new Format("%3s");
    private Format fmt2s = new Format("%2s");

    private Converter converter = new Converter();
    
    /** The size of a SEED volume's 'Fixed Section of Data Header (FSDH) */
    private static final int FSDH_SIZE = 48;

    /** The size of a SEED volume's 'Data Blockette Header (DBH)'     */
    private static final int DBH_SIZE = 4;

    // Data Blockette #100
    
    /** The size of a SEED volume's Data Blockette #100 */
    private static final int BLKT100_SIZE = 12;
    
    // Data Blockette #1000
    
    /** The size of a SEED volume's Data Blockette #1000  */
    private static final int BLKT1000_SIZE = 8;
    
    /** The MSB_FIRST position integer value */
    private static final int MSB_FIRST = 0x76543210;
    
    /** The MSB_LAST position integer value */
    private static final int MSB_LAST = 0x10325476;

    // Raw bytes of the Fixed Section of Data Header
    private byte[] fsdh;

    // ArrayList of currently recognized data blockettes
    private ArrayList dataBlocketteList;

    // Raw bytes of the data record
    private byte[] dataRecord;

    // My own 'makeshift' byte swap flag
    private boolean byteSwap;

}

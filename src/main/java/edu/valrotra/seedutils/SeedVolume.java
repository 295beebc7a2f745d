/*
 * Reads a SEED volume file as fixed-size logical records and turns its header blockettes into
 * typed blockette objects. openSeedVolume checks the volume ID, sizes the shared record buffer
 * from the record-length exponent and rewinds the file. getSeedBlkt then walks that buffer through
 * the offset field, refilling it with readLogicalRecord and joining blockettes split across
 * records. nextBlockette parses each blockette string by type, translating dictionary codes read
 * from the file (kept in parseLookupMap) into volume-wide indices (kept in volumeLookupMap).
 * Callers must open first, then call nextBlockette until hasMoreHeaderBlockettes turns false, then
 * close.
 */
package edu.valrotra.seedutils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Read one seed volume's station orientation information.
 * 
 */
public class SeedVolume extends HashMap implements SeedPod
{

	private static final long serialVersionUID = 1L;

	/**
	 * Set by openSeedVolume to 2 raised to the header exponent, so it lies between 256 and 65536
	 * bytes.
	 */
	private int logicalRecLen;

	/**
	 * Holds the current logical record; it is allocated by openSeedVolume, which must run before
	 * any read.
	 */
	private byte buffer[];

	public SeedVolume()
	{
		// Create hashMap for station info
		HashMap stationInfo = new HashMap();
		// The volume object is itself a map and holds these two sub-maps under fixed string keys.
		put("stationInfo", stationInfo);

		// Create map for data records
		HashMap dataRecordMap = new HashMap();
		put("dataRecordMap", dataRecordMap);
	}

	public SeedVolume(String volFileName)
	{
		this();
	}

	/**
	 * Index of the next unread blockette in buffer; 0 means no record has been loaded yet, and
	 * readLogicalRecord resets it to 8, past the record header.
	 */
	private int offset = 0; // Offset of current data buffer

	/**
	 * Set by nextBlockette when getSeedBlkt returns an empty string, and cleared at the start of
	 * every nextBlockette call.
	 */
	private boolean endSeedHead = false; // End of seed volume header detected.

	/**
	 * Assigns volume-wide indices by value, so equal dictionary entries share one index however
	 * the file coded them.
	 */
	protected SeedLookupMap volumeLookupMap = new StandaloneLookupMap();

	/**
	 * Maps the lookup codes written in the file to their parsed dictionary entries, so later
	 * blockettes can resolve those codes while being parsed.
	 */
	protected SeedLookupMap parseLookupMap = new StandaloneLookupMap();

	public RandomAccessFile openSeedVolume(String fname)
	{
		RandomAccessFile file_in = null;
		String vol_id = "000001V"; // Volume id flag.
		try
		{
			file_in = new RandomAccessFile(fname, "r");
			// Twenty-one bytes reach the two-character record-length exponent at bytes 19 and 20
			// of the first record.
			byte[] lcl_buffer = new byte[21];
			// A short read, such as from a file under 21 bytes, is reported as an IOException and
			// ends with a null return.
			int num_bytes_read = file_in.read(lcl_buffer, 0, 21);
			String wrkstr = null;
			if (num_bytes_read != 21)
				throw new IOException("cannot read volume ID from input file '" + fname + "'");

			// The first seven bytes must match vol_id exactly.
			wrkstr = new String(lcl_buffer, 0, 7);
			if (wrkstr.compareTo(vol_id) != 0)
			{
				throw new IOException("first 7 bytes from input file '" + fname + "' don't "
						+ "look like a volume ID");
			}
			// Logical record length is stored as a power of two exponent
			int recLenExp = new Integer(new String(lcl_buffer, 19, 2).trim()).intValue();
			// Only exponents 8 to 16 are accepted; a non-numeric field makes the Integer
			// constructor throw NumberFormatException, which the IOException handler below does
			// not catch.
			if (recLenExp < 8 || recLenExp > 16)
			{
				throw new IOException("invalid logical record length exponent " + recLenExp
						+ " in input file '" + fname + "'");
			}
			// For example, an exponent of 12 gives 1 << 12 = 4096 bytes per logical record.
			logicalRecLen = 1 << recLenExp;
			buffer = new byte[logicalRecLen];
			// Rewinds so the first readLogicalRecord call reads the volume header record from its
			// start.
			file_in.seek(0);
			return (file_in);
		}
		catch (IOException e)
		{
			// Errors are only printed; callers detect failure by the null return.
			System.out.println("SeedBlocketteReader: " + e.getMessage());
			return (null);
		}
	}

	/**
	 * Loads one logical record into buffer, puts offset just past its 8-byte header and returns
	 * the record type character at byte 6.
	 */
	public char readLogicalRecord(RandomAccessFile file_in)
	{
		try
		{
			// Filling with spaces first means a short read at end of file leaves blanks, which
			// getSeedBlkt treats as an empty length field.
			for (int i = 0; i < buffer.length; i++)
				buffer[i] = 32;
			// The byte count read is not checked; any missing tail stays as the spaces written
			// above.
			file_in.read(buffer, 0, logicalRecLen);
		}
		catch (IOException e)
		{
			System.out.println("SeedBlocketteReader(): " + e.getMessage());
		}

		offset = 8;

		return ((char) buffer[6]);
	}

	// return a string with the next seed blockette
	public String getSeedBlkt(RandomAccessFile file_in)
	{
		// Stays 0 unless a record is loaded during this call, so the type checks below only act on
		// freshly loaded records.
		char header_type = 0;
		try
		{
			// End of data is reached when the file is exhausted and the current record has no room
			// left; fewer than 7 bytes cannot hold a blockette's type and length prefix.
			if ((file_in.getFilePointer() >= file_in.length())
					&& ((offset == 0) || (offset > logicalRecLen - 7)))
				return (new String());
		}
		catch (IOException e)
		{
			System.out.println("SeedBlocketteReader.get_blk(): " + e.getMessage());
			return (new String());
		}

		// For example, with 4096-byte records an offset of 4090 exceeds 4089, so the next record
		// is loaded.
		if ((offset == 0) || (offset > logicalRecLen - 7))
		{
			header_type = readLogicalRecord(file_in);
		}

		// Records of type D, Q or R end the header scan with an empty string.
		if ((header_type == 'D') || (header_type == 'Q') || (header_type == 'R'))
		{
			return (new String());
		}

		// The length field is the four characters after the three-digit blockette type; blanks
		// here mean the rest of the record is padding.
		String blk_length = new String(buffer, offset + 3, 4).trim();

		if (!(blk_length.length() > 0))
		{
			// On a blank length the next record is loaded and the field is read once more from its
			// first blockette.
			header_type = readLogicalRecord(file_in);
			blk_length = new String(buffer, offset + 3, 4).trim();
		}

		if ((header_type == 'D') || (header_type == 'Q') || (header_type == 'R'))
		{
			return (new String());
		}

		// A second blank length also ends the scan.
		if (!(blk_length.length() > 0))
		{
			return (new String());
		}

		// A length field holding non-digits throws NumberFormatException from this constructor.
		Integer len = new Integer(blk_length.trim());

		// A blockette always holds at least its 3-digit type and 4-digit length
		if (len.intValue() < 7)
		{
			return (new String());
		}

		// If this blockette is longer than the current logical record length
		// we have split a blockette over mulitple logical records and we
		// must do some swing dance piecing it back together.
		if (len.intValue() + offset >= logicalRecLen)
		{
			// Copies byte by byte; when the record ends with bytes still owed, the next record is
			// loaded and copying resumes at offset 8. Example: 4096-byte records, offset 4000,
			// length 200 take 96 bytes from bytes 4000 to 4095, then 104 bytes from bytes 8 to 111
			// of the next record, leaving offset at 112.
			char[] now_blockette = new char[len.intValue()];

			int i = offset;
			for (int ptr = 0; ptr < len.intValue(); ptr++)
			{
				now_blockette[ptr] = (char) buffer[i++];
				// The ptr + 1 guard stops a new record from being read after the final byte, so a
				// blockette ending exactly at the record end leaves offset equal to logicalRecLen
				// and the next call loads the record instead.
				if (i >= logicalRecLen && ptr + 1 < len.intValue())
				{
					readLogicalRecord(file_in);
					i = offset;
				}
			}
			offset = i;
			return (new String(now_blockette));
		}

		// The blockette fits inside the current record, so it is sliced directly and offset moves
		// past it.
		String block = new String(buffer, offset, len.intValue());
		offset += len.intValue();
		return (block);
	}

	/**
	 * Retrieve the next blockette from the open seed volume specified by
	 * file_in.
	 * 
	 * @param file_in
	 *            File descriptor of open seed volume file.
	 * 
	 * @return a SeedBlockette object containing the next seed blockette or null
	 *         if no next seed blockette available.
	 */
	public SeedBlockette nextBlockette(RandomAccessFile file_in)
	{
		SeedBlockette seedBlkt = null;

		// Cleared each call, so hasMoreHeaderBlockettes reflects only the most recent read.
		endSeedHead = false;

		String blktStr = getSeedBlkt(file_in);

		// An empty string is the signal from getSeedBlkt that the header blockettes are finished.
		if (blktStr == null || blktStr.length() == 0)
		{
			endSeedHead = true;
			return null;
		}

		int lookup;
		int mapType;

		switch (SeedBlockette.getType(blktStr))
		{
		case 10:
			seedBlkt = new Blockette10(blktStr, volumeLookupMap);
			break;

		case 11:
			seedBlkt = new Blockette11(blktStr, volumeLookupMap);
			break;

		case 12:
			seedBlkt = new Blockette12(blktStr, volumeLookupMap);
			break;

		case 30:
			// Seed data format dictionary

			seedBlkt = new Blockette30(blktStr, this.parseLookupMap);

			// Lookup the data type name
			Blockette30 compareBlkt = new Blockette30();
			// Builds a fresh copy from the parsed blockette's compare string, so lookups work on
			// value rather than on the parsed object.
			compareBlkt.compStringToObj(seedBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_DATAFORMAT_LOOKUP;
			// Records the format code as written in the file, so blockette 52 can resolve its data
			// format through parseLookupMap.
			this.parseLookupMap.setLookup(mapType, seedBlkt.get("Data format ID"),
					compareBlkt);
			// getLookup returns the index of an equal stored value, or stores the value at the
			// lowest free index from 1; with indices 1 and 3 taken, a new value gets 2. Equality
			// rests on the blockette's equals.
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt);
			// The file's code is replaced by the volume-wide index, and the blockette then
			// switches to volumeLookupMap.
			seedBlkt.put("Data format ID", new Integer(lookup));

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		case 31:
			// Comment dictionary

			seedBlkt = new Blockette31(blktStr, this.parseLookupMap);

			// Lookup the comment text
			Blockette31 compareBlkt31 = new Blockette31();
			compareBlkt31.compStringToObj(seedBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_COMMENT_LOOKUP;
			// Same translation as blockette 30, for comment codes.
			this.parseLookupMap.setLookup(mapType, seedBlkt.get("Comment lookup"),
					compareBlkt31);
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt31);
			seedBlkt.put("Comment lookup", new Integer(lookup));

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		case 32:
			// Cited source dictionary

			seedBlkt = new Blockette32(blktStr, this.parseLookupMap);

			// Lookup the cited source
			Blockette32 compareBlkt32 = new Blockette32();
			compareBlkt32.compStringToObj(seedBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_CITEDSOURCE_LOOKUP;
			// Unlike blockettes 30 and 31, the parsed blockette itself, not the compare copy, is
			// stored under the file's code.
			this.parseLookupMap.setLookup(mapType,
					seedBlkt.get("Source lookup code"), seedBlkt);
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt32);
			seedBlkt.put("Source lookup code", new Integer(lookup));

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		case 33:
			// Abbreviation lookup Blockette.

			seedBlkt = new Blockette33(blktStr, this.parseLookupMap);

			Blockette33 compareBlkt33 = new Blockette33();
			compareBlkt33.compStringToObj(seedBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_GENERIC_LOOKUP;
			// Abbreviation codes stored here are what blockettes 50 and 52 resolve while being
			// parsed.
			this.parseLookupMap.setLookup(mapType,
					seedBlkt.get("Abbrev lookup code"), seedBlkt);
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt33);
			seedBlkt.put("Abbrev lookup code", new Integer(lookup));

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		case 34:
			// Units abbreviation lookup Blockette.

			seedBlkt = new Blockette34(blktStr, this.parseLookupMap);

			Blockette34 compareBlkt34 = new Blockette34();
			compareBlkt34.compStringToObj(seedBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_UNITS_LOOKUP;
			// Unit codes stored here are what the response and channel blockettes resolve while
			// being parsed.
			this.parseLookupMap.setLookup(mapType,
					seedBlkt.get("Units lookup code"), seedBlkt);
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
			seedBlkt.put("Units lookup code", new Integer(lookup));

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		case 50:
			// Station identifier Blockette.

			seedBlkt = new Blockette50(blktStr, this.parseLookupMap);

			// Refer to blockette 33 to get the name.

			SeedBlockette tmpBlkt = (SeedBlockette) seedBlkt.get("Network name");

			// Lookup the network abbreviation
			compareBlkt33 = new Blockette33();
			// The network name is held as an embedded abbreviation blockette; its code is
			// renumbered against volumeLookupMap but nothing new is added to parseLookupMap.
			compareBlkt33.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_GENERIC_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt33);
			tmpBlkt.put("Abbrev lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		case 51:
			// Station comment Blockette.

			seedBlkt = new Blockette51(blktStr, this.parseLookupMap);
			// Station comments are left tied to parseLookupMap, with no renumbering.
			break;

		case 52:
			// Channel orientation information.

			seedBlkt = new Blockette52(blktStr, this.parseLookupMap);

			// Each referenced dictionary entry below (instrument, units, data format) is
			// renumbered the same way as in case 50.
			tmpBlkt = (SeedBlockette) seedBlkt.get("Instrument");
			compareBlkt33 = new Blockette33();
			compareBlkt33.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_GENERIC_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt33);
			tmpBlkt.put("Abbrev lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			tmpBlkt = (SeedBlockette) seedBlkt.get("Signal response units");
			compareBlkt34 = new Blockette34();
			compareBlkt34.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_UNITS_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
			tmpBlkt.put("Units lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			// UNITS are not mandatory in 52, set a default value if not
			// specified
			tmpBlkt = (SeedBlockette) seedBlkt.get("Calibration input units");
			// A channel without calibration input units gives a null tmpBlkt, and the resulting
			// NullPointerException is caught below.
			compareBlkt34 = new Blockette34();
			try
			{
				compareBlkt34.compStringToObj(tmpBlkt.objToCompString(),
						this.parseLookupMap);
				mapType = SeedBlockette.SEED_UNITS_LOOKUP;
				lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
				tmpBlkt.put("Units lookup code", new Integer(lookup));
				tmpBlkt.setLookupMap(this.volumeLookupMap);
			}
			catch (NullPointerException npe)
			{
				// No units specified - put default
				tmpBlkt = new Blockette34();
				// A substitute units entry is built from fixed text and indexed like any other
				// unit, so every channel ends up with this field set.
				tmpBlkt.compStringToObj("NO_UNITS - No units specified",
						this.parseLookupMap);
				compareBlkt34.compStringToObj(tmpBlkt.objToCompString(),
						this.parseLookupMap);
				mapType = SeedBlockette.SEED_UNITS_LOOKUP;
				lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
				tmpBlkt.put("Units lookup code", new Integer(lookup));
				tmpBlkt.setLookupMap(this.volumeLookupMap);
				// Replaces the missing entry so later readers of the blockette find a units
				// object.
				seedBlkt.put("Calibration input units", tmpBlkt);

			}

			// Resolves the data format against the entries stored by case 30, which must precede
			// this blockette in the file.
			tmpBlkt = (SeedBlockette) seedBlkt.get("Data format");
			compareBlkt = new Blockette30();
			compareBlkt.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_DATAFORMAT_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt);
			tmpBlkt.put("Data format ID", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		case 53:
			// Response (poles and zeros) blockette

			seedBlkt = new Blockette53(blktStr, this.parseLookupMap);

			// Response blockettes 53, 54, 55, 59 and 61 each renumber both their input and output
			// units against the blockette 34 dictionary.
			tmpBlkt = (SeedBlockette) seedBlkt.get("Response input units");
			compareBlkt34 = new Blockette34();
			compareBlkt34.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_UNITS_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
			tmpBlkt.put("Units lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			tmpBlkt = (SeedBlockette) seedBlkt.get("Response output units");
			compareBlkt34 = new Blockette34();
			compareBlkt34.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_UNITS_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
			tmpBlkt.put("Units lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		case 54:
			// Response (coefficients) blockette

			seedBlkt = new Blockette54(blktStr, this.parseLookupMap);

			tmpBlkt = (SeedBlockette) seedBlkt.get("Response input units");
			compareBlkt34 = new Blockette34();
			compareBlkt34.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_UNITS_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
			tmpBlkt.put("Units lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			tmpBlkt = (SeedBlockette) seedBlkt.get("Response output units");
			compareBlkt34 = new Blockette34();
			compareBlkt34.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_UNITS_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
			tmpBlkt.put("Units lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		case 55:
			// Response (list) blockette

			seedBlkt = new Blockette55(blktStr, this.parseLookupMap);

			tmpBlkt = (SeedBlockette) seedBlkt.get("Response input units");
			compareBlkt34 = new Blockette34();
			compareBlkt34.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_UNITS_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
			tmpBlkt.put("Units lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			tmpBlkt = (SeedBlockette) seedBlkt.get("Response output units");
			compareBlkt34 = new Blockette34();
			compareBlkt34.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_UNITS_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
			tmpBlkt.put("Units lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		// Blockettes 57, 58, 70, 73 and 74 are parsed straight against volumeLookupMap, with no
		// code translation here.
		case 57:
			// Decimation Blockette.

			seedBlkt = new Blockette57(blktStr, this.volumeLookupMap);
			break;

		case 58:
			// Channel sensitivity/gain

			seedBlkt = new Blockette58(blktStr, this.volumeLookupMap);
			break;

		case 59:
			// Channel comment components

			seedBlkt = new Blockette59(blktStr, this.parseLookupMap);

			tmpBlkt = (SeedBlockette) seedBlkt.get("Response input units");
			compareBlkt34 = new Blockette34();
			compareBlkt34.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_UNITS_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
			tmpBlkt.put("Units lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			tmpBlkt = (SeedBlockette) seedBlkt.get("Response output units");
			compareBlkt34 = new Blockette34();
			compareBlkt34.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_UNITS_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
			tmpBlkt.put("Units lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		case 61:
			// Response (FIR) blockette

			seedBlkt = new Blockette61(blktStr, this.parseLookupMap);

			tmpBlkt = (SeedBlockette) seedBlkt.get("Response input units");
			compareBlkt34 = new Blockette34();
			compareBlkt34.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_UNITS_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
			tmpBlkt.put("Units lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			tmpBlkt = (SeedBlockette) seedBlkt.get("Response output units");
			compareBlkt34 = new Blockette34();
			compareBlkt34.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_UNITS_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt34);
			tmpBlkt.put("Units lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		case 70:
			// Event (phase) blockette.

			seedBlkt = new Blockette70(blktStr, this.volumeLookupMap);
			break;

		case 71:
			// Event (hypocenter) blockette.

			seedBlkt = new Blockette71(blktStr, this.parseLookupMap);

			// Event blockettes 71 and 72 renumber their cited source against the blockette 32
			// dictionary.
			tmpBlkt = (SeedBlockette) seedBlkt.get("Hypocenter source");
			compareBlkt32 = new Blockette32();
			compareBlkt32.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_CITEDSOURCE_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt32);
			tmpBlkt.put("Source lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		case 72:
			// Event magnitude blockette.

			seedBlkt = new Blockette72(blktStr, this.parseLookupMap);

			tmpBlkt = (SeedBlockette) seedBlkt.get("Source");
			compareBlkt32 = new Blockette32();
			compareBlkt32.compStringToObj(tmpBlkt.objToCompString(), this.parseLookupMap);
			mapType = SeedBlockette.SEED_CITEDSOURCE_LOOKUP;
			lookup = this.volumeLookupMap.getLookup(mapType, compareBlkt32);
			tmpBlkt.put("Source lookup code", new Integer(lookup));

			tmpBlkt.setLookupMap(this.volumeLookupMap);

			seedBlkt.setLookupMap(this.volumeLookupMap);

			break;

		case 73:
			// Beam blockette.

			seedBlkt = new Blockette73(blktStr, this.volumeLookupMap);
			break;

		case 74:
			// Channel history blockette.

			seedBlkt = new Blockette74(blktStr, this.volumeLookupMap);
			break;

		default:
			// Unknown types are printed and yield null without setting endSeedHead, so a read loop
			// keeps going past them.
			System.out.println(blktStr);
			return null;
		}

		return seedBlkt;
	}

	// writing blockettes is not supported
	public boolean putSeedBlkt(RandomAccessFile file_out, String buffer)
	{
		// Always returns false; nothing is written.
		return false;
	}

	public void closeSeedVolume(RandomAccessFile file_in)
	{
		// A null handle, as returned by a failed openSeedVolume, is accepted and ignored.
		if (file_in == null)
			return;

		try
		{
			file_in.close();
		}
		catch (IOException e)
		{
			// Failures on close are discarded.
			;
		}

		return;
	}

	public String getPodBlkt(RandomAccessFile file_in)
	{
		return null;
	}

	public boolean putPodBlkt(String buffer)
	{
		return false;
	}

	/**
	 * Finds out whether this volume still has more header blockettes.
	 * 
	 * @return true if more header blockettes, false otherwize.
	 */
	public boolean hasMoreHeaderBlockettes()
	{

		// True until a nextBlockette call finds no further header blockette.
		return !endSeedHead;
	}

	/**
	 * Test SeedVolume class
	 */
	public static void main(String[] args)
	{

		SeedVolume sv = new SeedVolume();
		if (args.length != 1)
		{
			System.err.println("Usage:  java SeedVolume <volName>");
			System.exit(1);
		}

		RandomAccessFile file_in;

		/* Open Seed volume */
		if ((file_in = sv.openSeedVolume(args[0])) == null)
		{
			System.out.println("File " + args[0] + " is not a seed volume\nExiting.. .");
			// file_in is null here, so this call returns at once.
			sv.closeSeedVolume(file_in);
			System.exit(-1);
		}

		SeedBlockette blk = null;
		/* Read and print all header blockettes */
		do
		{
			// A null result from an unknown type is skipped and the loop goes on; it stops only
			// once endSeedHead is set.
			blk = sv.nextBlockette(file_in);
			if (blk != null)
				blk.echoResp();
		} while (sv.hasMoreHeaderBlockettes());
		/* Close Seed volume */
		sv.closeSeedVolume(file_in);
		System.exit(0);
	} // end of main()

} // end of class SeedVolume

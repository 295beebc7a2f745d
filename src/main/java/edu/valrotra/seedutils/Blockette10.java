/*
 * Keeps the fields of a SEED type 10 volume identifier blockette in the inherited parameter map
 * and converts them to and from the blockette's text layout. setupBlockette registers each field's
 * number, output format and input type code. fromString reads a string into the map by fixed
 * widths and '~' delimiters. toString(boolean, boolean) writes the same layout back, after a
 * 3-digit type and a 4-digit total length. compStringToObj and objToCompString go through those
 * two methods, and main parses sample data and checks that it round-trips.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedReader;
import java.util.Date;

/**
 * SEED blockette type 10 (volume identifier).
 */
public class Blockette10 extends SeedBlockette {
	private static final long serialVersionUID=1L;

	/**
	 * Default constructor for class.
	 */
	public Blockette10() {
	}

	/**
	 * Constructor for class.
	 */
	public Blockette10(String blktInfo, SeedLookupMap lm) {
		super(blktInfo, lm);
	}

	/**
	 * Constructor for class.
	 */
	public Blockette10(BufferedReader rd, int blktType) throws
			ParseStageException {
		super(rd, blktType);
	}

	public Blockette10(BufferedReader rd, SeedLookupMap lm, int blktType) throws
			ParseStageException {
		super(rd, lm, blktType);
	}

	/**
	 * Returns the blockette as a correctly formatted String.
	 */
	public String toString(boolean paramFlag, boolean listParamFlag) {
		// Stays empty when paramFlag is false, so no text is produced without that flag.
		String returnVal = "";
		String blktStr = "";

		if (paramFlag) {
			Format fmt2_2d = new Format("%2.2d");
			Format fmt3_3d = new Format("%3.3d");
			Format fmt4_4d = new Format("%4.4d");
			// Pads the version to four characters, so 2.4 becomes "02.4", matching the 4-character
			// slice fromString reads.
			Format fmt4_1f = new Format("%04.1f");
			// Each variable-length field is followed by '~', which fromString uses to find where
			// the field ends.
			Format fmtvar_str = new Format("%s~");
			blktStr += fmt4_1f.format(((Double)get("Format version"))
					.doubleValue());
			blktStr += fmt2_2d.format(((Integer)get("Logical record length"))
					.intValue());
			blktStr += fmtvar_str.format(((TimeStamp)get("Beginning time"))
					.toSeedString());
			blktStr += fmtvar_str.format(((TimeStamp)get("End time"))
					.toSeedString());
			blktStr += fmtvar_str.format(((TimeStamp)get("Volume time"))
					.toSeedString());
			blktStr += fmtvar_str.format((String)get("Originating organization"));
			blktStr += fmtvar_str.format((String)get("Label"));
			returnVal +=fmt3_3d.format(getType());
			// The 7 covers the 3 type digits and 4 length digits, so the length counts the whole
			// blockette; a 50-character body gives "0057".
			returnVal +=fmt4_4d.format(blktStr.length()+7);
			returnVal +=blktStr;
		}
		return returnVal;
	}

	/**
	 * Create a blockette from a string
	 */
	public boolean fromString(String blktInfo) {
		try {
			int sIdx = 0;
			int eIdx = sIdx + 3;

			int stageSeqNo = -1;
			int prevStageSeqNo = -1;

			setType(new Integer(blktInfo.substring(sIdx, eIdx).trim()));
			sIdx += 3;

			// skip the blockette length field
			eIdx = sIdx += 4;
			eIdx = sIdx + 4;
			put("Format version",
				new Double(blktInfo.substring(sIdx, eIdx).trim()));
			sIdx += 4;
			eIdx = sIdx + 2;
			put("Logical record length",
				new Integer(blktInfo.substring(sIdx, eIdx).trim()));

			sIdx += 2;
			// indexOf runs on the tail, so adding sIdx turns it into the absolute position of the
			// next '~'.
			eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
			put("Beginning time",
				TimeStamp.buildTimestamp(blktInfo.substring(sIdx, eIdx).trim()));

			sIdx = eIdx + 1;
			eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
			// Two adjacent tildes give an empty end time, which is stored as the MAXEPOCHSTR
			// timestamp.
			if (sIdx != eIdx) {
				put("End time",
					TimeStamp.buildTimestamp(blktInfo.substring(sIdx, eIdx).trim()));
			}
			else {
				put("End time",
					TimeStamp.buildTimestamp(MAXEPOCHSTR));
			}

			sIdx = eIdx + 1;
			eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
			put("Volume time",
				TimeStamp.buildTimestamp(blktInfo.substring(sIdx, eIdx).trim()));

			sIdx = eIdx + 1;
			eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
			put("Originating organization", blktInfo.substring(sIdx, eIdx).trim());

			sIdx = eIdx + 1;
			eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
			put("Label", blktInfo.substring(sIdx, eIdx).trim());

			return true;
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sets up the static attributes for the class.
	 */
	void setupBlockette() {
		// Keys are the SEED field numbers. The input codes line up with what fromString stores: 2
		// for the double, 1 for the integer, 3 for timestamps and 0 for strings.
		paramLookup.put("03", "Format version");
		paramOutputType.put("Format version", "%.1f");
		paramInputType.put("Format version", new Integer(2));
		respFieldNames.add("Format version");

		paramLookup.put("04", "Logical record length");
		paramOutputType.put("Logical record length", "%d");
		paramInputType.put("Logical record length", new Integer(1));
		respFieldNames.add("Logical record length");

		paramLookup.put("05", "Beginning time");
		paramOutputType.put("Beginning time", "%s");
		paramInputType.put("Beginning time", new Integer(3));
		respFieldNames.add("Beginning time");

		paramLookup.put("06", "End time");
		paramOutputType.put("End time", "%s");
		paramInputType.put("End time", new Integer(3));
		respFieldNames.add("End time");

		paramLookup.put("07", "Volume time");
		paramOutputType.put("Volume time", "%s");
		paramInputType.put("Volume time", new Integer(3));
		respFieldNames.add("Volume time");

		paramLookup.put("08", "Originating organization");
		paramOutputType.put("Originating organization", "%s");
		paramInputType.put("Originating organization", new Integer(0));
		respFieldNames.add("Originating organization");

		paramLookup.put("09", "Label");
		paramOutputType.put("Label", "%s");
		paramInputType.put("Label", new Integer(0));
		respFieldNames.add("Label");
	}

	/**
	 * Gives the same text as toString(), so compStringToObj can read it back.
	 */
	public String objToCompString() {
		return toString();
	}

	public void compStringToObj(String abbrev, SeedLookupMap lm) {
		// The lookup map is set before parsing, so fromString runs with this map in place.
		setLookupMap(lm);
		fromString(abbrev);
	}

	/**
	 * Main function for debugging purposes.
	 */
	public static void main(String[] args) {
		String test_b010 = TestData.test_b010a;
		StandaloneLookupMap lm = new StandaloneLookupMap();
		Blockette10 test_val = new Blockette10(test_b010, lm);

		System.out.println("-------- test #1 --------");
		System.out.println(test_val);
		System.out.println(test_b010.length());
		// Prints true only when the rebuilt text equals the sample exactly, field padding
		// included.
		System.out.println(test_val.toString().compareTo(test_b010) == 0);

		System.out.println("-------- test #2 --------");
		test_val.echoResp();
		// The two dates enclose only the getElfHash call, so the elapsed time does not cover
		// getParamElfHash.
		Date dateStart = new Date();
		System.out.println("       Blockette Hashes to value of: " +
						   test_val.getElfHash());
		Date dateEnd = new Date();
		System.out.println("  Blockette Info Hashes to value of: " +
						   test_val.getParamElfHash());
		long elapsed_time = dateEnd.getTime() - dateStart.getTime();
		System.out.println("hashed " + test_val.toString().length() +
						   " characters in " + elapsed_time + " milliseconds");
	}
}

/*
 * Keeps a SEED type 11 station index blockette: a station count plus a list of [station code,
 * integer] pairs, held in the inherited parameter map. setupBlockette registers the count and the
 * "04-05" list field and puts an empty list under it. fromString fills the count and the pairs
 * from fixed-width text, and toString(boolean, boolean) writes them back after a 3-digit type and
 * a 4-digit length. The reader constructors run checkNumParams after the superclass reads, so a
 * count that disagrees with the list size raises ParseStageException.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * SEED blockette type 11 (volume station header index).
 */
public class Blockette11 extends SeedBlockette {
	private static final long serialVersionUID=1L;

	/**
	 * Default constructor for class.
	 */
	public Blockette11() {
	}

	/**
	 * Constructor for class.
	 */
	public Blockette11(String blktInfo, SeedLookupMap lm) {
		super(blktInfo, lm);
	}

	/**
	 * Constructor for class.
	 */
	public Blockette11(BufferedReader rd, int blktType) throws
			ParseStageException {
		super(rd, blktType);
		// Runs only after super has filled the map, since it reads both the count and the list.
		checkNumParams();
	}

	public Blockette11(BufferedReader rd, SeedLookupMap lm, int blktType) throws
			ParseStageException {
		super(rd, lm, blktType);
		checkNumParams();
	}

	/**
	 * Checks that the number of station index values matches
	 * the number of stations; throws if it does not.
	 */
	void checkNumParams() throws ParseStageException {
		// The cast assumes the list entry exists and holds an ArrayList, as setupBlockette and
		// fromString leave it.
		ArrayList tmpList = (ArrayList)get("Station index values");
		if(((Integer)get("Number of stations")).intValue() !=
				tmpList.size()) {
			throw new ParseStageException("'Number of stations' found (" +
					tmpList.size() + " != 'Number of stations' in blockette (" +
					((Integer)get("Number of stations")).intValue() + ")");
		}

	}

	/**
	 * Returns the blockette as a correctly formatted String.
	 */
	public String toString(boolean paramFlag, boolean listParamFlag) {
		String returnVal = "";
		String blktStr = "";

		if (paramFlag) {
			Format fmt3_3d = new Format("%3.3d");
			Format fmt4_4d = new Format("%4.4d");
			Format fmt6_6d = new Format("%6.6d");
			Format fmt5s = new Format("%-5s");
			ArrayList tmpList;
			int numSta;

			numSta = ((Integer)get("Number of stations")).intValue();
			blktStr += fmt3_3d.format(numSta);
			tmpList = (ArrayList)get("Station index values");
			// Loops by the stored count, not by the list size, so the list must hold at least
			// numSta pairs.
			for (int i = 0; i < numSta; i++) {
				ArrayList valList = (ArrayList)tmpList.get(i);
				blktStr += fmt5s.format((String)valList.get(0));
				// Each station takes 11 characters: the code left-justified in 5 and the number
				// zero-padded to 6.
				blktStr += fmt6_6d.format( ((Integer)valList.get(1)).intValue());
			}

			returnVal += fmt3_3d.format(getType());
			// With 2 stations the body is 3 + 2*11 = 25 characters, so the header reads "0110032".
			returnVal += fmt4_4d.format(blktStr.length() + 7);
			returnVal += blktStr;
			return returnVal;
		}
		return returnVal;
	}

	public boolean fromString(String blktInfo) {
		try {
			int numSta;
			ArrayList tmpList = null;
			int sIdx = 0;
			int eIdx = sIdx + 3;

			int stageSeqNo = -1;
			int prevStageSeqNo = -1;

			setType(new Integer(blktInfo.substring(sIdx, eIdx).trim()));
			sIdx += 3;

			// skip the blockette length field
			eIdx = sIdx += 4;
			eIdx = sIdx + 3;
			Integer intVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
			numSta = intVal.intValue();
			put("Number of stations", intVal);

			// The list is cleared only for a positive count, so a zero count leaves earlier pairs
			// in place and the loop below does not run.
			if (numSta > 0) {
				tmpList = (ArrayList)get("Station index values");
				tmpList.clear();
				sIdx += 3;
				eIdx = sIdx + 5;
			}

			for (int i = 0; i < numSta; i++) {
				ArrayList valList = new ArrayList();
				// The 5-character code is trimmed before storing, so padding from toString does
				// not survive the round trip.
				valList.add(blktInfo.substring(sIdx, eIdx).trim());
				sIdx += 5;
				eIdx = sIdx + 6;
				valList.add(new Integer(blktInfo.substring(sIdx, eIdx).trim()));
				sIdx += 6;
				eIdx = sIdx + 5;

				tmpList.add(valList);
			}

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
		paramLookup.put("03", "Number of stations");
		paramOutputType.put("Number of stations", "%d");
		paramInputType.put("Number of stations", new Integer(1));
		respFieldNames.add("Number of stations");

		// One list key stands for the repeated fields 04 and 05, which are stored as an inner pair
		// per station.
		listParamLookup.put("04-05", "Station index values");
		ArrayList tmpList = new ArrayList();
		tmpList.add(new Integer(0));
		tmpList.add(new Integer(1));
		listParamInputTypes.put("Station index values", tmpList);
		tmpList = new ArrayList();
		tmpList.add("%-5s");
		tmpList.add("%6d");
		listParamOutputTypes.put("Station index values", tmpList);
		// The empty list is stored up front, so fromString and checkNumParams can call get on it
		// before any station is added.
		put("Station index values", new ArrayList());
		respFieldNames.add("Station index values");
	}

	public String objToCompString() {
		// Returns toString(), which compStringToObj can parse back through fromString.
		return toString();
	}

	public void compStringToObj(String abbrev, SeedLookupMap lm) {
		setLookupMap(lm);
		fromString(abbrev);
	}

	/**
	 * Main function for debugging purposes.
	 */
	public static void main(String[] args) {
		String test_b011 = TestData.test_b011a;
		StandaloneLookupMap lm = new StandaloneLookupMap();
		Blockette11 test_val = new Blockette11(test_b011, lm);

		System.out.println("-------- test #1 --------");
		System.out.println(test_val);
		System.out.println(test_b011.length());
		// Prints true only when the rebuilt text matches the sample character for character.
		System.out.println(test_val.toString().compareTo(test_b011) == 0);

		System.out.println("-------- test #2 --------");
		test_val.echoResp();
		// As in the other blockettes, the timing encloses only the getElfHash call.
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

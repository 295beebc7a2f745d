/*
 * Holds a poles and zeros response stage: transfer type letter, stage number, input and output
 * units, A0 factor, normalization frequency, and lists of zeros and poles. Each list entry is four
 * Doubles (real, imaginary and their two errors). The reader constructors follow the superclass
 * read with cutTransferType and checkNumParams, which work on the fields already stored.
 * fromString and toString share one fixed layout of 12-character numbers and 3-digit counts and
 * unit codes. Unit codes are translated through lookupMap into stored unit values and back.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;

import java.io.BufferedReader;
import java.util.ArrayList;

/**
    The concrete BLOCKETTE 53 class (response poles and zeros).
*/

public class Blockette53 extends SeedResponseBlockette {
	private static final long serialVersionUID = 1L;

	public Blockette53()
		{ super(); }

	public Blockette53(String blktInfo, SeedLookupMap lm)
		{ super(blktInfo, lm); }

	public Blockette53(BufferedReader rd, int blktType) throws ParseStageException
		{
			super(rd, blktType);
			// The type is cut to its letter before the counts are checked; both steps read fields
			// the superclass constructor has stored.
			cutTransferType();
			checkNumParams();
		}

	public Blockette53(BufferedReader rd, SeedLookupMap lm, int blktType) throws ParseStageException
		{
			super(rd, lm, blktType);
			cutTransferType();
			checkNumParams();
		}

	/** RESP gives "A [Laplace Transform (Rad/sec)]"; the blockette keeps the code letter. */
	void cutTransferType() throws ParseStageException {
		String tfType;
		// A missing or empty type is rejected; any longer text is cut to its first character.
		if((tfType = (String)get("Transfer function type")) == null || tfType.length() == 0)
			throw new ParseStageException("response type not found");
		put("Transfer function type", tfType.substring(0,1));
	}

	void checkNumParams() throws ParseStageException {
		// Each declared count must equal its list length, so "Number of zeros" 2 with three zero
		// entries is rejected.
		if(((Integer)get("Number of zeros")).intValue() != ((ArrayList)get("zeros")).size())
			throw new ParseStageException("'Number of zeros' in blockette (" + get("Number of zeros")
				+ ") != zeros found (" + ((ArrayList)get("zeros")).size() + ")");
		if(((Integer)get("Number of poles")).intValue() != ((ArrayList)get("poles")).size())
			throw new ParseStageException("'Number of poles' in blockette (" + get("Number of poles")
				+ ") != poles found (" + ((ArrayList)get("poles")).size() + ")");
	}

	public String toString(boolean paramFlag, boolean listParamFlag) {
		String blktStr = "";
		Format fmt2_2d = new Format("%2.2d");
		Format fmt3_3d = new Format("%3.3d");
		Format fmt4_4d = new Format("%4.4d");
		Format fmt12_5e = new Format("%12.5E");
		ArrayList zeros = (ArrayList)get("zeros");
		ArrayList poles = (ArrayList)get("poles");

		if (paramFlag) {
			// Written as stored, so it must be one character for fromString's one-character read
			// to line up.
			blktStr += (String) get("Transfer function type");
			blktStr += fmt2_2d.format(((Integer)get("Stage sequence number")).intValue());
			int mapType = SEED_UNITS_LOOKUP;	// units lookup type
			// Stored unit values are turned back into 3-digit codes through lookupMap, which must
			// be set.
			blktStr += fmt3_3d.format(lookupMap.getLookup(mapType, get("Response input units")));
			blktStr += fmt3_3d.format(lookupMap.getLookup(mapType, get("Response output units")));
			// %12.5E prints 12 characters, e.g. " 1.00000E+00", the width readComplex and
			// fromString read.
			blktStr += fmt12_5e.format(((Double)get("A0 normalization factor")).doubleValue());
			blktStr += fmt12_5e.format(((Double)get("Normalization frequency")).doubleValue());
			blktStr += fmt3_3d.format(zeros.size());
		}
		// Entries sit right after their count; with listParamFlag unset, the counts are written
		// without entries.
		if (listParamFlag) blktStr += complexList(zeros, fmt12_5e);
		if (paramFlag) blktStr += fmt3_3d.format(poles.size());
		if (listParamFlag) blktStr += complexList(poles, fmt12_5e);
		// With no zeros or poles the body is 39 characters and the length 0046; each zero or pole
		// adds 48.
		if (paramFlag)
			return fmt3_3d.format(getType()) + fmt4_4d.format(blktStr.length() + 7) + blktStr;
		return blktStr;
	}

	private static String complexList(ArrayList vals, Format fmt) {
		String s = "";
		for (int i = 0; i < vals.size(); i++) {
			ArrayList v = (ArrayList) vals.get(i);
			for (int k = 0; k < 4; k++)
				s += fmt.format(((Double) v.get(k)).doubleValue());
		}
		return s;
	}

	/** Reads n complex values (real, imaginary and their errors, 12 characters each) from sIdx. */
	private static ArrayList readComplex(String blktInfo, int sIdx, int n) {
		// sIdx is a local copy; the caller advances its own index by 48 per entry afterwards.
		ArrayList vals = new ArrayList();
		for (int i = 0; i < n; i++) {
			ArrayList v = new ArrayList();
			for (int k = 0; k < 4; k++, sIdx += 12)
				v.add(new Double(blktInfo.substring(sIdx, sIdx + 12).trim()));
			vals.add(v);
		}
		return vals;
	}

	public boolean fromString(String blktInfo) {
		try {
			int sIdx = 0;
			setType(new Integer(blktInfo.substring(sIdx, sIdx + 3).trim()));
			sIdx += 7;		// type and length
			put("Transfer function type", blktInfo.substring(sIdx, sIdx + 1).trim());
			sIdx += 1;
			put("Stage sequence number", new Integer(blktInfo.substring(sIdx, sIdx + 2).trim()));
			sIdx += 2;
			int mapType = SEED_UNITS_LOOKUP;	// unit fields hold lookup keys of type 8
			// The 3-digit codes are replaced by their lookupMap matches under the units lookup
			// type, so the map must be set before parsing.
			put("Response input units", lookupMap.getMatch(mapType, new Integer(blktInfo.substring(sIdx, sIdx + 3).trim())));
			sIdx += 3;
			put("Response output units", lookupMap.getMatch(mapType, new Integer(blktInfo.substring(sIdx, sIdx + 3).trim())));
			sIdx += 3;
			put("A0 normalization factor", new Double(blktInfo.substring(sIdx, sIdx + 12).trim()));
			sIdx += 12;
			put("Normalization frequency", new Double(blktInfo.substring(sIdx, sIdx + 12).trim()));
			sIdx += 12;
			Integer n = new Integer(blktInfo.substring(sIdx, sIdx + 3).trim());
			put("Number of zeros", n);
			sIdx += 3;
			put("zeros", readComplex(blktInfo, sIdx, n.intValue()));
			sIdx += 48 * n.intValue();
			n = new Integer(blktInfo.substring(sIdx, sIdx + 3).trim());
			put("Number of poles", n);
			sIdx += 3;
			put("poles", readComplex(blktInfo, sIdx, n.intValue()));
		} catch (NumberFormatException e) {
			// Fields read before the bad number stay stored.
			e.printStackTrace();
			return(false);
		}
		return(true);
	}

	void setupBlockette() {
		// Columns: field number, name, output format, and the input type code parsed into an
		// Integer.
		String[][] params = {
			{"03", "Transfer function type", "%s", "0"},
			{"04", "Stage sequence number", "%d", "1"},
			{"05", "Response input units", "%s", "8"},
			{"06", "Response output units", "%s", "8"},
			{"07", "A0 normalization factor", "%12.5E", "2"},
			{"08", "Normalization frequency", "%12.5E", "2"},
			{"09", "Number of zeros", "%d", "1"},
			{"14", "Number of poles", "%d", "1"}};
		for (int i = 0; i < params.length; i++) {
			paramLookup.put(params[i][0], params[i][1]);
			paramOutputType.put(params[i][1], params[i][2]);
			paramInputType.put(params[i][1], new Integer(params[i][3]));
			respFieldNames.add(params[i][1]);
		}
		String[][] lists = {{"10-13", "zeros"}, {"15-18", "poles"}};
		for (int i = 0; i < lists.length; i++) {
			listParamLookup.put(lists[i][0], lists[i][1]);
			ArrayList types = new ArrayList(), formats = new ArrayList();
			// Each zero or pole entry is four values of input type 2, printed as %12.5E.
			for (int k = 0; k < 4; k++) {
				types.add(new Integer(2));
				formats.add("%12.5E");
			}
			listParamInputTypes.put(lists[i][1], types);
			listParamOutputTypes.put(lists[i][1], formats);
			// Empty lists let toString run before any parse.
			put(lists[i][1], new ArrayList());
			respFieldNames.add(lists[i][1]);
		}
	}

	public String objToCompString() {
		return toString();
	}

	public void compStringToObj(String abbrev, SeedLookupMap lm) {
		// The map is set before parsing; fromString's result is dropped.
		setLookupMap(lm);
		fromString(abbrev);
	}
}

/*
 * Holds a volume time span index as a "Time spans" list of [begin TimeStamp, end TimeStamp,
 * Integer sequence number] triples and converts it to and from fixed-width SEED ASCII text.
 * fromString walks the text with a start and an end index, reading '~'-ended times and fixed-width
 * numbers. toString rebuilds the text and prefixes the type and a length that counts its own seven
 * characters. setupBlockette registers field 03 and list 04-06 with the inherited lookup tables.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedReader;
import java.util.ArrayList;

/**
    The concrete BLOCKETTE 12 class (volume time span index).
*/

public class Blockette12 extends SeedBlockette {
    private static final long serialVersionUID = 1L;

public Blockette12() { }

public Blockette12(String blktInfo, SeedLookupMap lm) {
	super(blktInfo, lm);
    }

public Blockette12(BufferedReader rd, int blktType) throws ParseStageException {
    	super(rd, blktType);
    }

public Blockette12(BufferedReader rd, SeedLookupMap lm, int blktType) throws ParseStageException {
    	super(rd,lm,blktType);
    }

    /**
     * paramFlag gives type, length and the 4-digit span count; listParamFlag each span as
     * begin~end~ and the 6-digit sequence number of its first record.
     */
    public String toString(boolean paramFlag, boolean listParamFlag) {
	String returnVal = "";
	String blktStr = "";

	Format fmt3_3d = new Format("%3.3d");
	Format fmt4_4d = new Format("%4.4d");
	Format fmt6_6d = new Format("%6.6d");
	Format fmtvar_str = new Format("%s~");

	ArrayList spans = (ArrayList) get("Time spans");
	// The count comes from the list size, not from the stored "Number of spans", so the written
	// text always agrees with the spans that follow.
	if (paramFlag) blktStr += fmt4_4d.format(spans.size());
	if (listParamFlag) {
		for (int i = 0; i < spans.size(); i++) {
			ArrayList span = (ArrayList) spans.get(i);
			blktStr += fmtvar_str.format(((TimeStamp) span.get(0)).toSeedString());
			blktStr += fmtvar_str.format(((TimeStamp) span.get(1)).toSeedString());
			blktStr += fmt6_6d.format(((Integer) span.get(2)).intValue());
		}
	}
	if (paramFlag) {
		returnVal  = fmt3_3d.format(getType());
		// The 7 covers the 3-digit type and 4-digit length themselves. One span whose times print
		// as 22 characters each gives a 56-character body and length 0063.
		returnVal += fmt4_4d.format(blktStr.length()+7);
	}
	return(returnVal + blktStr);
    }
    public boolean fromString(String blktInfo) {
	try {
		int sIdx=0;
		int eIdx=sIdx+3;
		// Only NumberFormatException becomes false; fields read before a bad number stay stored.
		setType(new Integer(blktInfo.substring(sIdx,eIdx).trim()));
		// skip the 4-digit blockette length
		sIdx+=7;
		eIdx=sIdx+4;
		int nspans = Integer.parseInt(blktInfo.substring(sIdx,eIdx).trim());
		put("Number of spans", new Integer(nspans));
		sIdx=eIdx;
		ArrayList spans = new ArrayList();
		for (int i = 0; i < nspans; i++) {
			ArrayList span = new ArrayList();
			for (int k = 0; k < 2; k++) {
				// indexOf runs on the remainder, so sIdx is added back to get the absolute
				// position of the closing '~'.
				eIdx=blktInfo.substring(sIdx).indexOf('~') + sIdx;
				span.add(TimeStamp.buildTimestamp(blktInfo.substring(sIdx,eIdx).trim()));
				sIdx=eIdx+1;
			}
			eIdx=sIdx+6;
			span.add(new Integer(blktInfo.substring(sIdx,eIdx).trim()));
			sIdx=eIdx;
			spans.add(span);
		}
		put("Time spans", spans);
		return(true);
	} catch (NumberFormatException e) {
		return (false);
	}
    }

    void setupBlockette() {
	paramLookup.put("03","Number of spans");
	paramOutputType.put("Number of spans", "%d");
	paramInputType.put("Number of spans", new Integer(1));
	respFieldNames.add("Number of spans");

	listParamLookup.put("04-06", "Time spans");
	ArrayList tmpList = new ArrayList();
	tmpList.add(new Integer(3));
	tmpList.add(new Integer(3));
	tmpList.add(new Integer(1));
	listParamInputTypes.put("Time spans", tmpList);
	tmpList = new ArrayList();
	tmpList.add("%s");
	tmpList.add("%s");
	tmpList.add("%6.6d");
	listParamOutputTypes.put("Time spans", tmpList);
	// Starts with an empty list so toString works before anything is parsed.
	put("Time spans", new ArrayList());
	respFieldNames.add("Time spans");
    }

    public String objToCompString() {
	return toString();
    }

    /**
     * The map is set before parsing; the boolean from fromString is not passed on.
     */
    public void compStringToObj(String abbrev, SeedLookupMap lm) {
	    setLookupMap(lm);
	    fromString(abbrev);
    }
}

/*
 * Holds a comment description dictionary entry: a 4-digit comment code, a one-character class
 * code, a '~'-ended description and a 3-digit units-of-comment-level count, converted to and from
 * SEED ASCII text. The compact form drops the first 11 characters (type, length and comment code).
 * compStringToObj puts a 0000 code back before parsing.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;

import java.io.BufferedReader;

/**
    The concrete BLOCKETTE 31 class (comment description dictionary).
*/

public class Blockette31 extends SeedBlockette {
    private static final long serialVersionUID = 1L;

public Blockette31() { }

public Blockette31(String blktInfo, SeedLookupMap lm) {
	super(blktInfo, lm);
    }

public Blockette31(BufferedReader rd, int blktType) throws ParseStageException {
    	super(rd, blktType);
    }

public Blockette31(BufferedReader rd, SeedLookupMap lm, int blktType) throws ParseStageException {
    	super(rd,lm,blktType);
    }

    /**
     * Returns "" unless paramFlag is set: 4-digit comment code, class code, description~ and
     * 3-digit units of comment level.
     */
    public String toString(boolean paramFlag, boolean listParamFlag) {
	String returnVal = "";
	String blktStr = "";

	Format fmt3_3d = new Format("%3.3d");
	Format fmt4_4d = new Format("%4.4d");
	Format fmt1s = new Format("%1s");
	Format fmtvar_str = new Format("%s~");

	// listParamFlag is not consulted; without paramFlag the result is empty.
	if (paramFlag) {
		blktStr += fmt4_4d.format(((Integer) get("Comment lookup")).intValue());
		blktStr += fmt1s.format((String) get("Comment class code"));
		blktStr += fmtvar_str.format((String) get("Description of comment"));
		blktStr += fmt3_3d.format(((Integer) get("Units of comment level")).intValue());

		returnVal  = fmt3_3d.format(getType());
		// Example: code 1, class "X", description "Test" and level 0 give the 13-character body
		// "0001XTest~000" and length 0020.
		returnVal += fmt4_4d.format(blktStr.length()+7);
		returnVal += blktStr;
	}

	return(returnVal);
    }
    public boolean fromString(String blktInfo) {
	try {
		int sIdx=0;
		int eIdx=sIdx+3;
		setType(new Integer(blktInfo.substring(sIdx,eIdx).trim()));
		// skip the 4-digit blockette length
		sIdx+=7;
		eIdx=sIdx+4;
		put("Comment lookup", new Integer(blktInfo.substring(sIdx,eIdx).trim()));
		sIdx=eIdx;
		eIdx=sIdx+1;
		// Exactly one character is taken and not trimmed, so a blank class code is kept as a
		// space.
		put("Comment class code", blktInfo.substring(sIdx,eIdx));
		sIdx=eIdx;
		eIdx=blktInfo.substring(sIdx).indexOf('~') + sIdx;
		put("Description of comment", blktInfo.substring(sIdx,eIdx).trim());
		sIdx=eIdx+1;
		eIdx=sIdx+3;
		// Anything after these three digits is not read.
		put("Units of comment level", new Integer(blktInfo.substring(sIdx,eIdx).trim()));
		return(true);
	} catch (NumberFormatException e) {
		return (false);
	}
    }

    void setupBlockette() {
	paramLookup.put("03","Comment lookup");
	paramOutputType.put("Comment lookup", "%d");
	paramInputType.put("Comment lookup", new Integer(1));
	respFieldNames.add("Comment lookup");
	// The comment code named here is the field compStringToObj resets to 0000.
	idxFieldNames="Comment lookup";

	paramLookup.put("04","Comment class code");
	paramOutputType.put("Comment class code", "%s");
	paramInputType.put("Comment class code", new Integer(0));
	respFieldNames.add("Comment class code");

	paramLookup.put("05","Description of comment");
	paramOutputType.put("Description of comment", "%s");
	paramInputType.put("Description of comment", new Integer(0));
	respFieldNames.add("Description of comment");

	paramLookup.put("06","Units of comment level");
	paramOutputType.put("Units of comment level", "%d");
	paramInputType.put("Units of comment level", new Integer(1));
	respFieldNames.add("Units of comment level");
    }

    /** C<text>~NNN: the blockette without type, length and comment code. */
    public String objToCompString() {
	// Skips 3 type, 4 length and 4 code characters, so "0310020" + "0001XTest~000" becomes
	// "XTest~000".
	return (toString().substring(11));
    }

    public void compStringToObj(String abbrev, SeedLookupMap lm) {
	    Format fmt3_3d = new Format("%3.3d");
	    // The length adds 11 to the compact form, so the 9-character "XTest~000" gives 0020.
	    Format fmt4_4d = new Format("%4.4d");
	    // The comment code is forced to 0000, as the other dictionaries force their lookup code.
	    String compVal = fmt3_3d.format(COMMENTDESC_BLKTNO) + fmt4_4d.format(abbrev.length() + 11) + "0000" + abbrev;
	    // The lookup map is installed first; whether fromString succeeded is not reported.
	    setLookupMap(lm);
	    this.fromString(compVal);
    }
}

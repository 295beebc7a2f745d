/*
 * Holds a data format dictionary entry: a name, format ID, family type and a list of decoder key
 * strings, converted to and from SEED ASCII text. Name and keys end with '~', while the numbers
 * have fixed widths of 4, 3 and 2 digits. objToCompString drops the type, length and format ID so
 * entries can be compared by content. compStringToObj rebuilds a full blockette from that form,
 * with the ID reset to 0000, before parsing it.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;

import java.io.BufferedReader;
import java.util.ArrayList;

/**
    The concrete BLOCKETTE 30 class (data format dictionary).
*/

public class Blockette30 extends SeedBlockette {
    private static final long serialVersionUID = 1L;

public Blockette30() { }

public Blockette30(String blktInfo, SeedLookupMap lm) {
	super(blktInfo, lm);
    }

public Blockette30(BufferedReader rd, int blktType) throws ParseStageException {
    	super(rd, blktType);
    }

public Blockette30(BufferedReader rd, SeedLookupMap lm, int blktType) throws ParseStageException {
    	super(rd,lm,blktType);
    }

    /**
     * Returns "" unless paramFlag is set: name~, 4-digit format ID, 3-digit family, 2-digit key
     * count, then each decoder key ended by '~'.
     */
    public String toString(boolean paramFlag, boolean listParamFlag) {
	String returnVal = "";
	String blktStr = "";

	Format fmt2_2d = new Format("%2.2d");
	Format fmt3_3d = new Format("%3.3d");
	Format fmt4_4d = new Format("%4.4d");
	Format fmtvar_str = new Format("%s~");

	// listParamFlag is not consulted; the keys are written with the other fields only when
	// paramFlag is set.
	if (paramFlag) {
		ArrayList keys = (ArrayList) get("Decoder keys");
		blktStr += fmtvar_str.format((String) get("Short descriptive name"));
		blktStr += fmt4_4d.format(((Integer) get("Data format ID")).intValue());
		blktStr += fmt3_3d.format(((Integer) get("Data family type")).intValue());
		blktStr += fmt2_2d.format(keys.size());
		for (int i = 0; i < keys.size(); i++)
			blktStr += fmtvar_str.format((String) keys.get(i));

		returnVal  = fmt3_3d.format(getType());
		// Example: name "ABC", ID 1, family 1 and one key "F1" give the body "ABC~000100101F1~" of
		// 16 characters, so the length field is 0023.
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
		eIdx=blktInfo.substring(sIdx).indexOf('~') + sIdx;
		put("Short descriptive name", blktInfo.substring(sIdx,eIdx).trim());
		sIdx=eIdx+1;
		eIdx=sIdx+4;
		put("Data format ID", new Integer(blktInfo.substring(sIdx,eIdx).trim()));
		sIdx=eIdx;
		eIdx=sIdx+3;
		put("Data family type", new Integer(blktInfo.substring(sIdx,eIdx).trim()));
		sIdx=eIdx;
		eIdx=sIdx+2;
		// The two-digit key count sets how many '~'-ended keys the loop reads.
		int nkeys = Integer.parseInt(blktInfo.substring(sIdx,eIdx).trim());
		put("Number of decoder keys", new Integer(nkeys));
		sIdx=eIdx;
		ArrayList keys = new ArrayList();
		for (int i = 0; i < nkeys; i++) {
			eIdx=blktInfo.substring(sIdx).indexOf('~') + sIdx;
			keys.add(blktInfo.substring(sIdx,eIdx).trim());
			sIdx=eIdx+1;
		}
		put("Decoder keys", keys);
		return(true);
	} catch (NumberFormatException e) {
		return (false);
	}
    }

    void setupBlockette() {
	paramLookup.put("03","Short descriptive name");
	paramOutputType.put("Short descriptive name", "%s");
	paramInputType.put("Short descriptive name", new Integer(0));
	respFieldNames.add("Short descriptive name");

	paramLookup.put("04","Data format ID");
	paramOutputType.put("Data format ID", "%d");
	paramInputType.put("Data format ID", new Integer(1));
	respFieldNames.add("Data format ID");
	// The format ID named here is the field compStringToObj resets to 0000.
	idxFieldNames="Data format ID";

	paramLookup.put("05","Data family type");
	paramOutputType.put("Data family type", "%d");
	paramInputType.put("Data family type", new Integer(1));
	respFieldNames.add("Data family type");

	paramLookup.put("06","Number of decoder keys");
	paramOutputType.put("Number of decoder keys", "%d");
	paramInputType.put("Number of decoder keys", new Integer(1));
	respFieldNames.add("Number of decoder keys");

	// Decoder keys go in the multi-parameter tables, each tagged "Key", rather than in the list
	// tables.
	multiParamLookup.put("07","Decoder keys");
	multiParamOutputType.put("Decoder keys", "%s");
	multiParamInputType.put("Decoder keys", new Integer(0));
	multiParamOutputTag.put("Decoder keys", "Key");
	put("Decoder keys", new ArrayList());
    }

    /** name~FFFKKkey~...~: the blockette without type, length and format ID. */
    public String objToCompString() {
	// With the 0023 example, body is "ABC~000100101F1~", nameEnd is 4, and skipping the 4-digit ID
	// leaves "ABC~00101F1~".
	String body = toString().substring(7);
	int nameEnd = body.indexOf('~') + 1;
	return (body.substring(0, nameEnd) + body.substring(nameEnd + 4));
    }

    public void compStringToObj(String abbrev, SeedLookupMap lm) {
	    Format fmt3_3d = new Format("%3.3d");
	    Format fmt4_4d = new Format("%4.4d");
	    // The length is the compact form plus 11 for type, length and the restored ID, so the
	    // 12-character "ABC~00101F1~" gives 0023 again.
	    int nameEnd = abbrev.indexOf('~') + 1;
	    // The format ID is forced to 0000, as the other dictionaries force their lookup code.
	    String compVal = fmt3_3d.format(DATAFORMAT_BLKTNO) + fmt4_4d.format(abbrev.length() + 11)
	        + abbrev.substring(0, nameEnd) + "0000" + abbrev.substring(nameEnd);
	    // The map is set before parsing; the parse result is not passed on.
	    setLookupMap(lm);
	    this.fromString(compVal);
    }
}

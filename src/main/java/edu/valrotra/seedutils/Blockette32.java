/*
 * Holds a cited-source record, made of a 2-digit source lookup code and three text fields, and
 * converts it between the field map and a fixed-width text line. setupBlockette registers the
 * fields for the SeedBlockette base. toString(boolean, boolean) and fromString write and read the
 * line, and objToCompString and compStringToObj carry only the text fields.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;

import java.io.BufferedReader;

/**
    The concrete BLOCKETTE 32 class.
*/

public class Blockette32 extends SeedBlockette {
    private static final long serialVersionUID = 1L;

    /**
    * Constructor.  
    */
public Blockette32() { }

    /**
     * Reconstruct a Blockette32 from a String representation
     * ("toString").
     */
public Blockette32(String blktInfo, SeedLookupMap lm) {
	super(blktInfo, lm);
    }

    /**
    * Constructor.   Reads the blockette from the given reader.
    */
public Blockette32(BufferedReader rd, int blktType) throws ParseStageException {
    	super(rd, blktType);
    }

    /**
    * Constructor.   Reads the blockette from the given reader,
    * using the given SeedLookupMap.
    */
public Blockette32(BufferedReader rd, SeedLookupMap lm, int blktType) throws ParseStageException {
    	super(rd,lm,blktType);
    }

    /**
     * Writes a 3-digit type, a 4-digit total length, the 2-digit code, then each text field ending
     * in '~'; with paramFlag false the result is empty. The added 7 counts the type and length
     * digits, so code 5 with fields A, B, C gives the body "05A~B~C~" (8 characters) and the
     * length 0015.
     */
    public String toString(boolean paramFlag, boolean listParamFlag) {
	String returnVal = "";
	String blktStr = "";

	Format fmt2_2d = new Format("%2.2d");
	Format fmt3_3d = new Format("%3.3d");
	Format fmt4_4d = new Format("%4.4d");
	Format fmtvar_str = new Format("%s~");

	if (paramFlag) {
		blktStr += fmt2_2d.format(((Integer) get("Source lookup code")).intValue());
		blktStr += fmtvar_str.format((String) get("Name of publication/author"));
		blktStr += fmtvar_str.format((String) get("Date published/catalog"));
		blktStr += fmtvar_str.format((String) get("Publisher name"));

		returnVal  = fmt3_3d.format(getType());
		returnVal += fmt4_4d.format(blktStr.length()+7);
		returnVal += blktStr;
	}

	return(returnVal);
    }
    /**
     * Reads the type and code at fixed positions, then each text field up to the next '~'. A
     * non-numeric type or code returns false. A missing '~' makes indexOf give -1, and the
     * substring exception that follows is not caught here.
     */
    public boolean fromString(String blktInfo) {
	try {
		int sIdx=0;
		int eIdx=0;

		sIdx=0;
		eIdx=sIdx+3;
		setType(new Integer(blktInfo.substring(sIdx,eIdx).trim()));

		// skip the 4-digit blockette length
		sIdx+=3;
		eIdx=sIdx+4;

		sIdx+=4;
		eIdx=sIdx+2;
		put("Source lookup code", new Integer(blktInfo.substring(sIdx,eIdx).trim()));
		sIdx+=2;
		eIdx=blktInfo.substring(sIdx).indexOf('~') + sIdx;
		put("Name of publication/author", blktInfo.substring(sIdx,eIdx).trim());
		// Steps past the '~' that ended the previous field.
		sIdx=eIdx+1;
		eIdx=blktInfo.substring(sIdx).indexOf('~') + sIdx;
		put("Date published/catalog", blktInfo.substring(sIdx,eIdx).trim());
		sIdx=eIdx+1;
		eIdx=blktInfo.substring(sIdx).indexOf('~') + sIdx;
		put("Publisher name", blktInfo.substring(sIdx,eIdx).trim());

		return(true);
	} catch (NumberFormatException e) {
		return (false);
	}
    }


    /**
     * Field numbers 03 to 06 are registered in the order toString writes them. Input code 1 marks
     * the integer lookup code and 0 marks the strings, and idxFieldNames names the lookup code.
     */
    void setupBlockette() {
	paramLookup.put("03","Source lookup code");
	paramOutputType.put("Source lookup code", "%d");
	paramInputType.put("Source lookup code", new Integer(1));
	respFieldNames.add("Source lookup code");
	idxFieldNames="Source lookup code";

	paramLookup.put("04","Name of publication/author");
	paramOutputType.put("Name of publication/author", "%s");
	paramInputType.put("Name of publication/author", new Integer(0));
	respFieldNames.add("Name of publication/author");
	paramLookup.put("05","Date published/catalog");
	paramOutputType.put("Date published/catalog", "%s");
	paramInputType.put("Date published/catalog", new Integer(0));
	respFieldNames.add("Date published/catalog");
	paramLookup.put("06","Publisher name");
	paramOutputType.put("Publisher name", "%s");
	paramInputType.put("Publisher name", new Integer(0));
	respFieldNames.add("Publisher name");
    }

    /**
     * Offset 9 covers the 3-digit type, 4-digit length and 2-digit code that toString(boolean,
     * boolean) writes first, so the result starts at the first text field.
     */
    public String objToCompString() {
	Format fmt4_4d = new Format("%4.4d");
	String lclString = toString();

	// skip type, length and lookup code
	int sIdx = 5 + 4;
	return (lclString.substring(sIdx));
    }
    /**
     * Rebuilds a full line around text in the form objToCompString returns, then parses it, so the
     * code becomes 0 and the type becomes CITEDSOURCE_BLKTNO. The length adds 9 header digits, so
     * a 15-character text gives 0024.
     */
    public void compStringToObj(String abbrev, SeedLookupMap lm) 
		{

            int mapType=5;
	    Format fmt2_2d = new Format("%2.2d");
	    Format fmt3_3d = new Format("%3.3d");
	    Format fmt4_4d = new Format("%4.4d");

	    String compVal = fmt3_3d.format(CITEDSOURCE_BLKTNO);
	    compVal+=fmt4_4d.format(abbrev.length() + 9);
	    compVal+=fmt2_2d.format(00);
	    compVal+=abbrev;

	    setLookupMap(lm);
	    this.fromString(compVal);
    }

    /** 
     *  test function 
    */
    public static void main(String[] args) {

	// Parses a sample record, prints it, checks that toString reproduces the input exactly, then
	// prints the field dump and the three hash values.
	String test_b032=TestData.test_b032a;

	StandaloneLookupMap lm=new StandaloneLookupMap();
	Blockette32 test_val = new Blockette32(test_b032, lm);

	System.out.println("-------- test #1 --------");
	System.out.println(test_val);

	System.out.print("matches '");
	System.out.print(test_b032);
	System.out.print("'?  ");
	System.out.println( (test_val.toString()).compareTo(test_b032)==0);

	System.out.println("-------- test #2 --------");
	test_val.echoResp();

        System.out.println("       Blockette Hashes to value of: "+ test_val.getElfHash());
        System.out.println("  Blockette Info Hashes to value of: "+ test_val.getParamElfHash());
        System.out.println("Coefficient Values Hash to value of: "+ test_val.getListParamElfHash());

    }

}

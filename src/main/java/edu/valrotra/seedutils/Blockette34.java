/*
 * Holds a units record, made of a 3-digit lookup code, a name and a description, and converts it
 * between the field map and a fixed-width text line. setupBlockette registers the fields for the
 * SeedBlockette base. toString(boolean, boolean) and fromString write and read the line, and
 * objToCompString and compStringToObj use a shorter "name - description" form.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;

import java.io.BufferedReader;

/**
    The concrete BLOCKETTE 34 class.
*/

public class Blockette34 extends SeedBlockette {
    private static final long serialVersionUID = 1L;

    /**
    * Constructor.  
    */
public Blockette34() { }

    /**
     * Reconstruct a Blockette34 from a String representation
     * ("toString").
     */
public Blockette34(String blktInfo, SeedLookupMap lm) {
	super(blktInfo, lm);
    }

    /**
    * Constructor.   Reads the blockette from the given reader.
    */
public Blockette34(BufferedReader rd, int blktType) throws ParseStageException {
    	super(rd, blktType);
    }

    /**
    * Constructor.   Reads the blockette from the given reader,
    * using the given SeedLookupMap.
    */
public Blockette34(BufferedReader rd, SeedLookupMap lm, int blktType) throws ParseStageException {
    	super(rd,lm,blktType);
    }

    /**
     * Writes a 3-digit type, a 4-digit length that counts the 7 header digits, the 3-digit code,
     * then the name and description, each ending in '~'. Code 1 with "M" and "m" gives the body
     * "001M~m~" (7 characters) and the length 0014.
     */
    public String toString(boolean paramFlag, boolean listParamFlag) {
	String returnVal = "";
	String blktStr = "";

	Format fmt3_3d = new Format("%3.3d");
	Format fmt4_4d = new Format("%4.4d");
	Format fmtvar_str = new Format("%s~");

	if (paramFlag) {
		blktStr += fmt3_3d.format(((Integer) get("Units lookup code")).intValue());
		blktStr += fmtvar_str.format((String) get("Units name"));
		blktStr += fmtvar_str.format((String) get("Units description"));

		returnVal  = fmt3_3d.format(getType());
		returnVal += fmt4_4d.format(blktStr.length()+7);
		returnVal += blktStr;
	}

	return(returnVal);
    }
    /**
     * Reads the type and code at fixed positions, then the name and description up to successive
     * '~' marks; a non-numeric type or code returns false.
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
		eIdx=sIdx+3;
		put("Units lookup code", new Integer(blktInfo.substring(sIdx,eIdx).trim()));
		sIdx+=3;
		eIdx=blktInfo.substring(sIdx).indexOf('~') + sIdx;
		put("Units name", blktInfo.substring(sIdx,eIdx).trim());
		// Steps past the '~' that ended the name.
		sIdx=eIdx+1;
		eIdx=blktInfo.substring(sIdx).indexOf('~') + sIdx;
		put("Units description", blktInfo.substring(sIdx,eIdx).trim());

		return(true);
	} catch (NumberFormatException e) {
		return (false);
	}
    }


    void setupBlockette() {
	paramLookup.put("03","Units lookup code");
	paramOutputType.put("Units lookup code", "%d");
	paramInputType.put("Units lookup code", new Integer(1));
	respFieldNames.add("Units lookup code");

	paramLookup.put("04","Units name");
	paramOutputType.put("Units name", "%s");
	paramInputType.put("Units name", new Integer(0));
	respFieldNames.add("Units name");

	paramLookup.put("05","Units description");
	paramOutputType.put("Units description", "%s");
	paramInputType.put("Units description", new Integer(0));
	respFieldNames.add("Units description");

    }

    /**
     * Joins the name and description with " - ", the separator compStringToObj splits on.
     */
    public String objToCompString() {
	String returnVal = (String) get("Units name") + " - " +
		(String) get("Units description");
	return (returnVal);
    }

    /**
     * Splits at the first " - ", so the text before it becomes the name and everything after it
     * the description: "M/S - Meters per second" gives "M/S" and "Meters per second". Input
     * without the separator makes indexOf return -1 and substring throw. The code is reset to 0
     * and the type becomes UNITS_BLKTNO.
     */
    public void compStringToObj(String abbrev, SeedLookupMap lm) 
		{
            // Null or empty input is rejected with a NullPointerException before any field
            // changes.
            if ((abbrev == null) || (abbrev.length() == 0)) {
		throw new NullPointerException();
	    }
            int mapType=8;
	    int splitIdx=abbrev.indexOf(" - ");
	    String name = abbrev.substring(0,splitIdx).trim();
	    String desc = abbrev.substring(splitIdx+3).trim();

	    this.setLookupMap(lm);
	    put("Units name", name);
	    put("Units description", desc);
	    put("Units lookup code", new Integer(0));
	    this.setType(UNITS_BLKTNO);
    }

    /** 
     *  test function 
    */
    public static void main(String[] args) {

	// Parses a sample, prints it, checks that toString reproduces the input, then prints the field
	// dump and hash values.
	String test_b034=TestData.test_b034a;

	StandaloneLookupMap lm=new StandaloneLookupMap();
	Blockette34 test_val = new Blockette34(test_b034, lm);

	System.out.println("-------- test #1 --------");
	System.out.println(test_val);

	System.out.print("matches '");
	System.out.print(test_b034);
	System.out.print("'?  ");
	System.out.println( (test_val.toString()).compareTo(test_b034)==0);

	System.out.println("-------- test #2 --------");
	test_val.echoResp();

        System.out.println("       Blockette Hashes to value of: "+ test_val.getElfHash());
        System.out.println("  Blockette Info Hashes to value of: "+ test_val.getParamElfHash());
        System.out.println("Coefficient Values Hash to value of: "+ test_val.getListParamElfHash());

    }

}

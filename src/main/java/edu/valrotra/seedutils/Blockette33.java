/*
 * Holds an abbreviation record, made of a 3-digit lookup code and one description, and converts it
 * between the field map and a fixed-width text line. setupBlockette registers the two fields for
 * the SeedBlockette base. toString(boolean, boolean) and fromString write and read the line, and
 * objToCompString and compStringToObj carry only the description.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;

import java.io.BufferedReader;

/**
    The concrete BLOCKETTE 33 class.
*/

public class Blockette33 extends SeedBlockette {
    private static final long serialVersionUID = 1L;

    /**
    * Constructor.  
    */
public Blockette33() { }

    /**
     * Reconstruct a Blockette33 from a String representation
     * ("toString").
     */
public Blockette33(String blktInfo, SeedLookupMap lm) {
	super(blktInfo, lm);
    }

    /**
    * Constructor.   Reads the blockette from the given reader.
    */
public Blockette33(BufferedReader rd, int blktType) throws ParseStageException {
    	super(rd, blktType);
    }

    /**
    * Constructor.   Reads the blockette from the given reader,
    * using the given SeedLookupMap.
    */
public Blockette33(BufferedReader rd, SeedLookupMap lm, int blktType) throws ParseStageException {
    	super(rd,lm,blktType);
    }

    /**
     * Writes a 3-digit type, a 4-digit total length (the body plus the 7 type and length digits),
     * the 3-digit code and the description ending in '~'. For code 12 and "Test", the body
     * "012Test~" gives the length 0015. With paramFlag false the result is empty.
     */
    public String toString(boolean paramFlag, boolean listParamFlag) {
	String returnVal = "";
	String blktStr = "";

	Format fmt3_3d = new Format("%3.3d");
	Format fmt4_4d = new Format("%4.4d");
	Format fmtvar_str = new Format("%s~");

	if (paramFlag) {
		blktStr += fmt3_3d.format(((Integer) get("Abbrev lookup code")).intValue());
		blktStr += fmtvar_str.format((String) get("Abbrev description"));

		returnVal  = fmt3_3d.format(getType());
		returnVal += fmt4_4d.format(blktStr.length()+7);
		returnVal += blktStr;
	}

	return(returnVal);
    }
    /**
     * Takes the type and code from fixed positions and the description up to the first '~' after
     * them; a non-numeric type or code returns false.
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
		put("Abbrev lookup code", new Integer(blktInfo.substring(sIdx,eIdx).trim()));
		sIdx+=3;
		eIdx=blktInfo.substring(sIdx).indexOf('~') + sIdx;
		put("Abbrev description", blktInfo.substring(sIdx,eIdx).trim());

		return(true);
	} catch (NumberFormatException e) {
		return (false);
	}
    }


    /**
     * Field 03 is the integer lookup code (input code 1) and field 04 is the string description
     * (input code 0), registered in the order toString writes them.
     */
    void setupBlockette() {
	paramLookup.put("03","Abbrev lookup code");
	paramOutputType.put("Abbrev lookup code", "%d");
	paramInputType.put("Abbrev lookup code", new Integer(1));
	respFieldNames.add("Abbrev lookup code");

	paramLookup.put("04","Abbrev description");
	paramOutputType.put("Abbrev description", "%s");
	paramInputType.put("Abbrev description", new Integer(0));
	respFieldNames.add("Abbrev description");

    }

    public String objToCompString() {
	String returnVal = (String) get("Abbrev description");
	return (returnVal);
    }

    /**
     * Sets the fields directly instead of parsing a line. The description is stored as given, the
     * code is reset to 0 and the type becomes GENERIC_BLKTNO.
     */
    public void compStringToObj(String abbrev, SeedLookupMap lm) 
				{
            int mapType=7;
	    this.setLookupMap(lm);
	    put("Abbrev description", abbrev);
	    put("Abbrev lookup code", new Integer(0));
	    this.setType(GENERIC_BLKTNO);
    }

    /** 
     *  test function 
    */
    public static void main(String[] args) {

	// Parses a sample, prints it, checks that toString reproduces the input, then prints the field
	// dump and hash values.
	String test_b033=TestData.test_b033a;

	StandaloneLookupMap lm=new StandaloneLookupMap();
	Blockette33 test_val = new Blockette33(test_b033, lm);

	System.out.println("-------- test #1 --------");
	System.out.println(test_val);

	System.out.print("matches '");
	System.out.print(test_b033);
	System.out.print("'?  ");
	System.out.println( (test_val.toString()).compareTo(test_b033)==0);

	System.out.println("-------- test #2 --------");
	test_val.echoResp();

        System.out.println("       Blockette Hashes to value of: "+ test_val.getElfHash());
        System.out.println("  Blockette Info Hashes to value of: "+ test_val.getParamElfHash());
        System.out.println("Coefficient Values Hash to value of: "+ test_val.getListParamElfHash());

    }

}

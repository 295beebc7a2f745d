/*
 * Blockette61 converts a coefficient response stage between a keyed field map and a fixed-width
 * text form. The reader constructors let the superclass parse the fields, then cut the symmetry
 * type to one character and check the coefficient count. fromString reads the text form and joins
 * the lines that share a stage sequence number. toString writes that form back, starting a new
 * record whenever a chunk reaches MAXNUMCOEFFS. Units are held as Blockette34 objects but are
 * written and read as three-digit keys through lookupMap, so the map must be set before either
 * conversion.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * A blockette61 class 
 */
public class Blockette61 extends SeedResponseBlockette {
  private static final long serialVersionUID = 1L;
  /**
   * Upper bound on the coefficients toString puts into one record; a longer list is split across
   * several records.
   */
  public static final int MAXNUMCOEFFS = 710;

  public Blockette61 () {
  }

  public Blockette61 (String blktInfo, SeedLookupMap lm) {
    super(blktInfo, lm);
  }

  public Blockette61 (BufferedReader rd, int blktType)
    throws ParseStageException {
    // The superclass parses the fields first, so the symmetry type and the coefficient list are
    // already in the map when they are checked below.
    super(rd, blktType);
    String tfType;

    if ((tfType = (String)get("Symmetry type")) == null) {
      throw new ParseStageException("symmetry type not found");
    }
    // Only the first character of the parsed symmetry type is kept, since toString writes it as a
    // one-character field.
    put("Symmetry type", tfType.substring(0, 1));

    checkNumParams();
  }

  public Blockette61 (BufferedReader rd, SeedLookupMap lm, int blktType)
    throws ParseStageException {
    // Works like the two-argument reader constructor, but also passes lm on to the superclass.
    super(rd, lm, blktType);
    String tfType;

    if ((tfType = (String)get("Symmetry type")) == null) {
      throw new ParseStageException("symmetry type not found");
    }
    put("Symmetry type", tfType.substring(0, 1));

    checkNumParams();
  }

  /**
   * Compares the declared "Number of coefficients" with the size of the parsed list. For example,
   * a declared 3 with 2 parsed entries throws ParseStageException.
   */
  void checkNumParams () throws ParseStageException {
    ArrayList coefficientsRet = (ArrayList)get("coefficients");

    if (((Integer)get("Number of coefficients")).intValue() != 
	coefficientsRet.size()) {
      throw new ParseStageException("'Number of coefficients' " +
				    "found (" + coefficientsRet.size() +
				    " != 'Number of coefficients' in " +
				    "blockette (" +
				    ((Integer)get("Number of coefficients")).
				    intValue() +
				    ")");
    }
  }

  /**
   * paramFlag adds the header fields and the type and length prefix, and listParamFlag adds the
   * coefficients. The header is a two-digit stage number, the name followed by '~', the symmetry
   * character and two three-digit unit keys.
   */
  public String toString (boolean paramFlag, boolean listParamFlag) {
    String returnVal = "";
    String blktStr = "";
    String respHdr = "";

    Format fmt2_2d = new Format("%2.2d");
    Format fmt3_3d = new Format("%3.3d");
    Format fmt4_4d = new Format("%4.4d");
    Format fmt14_7e = new Format("%14.7E");
    Format fmtvar_str = new Format("%s~");

    if (paramFlag) {
      respHdr += fmt2_2d.format(((Integer)get("Stage sequence number")).intValue());
      respHdr += fmtvar_str.format((String)get("Response name"));
      respHdr += ((String)get("Symmetry type"));

      Blockette34 unitsAbbrev;
      int lookupVal;
      int mapType = SEED_UNITS_LOOKUP;
      
      unitsAbbrev = (Blockette34)get("Response input units");
      // getLookup turns the stored Blockette34 back into its numeric key, the reverse of the
      // getMatch call in fromString.
      lookupVal = lookupMap.getLookup(mapType, unitsAbbrev);      
      respHdr += fmt3_3d.format(lookupVal);
      
      unitsAbbrev = (Blockette34)get("Response output units");
      lookupVal = lookupMap.getLookup(mapType, unitsAbbrev);
      respHdr += fmt3_3d.format(lookupVal);
    }

    int nCoeffs = ((Integer)get("Number of coefficients")).intValue();
    if (listParamFlag) {
      int coeffIdx = 0;
      int totNum = 0;
      ArrayList coefficientList = (ArrayList)get("coefficients");
      
      // Emits chunks of at most MAXNUMCOEFFS. With 1500 coefficients the chunks hold 710, 710 and
      // 80; the first two are written out inside the loop with a newline, and the last is left in
      // blktStr for the final record. With exactly 710 coefficients, totNum equals nCoeffs, so no
      // split happens.
      while (true) {
	int coeffsInBlkt = 0;
	String valStr = "";

	while (coeffsInBlkt < MAXNUMCOEFFS && totNum < nCoeffs) {
	  // Each coefficient entry is itself a list, and only its first element is formatted.
	  ArrayList vals = (ArrayList)coefficientList.get(coeffIdx);
	  double val = ((Double)vals.get(0)).doubleValue();
	  valStr += fmt14_7e.format(val);

	  totNum++;
	  coeffsInBlkt++;
	  coeffIdx++;
	}

	if (paramFlag) {
	  blktStr += respHdr;
	  // In this path the count is written with four digits; when coefficients are left out, it is
	  // written with three.
	  blktStr += fmt4_4d.format(coeffsInBlkt);
	  blktStr += valStr;
	} else {
	  blktStr += valStr;
	}
	
	if (coeffsInBlkt == MAXNUMCOEFFS && totNum != nCoeffs) {
	  /* we ran into the maximum number of coefficients possible
	     in a blockette; put this coefficient list in a separate
	     blockette */

	  if (paramFlag) {
	    returnVal += fmt3_3d.format(getType());
	    // The 7 covers the three-digit type and four-digit length fields, which count toward the
	    // stated record length.
	    returnVal += fmt4_4d.format(blktStr.length() + 7);
	    returnVal += blktStr;
	    returnVal += "\n";
	  } else {
	    returnVal += blktStr;
	    returnVal += "\n";
	  }

	  blktStr = "";
	  continue;
	}
	break;
      }
    }

    if (paramFlag) {
      // Without the coefficient list, blktStr is still empty here, so the header and the count
      // alone make up the record.
      if (!listParamFlag) {
	blktStr += respHdr;
	blktStr += fmt3_3d.format(nCoeffs);
      }

      returnVal += fmt3_3d.format(getType());
      returnVal += fmt4_4d.format(blktStr.length()+7);
      returnVal += blktStr;
    } else {
      returnVal += blktStr;
    }

    return returnVal;
  }

  /**
   * Text layout: type(3), length(4), stage(2), name ended by '~', symmetry(1), input units(3),
   * output units(3), count(4), then 14-character coefficients. Only a NumberFormatException
   * produces false; any other exception passes to the caller.
   */
  public boolean fromString(String blktInfo) {
      try {
	  ArrayList coefficientList = new ArrayList();
	  int sIdx = 0;
	  int eIdx = sIdx + 3;  /* blockette type field */
	  int stageSeqNo = -1, prevStageSeqNo = -1;

	  int ncoeffs = 0;
	  int tmpIdx = -1;
	  Integer tmpVal;
	  boolean isFirst = true;

	  do {
	      if (isFirst) {
		  /* the first field should be always 061 */
		  setType(new Integer(blktInfo.substring(sIdx, eIdx).trim()));
		  // The four-character length field is skipped, not stored.
		  sIdx += 3;		  
		  eIdx = sIdx + 4;

		  /* field 3 Stage sequence number */
		  sIdx += 4;
		  eIdx = sIdx + 2;
		  tmpVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
		  stageSeqNo = tmpVal.intValue();
		  put("Stage sequence number", tmpVal);
		  sIdx += 2;
		  
		  /* field 4 Response name */
		  /* this one is terminated with ~ character */
		  eIdx = blktInfo.substring(sIdx).indexOf('~')+sIdx;
		  put("Response name", new String(blktInfo.substring(sIdx, eIdx).trim()));
		  sIdx = eIdx+1;
		  
		  /* field 5 Symmetry type */
		  eIdx = sIdx + 1;
		  put("Symmetry type", new String(blktInfo.substring(sIdx, eIdx).trim()));
		  
		  /* field 6 Response input units */
		  sIdx += 1;
		  eIdx = sIdx + 3;
		  Integer lookupVal = 
		      new Integer(blktInfo.substring(sIdx, eIdx).trim());
		  int mapType = SEED_UNITS_LOOKUP;
		  Blockette34 unitsAbbrev = 
		      (Blockette34)lookupMap.getMatch(mapType, lookupVal);
		  put("Response input units", unitsAbbrev);
		  sIdx += 3;
		  eIdx = sIdx + 3;
		  
		  lookupVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
		  mapType = SEED_UNITS_LOOKUP;
		  unitsAbbrev = (Blockette34)lookupMap.getMatch(mapType, lookupVal);
		  put("Response output units", unitsAbbrev);
		  
		  sIdx += 3;
		  eIdx = sIdx + 4;
		  tmpVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
		  // Counts are summed over all continuation lines; the total is stored only after the
		  // loop.
		  ncoeffs += tmpVal.intValue();
		  
		  sIdx += 4;
		  isFirst = false;
	      } else {
		  prevStageSeqNo = stageSeqNo;

		  /* skip type and length, read the stage sequence number */
		  sIdx += 7;
		  eIdx = sIdx + 2;
		  tmpVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
		  
		  stageSeqNo = tmpVal.intValue();
		  // A different stage number means this line belongs to another stage, so parsing stops
		  // without reading its coefficients.
		  if (stageSeqNo != prevStageSeqNo)
		      break;
		  
		  sIdx += 2; /* skip the stage sequence number field */
		  
		  /* Response name, ~ terminated */
		  eIdx = blktInfo.substring(sIdx).indexOf('~')+sIdx;
		  
		  /* skip the response name and look at the Number of coeffs */
		  sIdx = eIdx + 8;
		  eIdx = sIdx + 4;
		  tmpVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
		  ncoeffs += tmpVal.intValue();
		  
		  sIdx += 4; /* skip the number of coefficients field */
	      }

	      // tmpVal holds the count for the current line in both branches, so only that line's
	      // coefficients are read here.
	      for (int i = 0; i < tmpVal.intValue(); i++) {
		  eIdx = sIdx + 14;
		  ArrayList vals = new ArrayList();
		  vals.add(new Double(blktInfo.substring(sIdx, eIdx).trim()));
		  coefficientList.add(vals);
		  sIdx += 14;
	      }

	      /* prepare for the next line */
	      if ((tmpIdx = blktInfo.substring(sIdx).indexOf("\n")) < 0 || sIdx + tmpIdx + 1 >= blktInfo.length()) {
		  // Ends when no newline follows, or when the newline is the last character.
		  break;
	      }
	      // Moves to the first character after the newline.
	      sIdx += tmpIdx + 1;
	  } while (prevStageSeqNo < 0 || stageSeqNo == prevStageSeqNo);
		  
	  put("Number of coefficients", new Integer(ncoeffs));
	  put("coefficients", coefficientList);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /* feel free to change the type of the class variables - just make
   sure to change the associated paramInputTypes and paramOutputTypes
   correspondingly 
   
   NOTE: make sure to add the field 'name' to the respFieldNames ONLY
   if you want the toString function to use that field, in which case,
   should make sure to define the toString function taking into regard
   of this field */

  void setupBlockette () {
    // Registers field codes 03 to 08 as scalars and 09 as the coefficient list. Every field except
    // Response name is added to respFieldNames.
    paramLookup.put("03", "Stage sequence number");
    paramOutputType.put("Stage sequence number", "%d");
    paramInputType.put("Stage sequence number", new Integer(1));
    respFieldNames.add("Stage sequence number");

    paramLookup.put("04", "Response name");
    paramOutputType.put("Response name", "%s");
    paramInputType.put("Response name", new Integer(0));

    // The name defaults to an empty string when parsing never sets it.
    put("Response name", new String(""));
    
    paramLookup.put("05", "Symmetry type");
    paramOutputType.put("Symmetry type", "%s");
    paramInputType.put("Symmetry type", new Integer(0));
    respFieldNames.add("Symmetry type");
    
    paramLookup.put("06", "Response input units");
    paramOutputType.put("Response input units", "%s");
    paramInputType.put("Response input units", new Integer(8));
    respFieldNames.add("Response input units");
    
    paramLookup.put("07", "Response output units");
    paramOutputType.put("Response output units", "%s");
    paramInputType.put("Response output units", new Integer(8));
    respFieldNames.add("Response output units");
    
    paramLookup.put("08", "Number of coefficients");
    paramOutputType.put("Number of coefficients", "%d");
    paramInputType.put("Number of coefficients", new Integer(1));
    respFieldNames.add("Number of coefficients");
    
    listParamLookup.put("09", "coefficients");
    
    ArrayList tmpList = new ArrayList();
    tmpList.add(new Integer(2));
    // One input type per inner-list element, matching the one-value coefficient lists built by
    // fromString.
    listParamInputTypes.put("coefficients", tmpList);
    
    tmpList = new ArrayList();
    tmpList.add("%14.7E");
    listParamOutputTypes.put("coefficients", tmpList);
    
    /* initialization */
    put("coefficients", new ArrayList());
    respFieldNames.add("coefficients");
  }
    
  public String objToCompString () {
    return toString();
  }
  
  public void compStringToObj (String abbrev, SeedLookupMap lm) {
    // The map is set before parsing because fromString resolves unit keys through it; fromString's
    // boolean result is dropped.
    setLookupMap(lm);

    fromString(abbrev);
  }
  
  /**
   * Registers three unit records under keys 1 to 3, parses the sample text, then prints the result
   * and whether toString reproduces the input exactly.
   */
  public static void main (String[] args) {
    String test_b061 = edu.valrotra.seedutils.TestData.test_b061a;
    StandaloneLookupMap lm = new StandaloneLookupMap();

    String unitsStr = "M/S - Velocity in Meters Per Second";
    Blockette34 unitsVal = new Blockette34();
    unitsVal.compStringToObj(unitsStr, lm);
    lm.setLookup(8, new Integer(1), unitsVal);

    unitsStr = "V - Volts";
    unitsVal = new Blockette34();
    unitsVal.compStringToObj(unitsStr, lm);
    lm.setLookup(8, new Integer(2), unitsVal);

    unitsStr = "COUNTS - Digital Counts";
    unitsVal = new Blockette34();
    unitsVal.compStringToObj(unitsStr, lm);
    lm.setLookup(8, new Integer(3), unitsVal);

    Blockette61 test_val = new Blockette61(test_b061, lm);

    System.out.println("-------- test #1 --------");
    System.out.println(test_val);
    System.out.println(test_b061.length());
    System.out.println(test_val.toString().compareTo(test_b061) == 0);

    System.out.println("-------- test #2 --------");

    test_val.echoResp();
    
    // The timing brackets only the getElfHash call; the later hashes fall outside it.
    Date dateStart = new Date();
    System.out.println("     Blockette Hashes to value of: " + test_val.getElfHash());
    Date dateEnd = new Date();

    System.out.println("Blockette Info Hashes to value of: " + test_val.getParamElfHash());

    System.out.println("FIR Coefficients Hash to value of: " + test_val.getListParamElfHash());

    long elapsed_time = dateEnd.getTime() - dateStart.getTime();
    System.out.println("hashed " + test_val.toString().length() + " characters in " +
                       elapsed_time + " milliseconds");
  }
}

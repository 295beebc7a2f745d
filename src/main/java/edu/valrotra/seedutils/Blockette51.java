/*
 * Converts a station comment blockette between its field map and a compact text line. The line
 * holds a 3-character type, a 4-character length, two '~'-terminated effective times, a 4-digit
 * comment code and a 6-digit comment value. toString and fromString walk the fields in the same
 * order. The station comment is kept as a Blockette31 but written as its code in the comment
 * lookup map, so lookupMap must hold that entry when parsing. setupBlockette registers field
 * numbers, formats and input-type codes, and main checks a round trip, hashing and file parsing.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * Blockette [051] : Station comment Blockette
 */
public class Blockette51
extends SeedBlockette
{
  private static final long serialVersionUID = 1L;

  /*-------------------------------------------------------------------*/
  /*-------------------------------- Constructors    ------------------*/
  /*-------------------------------------------------------------------*/

  public Blockette51()
  {
  }

  public Blockette51( String blktInfo, SeedLookupMap lm)
  {
    super (blktInfo, lm);
  }

  public Blockette51( BufferedReader rd, int blktType)
    throws ParseStageException
  {
    super (rd, blktType);
  }

  public Blockette51( BufferedReader rd, SeedLookupMap lm, int blktType)
    throws ParseStageException
  {
    super (rd, lm, blktType);
  }

  /*-------------------------------------------------------------------*/
  /*-------------------------------- toString()  ----------------------*/
  /*-------------------------------------------------------------------*/
  public String toString(boolean paramFlag, boolean listParamFlag)
  {
    // The result stays empty unless paramFlag is true.
    String returnVal = "";

    String blktStr = "";

    if (paramFlag) {

      // Define local variables for different object types
      Format fmt3_3d = new Format("%3.3d");
      Format fmt4_4d = new Format("%4.4d");
      Format fmt6_6d = new Format("%6.6d");
      Format fmt_vars = new Format("%s~");

      // Fill Pairs for Blockette 51
      blktStr += fmt_vars.format(((TimeStamp)get("Beginning effective time")).toSeedString());

      // an ending time at the max date value is written as empty
      String tmpStr = ((TimeStamp)get("Ending effective time")).toSeedString();
	    // An ending time equal to MAXSEEDSTR is written as a bare '~', which fromString reads back
	    // as the MAXEPOCHSTR timestamp.
	    if (tmpStr.compareTo(MAXSEEDSTR) == 0 ) {
			blktStr += fmt_vars.format("");
	      } else {
			blktStr += fmt_vars.format(tmpStr);
	      }
      int mapType = SEED_COMMENT_LOOKUP;
      Blockette31 commVal = (Blockette31)get("Station comment");
      // The Blockette31 is written as its integer code in the comment map; fromString reverses
      // this with getMatch on the same map type.
      int lookupVal = lookupMap.getLookup(mapType, commVal);
      blktStr += fmt4_4d.format(lookupVal);
      blktStr += fmt6_6d.format(((Integer)get("Comment value")).intValue());

      // Add blockette type and length [nnn(3), nnnn(4)]
      returnVal += fmt3_3d.format(getType());
      // The length counts the 7 header characters. With a 17-character beginning time and an open
      // ending time, the fields take 18 + 1 + 4 + 6 = 29 characters, so the length field is 36.
      returnVal += fmt4_4d.format( blktStr.length() + 7);

      // Add blockette fields to blockette string
      returnVal += blktStr;
    }

    return returnVal;
  }

  public boolean fromString( String blktInfo)
  {
	  // The type is at 0–3 and the length at 3–7, skipped without a check, and the beginning time
	  // runs from 7 to the first '~'. Only NumberFormatException gives false. Short input or a
	  // missing '~' raises an index exception that reaches the caller. Fields stored before a
	  // failure stay in the map.
	  try {

		  int sIdx = 0;
		  int eIdx = sIdx + 3;
		  int stageSeqNo = -1, prevStageSeqNo = -1;

		  // Set blockette type [ttt]
		  setType((new Integer(blktInfo.substring(sIdx, eIdx).trim())).intValue());
		  sIdx += 3;

		  // skip over blockette size
		  eIdx = sIdx + 4;
		  sIdx = eIdx;

		  // Adding sIdx turns indexOf's position within the remainder into an absolute index.
		  eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
		  String tmpStr=blktInfo.substring(sIdx,eIdx).trim();
		  put ("Beginning effective time", TimeStamp.buildTimestamp(tmpStr));
		  sIdx= eIdx + 1;
		  eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
		  // sIdx equals eIdx when the second '~' follows the first directly. An ending field that
		  // is empty or only whitespace also maps to MAXEPOCHSTR.
		  if ( sIdx != eIdx)
		  // assume variable length strings
		  {
			  // string is "strings~" if it has something in the end date.
			  tmpStr=blktInfo.substring(sIdx,eIdx).trim();
			  if ( tmpStr.length() == 0 )
				put ("Ending effective time",  TimeStamp.buildTimestamp(MAXEPOCHSTR));
			  else
				put ("Ending effective time", TimeStamp.buildTimestamp(tmpStr));
		  }
		  else
		  {
			  // string is "~" if it has no end date.  Put the max date value
			  put ("Ending effective time",  TimeStamp.buildTimestamp(MAXEPOCHSTR));
		  }
		  sIdx= eIdx + 1;
		  eIdx= sIdx+4;
		  Integer lookupVal = new Integer (blktInfo.substring(sIdx,eIdx).trim());
		  int mapType = SEED_COMMENT_LOOKUP;
		  // The 4-digit code is resolved back to a Blockette31, so the map must already contain
		  // that comment.
		  Blockette31 commVal = (Blockette31)lookupMap.getMatch (mapType, lookupVal);
		  put ("Station comment", commVal);
		  sIdx= eIdx;
		  eIdx= sIdx+6;
		  put ("Comment value", new Integer(blktInfo.substring(sIdx,eIdx).trim()));
		  return true;
	  }
	  catch (NumberFormatException e)
	  {
		  e.printStackTrace();
		  return false;
	  }
  }

	/*-------------------------------------------------------------------*/
  /*-------------------------------- setupBlockette ------------------*/
  /*-------------------------------------------------------------------*/
  void setupBlockette()
  {
    // The input-type codes line up with the casts in toString: 3 for the TimeStamp fields, 6 for
    // the Blockette31 comment and 1 for the Integer value.
    paramLookup.put( "03", "Beginning effective time");
    paramOutputType.put( "Beginning effective time", "%s");
    paramInputType.put("Beginning effective time", new Integer(3));
    respFieldNames.add("Beginning effective time");

    paramLookup.put( "04", "Ending effective time");
    paramOutputType.put( "Ending effective time", "%s");
    paramInputType.put("Ending effective time", new Integer(3));
    respFieldNames.add("Ending effective time");

    paramLookup.put( "05", "Station comment");
    paramOutputType.put( "Station comment", "%s");
    paramInputType.put("Station comment", new Integer(6)); // Blockette 31
    respFieldNames.add("Station comment");

    paramLookup.put( "06", "Comment value");
    paramOutputType.put( "Comment value", "%d");
    paramInputType.put("Comment value", new Integer(1));
    respFieldNames.add("Comment value");
  }

  /** Returns a compact-string representation of the object. */
  public
  String objToCompString()
  {
    // main's first test compares this no-argument toString with the parsed input.
    return toString ();
  }

  /**
     @param abbrev String returned by the toString method.
     @param lm Map of lookup value to object type.
  */
  public
  void compStringToObj (String abbrev, SeedLookupMap lm)
  {
    // The map is set first because fromString resolves the comment code through lookupMap.
    setLookupMap (lm);
    fromString (abbrev);
  }

  /*-------------------------------------------------------------------*/
  /*-------------------------------- Main()  --------------------------*/
  /*-------------------------------------------------------------------*/
  public static void main( String[] args)
  {
    String test_b051 = TestData.test_b051a;

    StandaloneLookupMap lm = new StandaloneLookupMap();
    String commStr = "CHigh frequence noise~001";
    Blockette31 commVal = new Blockette31();
    commVal.compStringToObj(commStr, lm);
    // The comment is registered under type 6 and key 3 before the Blockette51 is constructed, so
    // parsing can resolve the test string's comment code.
    lm.setLookup(6, new Integer(3), commVal);

    Blockette51 test_val = new Blockette51(test_b051, lm);

    System.out.println("-------- test #1 --------");
    System.out.println(test_val);
    System.out.println(test_b051.length());
    // This prints true only if re-encoding reproduces the test string exactly.
    System.out.println((test_val.toString().compareTo(test_b051)==0));
    System.out.println("-------- test #2 --------");
    test_val.echoResp();

    Date dateStart = new Date();
    System.out.println("       Blockette Hashes to value of: " + test_val.getElfHash());
    // dateEnd is taken before getParamElfHash, so the timing covers only getElfHash.
    Date dateEnd = new Date();
    System.out.println("  Blockette Info Hashes to value of: " + test_val.getParamElfHash());
    long elapsed_time = dateEnd.getTime() - dateStart.getTime();
    System.out.println("hashed " + test_val.toString().length() + " characters in " + elapsed_time + " milliseconds");

    try {
      String fileSep = System.getProperty("file.separator");
      // The path is relative to the working directory. A missing file or a parse failure is
      // printed by the catch below.
      String infile = "test-files" + fileSep + "stacommblkt.resp";
      BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(infile)));
      StandaloneLookupMap lm2 = new StandaloneLookupMap();
      Blockette51 test_val2 = new Blockette51(rd, lm2, 51);
      System.out.println("-------- test #3 --------");
      System.out.println(test_val2);
      test_val2.echoResp();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}

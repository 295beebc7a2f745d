/*
 * Converts a station identifier blockette between its field map and a compact text line. toString
 * writes fixed-width and '~'-terminated fields behind a 3-character type and a 4-character length,
 * and fromString reads them back at the same offsets and in the same order. The network name is
 * stored as a Blockette33 object but written as a numeric code, so both directions go through the
 * shared lookupMap, which compStringToObj sets before parsing. setupBlockette registers each
 * field's SEED number, output format and input-type code. main checks a round trip, times hashing
 * and parses a response file.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * Blockette [050] : Station Identifier Blockette
 */
public class Blockette50
extends SeedBlockette
{
  private static final long serialVersionUID = 1L;

  /*-------------------------------------------------------------------*/
  /*-------------------------------- Constructors    ------------------*/
  /*-------------------------------------------------------------------*/

  public Blockette50()
  {
  }

  public Blockette50( String blktInfo, SeedLookupMap lm)
  {
    super (blktInfo, lm);
  }

  public Blockette50( BufferedReader rd, int blktType)
    throws ParseStageException
  {
    super (rd, blktType);
  }

  public Blockette50( BufferedReader rd, SeedLookupMap lm, int blktType)
    throws ParseStageException
  {
    super (rd, lm, blktType);
  }

  /*-------------------------------------------------------------------*/
  /*-------------------------------- toString()  ----------------------*/
  /*-------------------------------------------------------------------*/
  public String toString(boolean paramFlag, boolean listParamFlag)
  {
    // The result stays empty unless paramFlag is true, so callers must pass true to get any text.
    String returnVal = "";

    String blktStr = "";

    if (paramFlag) {

      // Define local variables for different object types
      Format fmt1s = new Format("%1s");
      // The "%-" formats left-justify and pad with spaces, so Station takes at least 5 characters
      // and Network 2, the widths fromString reads back.
      Format fmt2s = new Format("%-2s");
      Format fmt5s = new Format("%-5s");
      Format fmt2_2d = new Format("%2.2d");
      Format fmt3_3d = new Format("%3.3d");
      Format fmt4_4d = new Format("%4.4d");
      Format fmt5_5d = new Format("%5.5d");
      Format fmt7_1f = new Format("%7.1f");
      Format fmt10_6f = new Format("%10.6f");
      Format fmt11_6f = new Format("%11.6f");
      // Variable-length fields end in '~' instead of being padded, and fromString finds each end
      // with indexOf('~').
      Format fmtvar_str = new Format("%s~");

      // Fill Pairs for Blockette 50
      blktStr += fmt5s.format((String)get("Station"));
      // A missing numeric entry makes the cast yield null, and the following doubleValue() or
      // intValue() throws NullPointerException.
      blktStr += fmt10_6f.format(((Double)get("Latitude (degrees)")).doubleValue());
      blktStr += fmt11_6f.format(((Double)get("Longitude (degrees)")).doubleValue());
      blktStr += fmt7_1f.format(((Double)get("Elevation (m)")).doubleValue());
      blktStr += fmt4_4d.format(((Integer)get("Number of channels")).intValue());
      blktStr += fmt3_3d.format(((Integer)get("Number of station comments")).intValue());
      blktStr += fmtvar_str.format((String)get("Site name"));
      Blockette33 genAbbrev = (Blockette33)get("Network name");
      int mapType = SEED_GENERIC_LOOKUP;
      // The Blockette33 is written as its integer code in the generic map, not as text; fromString
      // reverses this with getMatch on the same map type.
      int lookupVal = lookupMap.getLookup(mapType,genAbbrev);
     blktStr += fmt3_3d.format(lookupVal);
      blktStr += fmt4_4d.format(((Integer)get("32-Bit word order")).intValue());
      blktStr += fmt2_2d.format(((Integer)get("16-Bit word order")).intValue());
      blktStr += fmtvar_str.format(((TimeStamp)get("Start date")).toSeedString());

      // an end date at the max date value is written as empty
      String tmpStr = ((TimeStamp)get("End date")).toSeedString();
	    // An empty field becomes a bare '~', which fromString turns back into a timestamp built
	    // from MAXEPOCHSTR.
	    if (tmpStr.compareTo(MAXSEEDSTR) == 0 ) {
			blktStr += fmtvar_str.format("");
	      } else {
			blktStr += fmtvar_str.format(tmpStr);
	      }
      blktStr += fmt1s.format((String)get("Update flag"));
      blktStr += fmt2s.format((String)get("Network"));

      // Add blockette type and length [nnn(3), nnnn(4)]
      returnVal += fmt3_3d.format(getType());
      // The length counts the 7 header characters too. Assume every value fits its width. The
      // fixed-width fields total 52 characters, so a 10-character site name, a 17-character start
      // date and an empty end date give 52 + 11 + 18 + 1 = 82, and the length field is 89.
      returnVal += fmt4_4d.format( blktStr.length() + 7);

      // Add blockette fields to blockette string
      returnVal += blktStr;
    }

    return returnVal;
  }

  public boolean fromString( String blktInfo)
  {
	  // Fields are read at the offsets toString writes: type 0–3, length 3–7, station 7–12,
	  // latitude 12–22, longitude 22–33, elevation 33–40, channels 40–44 and comments 44–47. The
	  // site name follows, up to the first '~'. Only NumberFormatException is turned into false.
	  // Short input or a missing '~' raises an index exception that reaches the caller. Fields
	  // stored before a failure stay in the map.
	  try {

		  int sIdx = 0;
		  int eIdx = sIdx+3;
		  int stageSeqNo = -1, prevStageSeqNo = -1;

		  // Set blockette type [ttt]
		  setType((new Integer(blktInfo.substring(sIdx, eIdx).trim())).intValue());
		  sIdx  += 3;

		  // Skip over blockette length [cccc]
		  eIdx = sIdx+4;
		  // The four length characters are skipped without being checked against the string's real
		  // length.
		  sIdx = eIdx;
		  eIdx = sIdx +5;
		  put ("Station", blktInfo.substring(sIdx,eIdx).trim());
		  sIdx= eIdx;
		  eIdx= sIdx+10;
		  put ("Latitude (degrees)", new Double(blktInfo.substring(sIdx,eIdx).trim()));
		  sIdx= eIdx;
		  eIdx= sIdx+11;
		  put ("Longitude (degrees)", new Double(blktInfo.substring(sIdx,eIdx).trim()));
		  sIdx= eIdx;
		  eIdx= sIdx+7;
		  put ("Elevation (m)", new Double(blktInfo.substring(sIdx,eIdx).trim()));
		  sIdx= eIdx;
		  eIdx= sIdx+4;
		  // A blank count is stored as 0 instead of making the Integer constructor throw.
		  String tmpString = blktInfo.substring(sIdx,eIdx).trim();
		  if (tmpString == null || tmpString.length() == 0)
			  tmpString = "0";
		  put ("Number of channels", new Integer(tmpString));
		  sIdx= eIdx;
		  eIdx= sIdx+3;
		  tmpString = blktInfo.substring(sIdx,eIdx).trim();
		  if (tmpString == null || tmpString.length() == 0)
			  tmpString = "0";
		  put ("Number of station comments", new Integer(tmpString));
		  sIdx= eIdx;
		  // indexOf runs on the remainder, so adding sIdx turns its relative position into an
		  // absolute index.
		  eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
		  put ("Site name", blktInfo.substring(sIdx,eIdx).trim());
		  sIdx= eIdx + 1;
		  eIdx= sIdx+3;
		  Integer lookupVal = new Integer (blktInfo.substring(sIdx,eIdx).trim());
		  int mapType = SEED_GENERIC_LOOKUP;
		  // The 3-digit code is resolved back to a Blockette33 through lookupMap, so the map must
		  // already hold an entry for that code.
		  Blockette33 genAbbrev = (Blockette33)lookupMap.getMatch (mapType, lookupVal);
		  put ("Network name", genAbbrev);
		  sIdx= eIdx;
		  eIdx= sIdx+4;
		  put ("32-Bit word order", new Integer(blktInfo.substring(sIdx,eIdx).trim()));
		  sIdx= eIdx;
		  eIdx= sIdx+2;
		  put ("16-Bit word order", new Integer(blktInfo.substring(sIdx,eIdx).trim()));
		  sIdx= eIdx;
		  eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
		  put ("Start date", TimeStamp.buildTimestamp(blktInfo.substring(sIdx,eIdx).trim()));
		  sIdx= eIdx + 1;
		  eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
		  // sIdx equals eIdx when a '~' follows the previous one directly. An end field that is
		  // empty or only whitespace gets the MAXEPOCHSTR timestamp.
		  if ( sIdx != eIdx)
		  // assume variable length strings
		  {
			  // string is "strings~" if it has something in the end date.
			  tmpString=blktInfo.substring(sIdx,eIdx).trim();
			  if ( tmpString.length() == 0 )
			  	put ("End date",  TimeStamp.buildTimestamp(MAXEPOCHSTR));
			  else
			  	put ("End date", TimeStamp.buildTimestamp(tmpString));
		  }
		  else
		  {
			  // string is "~" if it has no end date.  Put the max date value
			  put ("End date",  TimeStamp.buildTimestamp(MAXEPOCHSTR));
		  }
		  sIdx= eIdx + 1;
		  eIdx= sIdx+1;
		  put ("Update flag", blktInfo.substring(sIdx,eIdx).trim());
		  // The update flag is one character, so stepping sIdx by one lands on the 2-character
		  // Network code, the last field.
		  sIdx++;
		  eIdx= sIdx+2;
		  put ("Network",blktInfo.substring(sIdx,eIdx).trim());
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
    // Field numbers 03–16 map to the keys that toString and fromString use. The input-type codes
    // line up with the casts there: 0 for String, 1 for Integer, 2 for Double, 3 for TimeStamp and
    // 7 for the Blockette33 network name. The Double output formats match toString's widths.
    paramLookup.put( "03", "Station");
    paramOutputType.put( "Station", "%s");
    paramInputType.put("Station", new Integer(0));
    respFieldNames.add("Station");

    paramLookup.put( "04", "Latitude (degrees)");
    paramOutputType.put( "Latitude (degrees)", "%10.6f");
    paramInputType.put("Latitude (degrees)", new Integer(2));
    respFieldNames.add("Latitude (degrees)");

    paramLookup.put( "05", "Longitude (degrees)");
    paramOutputType.put( "Longitude (degrees)", "%11.6f");
    paramInputType.put("Longitude (degrees)", new Integer(2));
    respFieldNames.add("Longitude (degrees)");

    paramLookup.put( "06", "Elevation (m)");
    paramOutputType.put( "Elevation (m)", "%7.1f");
    paramInputType.put("Elevation (m)", new Integer(2));
    respFieldNames.add("Elevation (m)");

    paramLookup.put( "07", "Number of channels");
    paramOutputType.put( "Number of channels", "%d");
    paramInputType.put("Number of channels", new Integer(1));
    respFieldNames.add("Number of channels");

    paramLookup.put( "08", "Number of station comments");
    paramOutputType.put( "Number of station comments", "%d");
    paramInputType.put("Number of station comments", new Integer(1));
    respFieldNames.add("Number of station comments");

    paramLookup.put( "09", "Site name");
    paramOutputType.put( "Site name", "%s");
    paramInputType.put("Site name", new Integer(0));
    respFieldNames.add("Site name");

    paramLookup.put( "10", "Network name");
    paramOutputType.put( "Network name", "%s");
    paramInputType.put("Network name", new Integer(7)); // Blockette 33
    respFieldNames.add("Network name");

    paramLookup.put( "11", "32-Bit word order");
    paramOutputType.put( "32-Bit word order", "%d");
    paramInputType.put("32-Bit word order", new Integer(1));
    respFieldNames.add("32-Bit word order");

    paramLookup.put( "12", "16-Bit word order");
    paramOutputType.put( "16-Bit word order", "%d");
    paramInputType.put("16-Bit word order", new Integer(1));
    respFieldNames.add("16-Bit word order");

    paramLookup.put( "13", "Start date");
    paramOutputType.put( "Start date", "%s");
    paramInputType.put("Start date", new Integer(3));
    respFieldNames.add("Start date");

    paramLookup.put( "14", "End date");
    paramOutputType.put( "End date", "%s");
    paramInputType.put("End date", new Integer(3));
    respFieldNames.add("End date");

    paramLookup.put( "15", "Update flag");
    paramOutputType.put( "Update flag", "%s");
    paramInputType.put("Update flag", new Integer(0));
    respFieldNames.add("Update flag");

    paramLookup.put( "16", "Network");
    paramOutputType.put( "Network", "%s");
    paramInputType.put("Network", new Integer(0));
    respFieldNames.add("Network");

  }

  /** Returns a compact-string representation of the object. */
  public
  String objToCompString()
  {
    // main's first test compares this no-argument toString against the parsed input to check an
    // exact round trip.
    return toString ();
  }

  /**
     @param abbrev String returned by the toString method.
     @param lm Map of lookup value to object type.
  */
  public
  void compStringToObj (String abbrev, SeedLookupMap lm)
  {
    // The map is set first because fromString resolves the network-name code through lookupMap.
    setLookupMap (lm);
    fromString (abbrev);
  }

  /*-------------------------------------------------------------------*/
  /*-------------------------------- Main()  --------------------------*/
  /*-------------------------------------------------------------------*/
  public static void main( String[] args)
  {
    String test_b050 = TestData.test_b050a;
    StandaloneLookupMap lm = new StandaloneLookupMap();
    String genStr = "(GSN) Global Seismograph Network (IRIS/IDA)";
    Blockette33 genVal = new Blockette33();
    genVal.compStringToObj(genStr , lm);
    // The Blockette33 must be in the map before the Blockette50 is built, because the constructor
    // receives lm to resolve the network-name code.
    lm.setLookup(7, new Integer(7), genVal);

    Blockette50 test_val = new Blockette50(test_b050, lm);

    System.out.println("-------- test #1 --------");
    System.out.println(test_val);
    System.out.println(test_b050.length());
    // This prints true only if re-encoding reproduces the test string character for character.
    System.out.println((test_val.toString().compareTo(test_b050)==0));
    System.out.println("-------- test #2 --------");
    test_val.echoResp();

    Date dateStart = new Date();
    System.out.println("       Blockette Hashes to value of: " + test_val.getElfHash());
    // dateEnd is taken before getParamElfHash runs, so the printed time covers only getElfHash.
    Date dateEnd = new Date();
    System.out.println("  Blockette Info Hashes to value of: " + test_val.getParamElfHash());
    long elapsed_time = dateEnd.getTime() - dateStart.getTime();
    System.out.println("hashed " + test_val.toString().length() + " characters in " + elapsed_time + " milliseconds");

    try {
      String fileSep = System.getProperty("file.separator");
      // The path is relative to the working directory. A missing file ends in the catch below with
      // a printed stack trace, and test #3 prints nothing.
      String infile = "test-files" + fileSep + "stablkt.resp";
      BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(infile)));
      // Test #3 parses with an empty lookup map.
      StandaloneLookupMap lm2 = new StandaloneLookupMap();
      Blockette50 test_val2 = new Blockette50(rd, lm2, 50);
      System.out.println("-------- test #3 --------");
      System.out.println(test_val2);
      test_val2.echoResp();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}

package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedReader;
import java.util.Date;

/** 
 * Time span blockette of a response. Extends SeedBlockette directly
 * rather than SeedResponseBlockette.
 */
public class Blockette70 extends SeedBlockette {   
  private static final long serialVersionUID = 1L;

  public Blockette70() {
  }  
  
  public Blockette70(String blktInfo, SeedLookupMap lm) {
    super(blktInfo, lm);
  }
  
  public Blockette70(BufferedReader rd, int blktType) throws ParseStageException {
    super(rd, blktType);
  }  
  
  public Blockette70(BufferedReader rd, SeedLookupMap lm, int blktType)
    throws ParseStageException {
    super(rd, lm, blktType);
  }
  
  /**
   * Produces nothing unless paramFlag is set, since this blockette has no list parameters.
   */
  public String toString(boolean paramFlag, boolean listParamFlag) {
    String returnVal = "";
    String blktStr = "";
    
    if (paramFlag) {
      Format fmt3_3d = new Format("%3.3d");
      Format fmt4_4d = new Format("%4.4d");
      Format fmt1s = new Format("%1s");
      Format fmt_vars = new Format("%s~");
      
      // The flag is one character; both times follow, each terminated by '~' as fromString
      // expects.
      blktStr += fmt1s.format((String)get("Time span flag"));
      
      TimeStamp start = (TimeStamp)get("Time span start time");
      blktStr += fmt_vars.format(start.toSeedString());

      TimeStamp end = (TimeStamp)get("Time span end time");
      blktStr += fmt_vars.format(end.toSeedString());
      
      returnVal += fmt3_3d.format(getType());
      // 7 is added for the 3-digit type and 4-digit length fields prepended to the body.
      returnVal += fmt4_4d.format(blktStr.length()+7);
      returnVal += blktStr;
    }
    
    return returnVal;
  }
  
  /**
   * Parses fixed offsets: type at 0-2, length at 3-6 (skipped), flag at 7, then two '~'-terminated
   * times. Returns false on a malformed number.
   */
  public boolean fromString(String blktInfo) {
    try {
      int sIdx = 0;
      int eIdx = sIdx + 3;  /* blockette type field */
      int stageSeqNo = -1;
      int prevStageSeqNo = -1;
      
      /* the first field should be always 070 */
      setType(new Integer(blktInfo.substring(sIdx, eIdx).trim()));
      
      /* field 2 blockette length */
      sIdx += 3;		  
      eIdx += 4;
      
      /* field 3 Time span flag */
      sIdx += 4;
      eIdx += 1;
      put("Time span flag", blktInfo.substring(sIdx, eIdx).trim());
      
      /* field 4 Time span start */
      sIdx += 1;
      // indexOf is relative to the substring, so sIdx is added back; if '~' is missing this yields
      // sIdx-1 and substring throws.
      eIdx = blktInfo.substring(sIdx).indexOf('~')+sIdx;
      String tmpStr = blktInfo.substring(sIdx, eIdx).trim();
      put("Time span start time", TimeStamp.buildTimestamp(tmpStr));
      
      /* field 5 Time span end */
      sIdx = eIdx+1;
      eIdx = blktInfo.substring(sIdx).indexOf('~')+sIdx;
      tmpStr = blktInfo.substring(sIdx, eIdx).trim();
      put("Time span end time", TimeStamp.buildTimestamp(tmpStr));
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
  
  void setupBlockette() {
    paramLookup.put("03", "Time span flag");
    paramOutputType.put("Time span flag", "%1s");
    paramInputType.put("Time span flag", new Integer(0));
    respFieldNames.add("Time span flag");
    
    paramLookup.put("04", "Time span start time");
    paramOutputType.put("Time span start time", "%s");
    // Input type code 3 marks both time fields; they are stored as TimeStamp objects built from
    // SEED time strings.
    paramInputType.put("Time span start time", new Integer(3));
    respFieldNames.add("Time span start time");
    
    paramLookup.put("05", "Time span end time");
    paramOutputType.put("Time span end time", "%s");
    paramInputType.put("Time span end time", new Integer(3));
    respFieldNames.add("Time span end time");
  }
  
  public String objToCompString() {
    return toString();
  }
  
  public void compStringToObj(String abbrev, SeedLookupMap lm) {
    setLookupMap(lm);
    
    fromString(abbrev);
  }
  
  
  public static void main (String[] args) {
    String test_b070 = edu.valrotra.seedutils.TestData.test_b070a;
    StandaloneLookupMap lm = new StandaloneLookupMap();
    
    Blockette70 test_val = new Blockette70(test_b070, lm);
    
    System.out.println("-------- test #1 --------");
    System.out.println(test_val);
    System.out.println(test_b070.length());
    System.out.println(test_val.toString().compareTo(test_b070) == 0);
    
    System.out.println("-------- test #2 --------");
    
    test_val.echoResp();
    
    Date dateStart = new Date();
    System.out.println("       Blockette Hashes to value of: " + test_val.getElfHash());
    Date dateEnd = new Date();
    
    System.out.println("  Blockette Info Hashes to value of: " + test_val.getParamElfHash());
    
    long elapsed_time = dateEnd.getTime() - dateStart.getTime();
    System.out.println("hashed " + test_val.toString().length() + " characters in " +
		       elapsed_time + " milliseconds");
  }
}

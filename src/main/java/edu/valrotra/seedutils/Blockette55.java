package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;

import java.io.BufferedReader;
import java.util.ArrayList;

/**
 * Implements a SEED Blockette 55 (response list) as a class.
 */
public class Blockette55 extends SeedResponseBlockette {

  /**
   * default constructor
   */
  public Blockette55() { }

  public Blockette55(String blktInfo, SeedLookupMap lm) {
    super(blktInfo, lm);
  }

  public Blockette55(BufferedReader rd, int blktType) throws ParseStageException {
    super(rd, blktType);

    checkNumParams();
  }

  public Blockette55(BufferedReader rd, SeedLookupMap lm, int blktType) throws ParseStageException {
    super(rd, lm, blktType);

    checkNumParams();
  }

  /**
   * checks the "Number of responses" is consistent with responses in blockette
   */
  void checkNumParams() throws ParseStageException {
    ArrayList responsesRet;
    int totNum;

    // check to see that number of responses found in blockette is what is specified
    responsesRet = (ArrayList) get("responses");
    totNum = ((Integer) get("Number of responses")).intValue();
    // Every parsed line adds its count to "Number of responses", so this total must equal the
    // number of value rows actually collected. Any difference means the fixed-width fields were
    // misread.
    if (totNum != responsesRet.size())
      throw new ParseStageException("'Number of responses' found (" + responsesRet.size() + " != 'Number of responses'"
          + " in blockette (" + ((Integer) get("Number of responses")).intValue() + ")");
  }

  /**
   *  return the blockette as a string with or without type and record length
   *  @param paramFlag signals whether type and blockette record length are to be prepended to the output.
   *  @param listParamFlag signals whether response values are to be output.
   *  @return a string representation of the blockette
   */
  public String toString(boolean paramFlag, boolean listParamFlag) {
    String returnVal = "";
    String blktStr = "";
    String respHdr = "";
    int respValIdx, int_tmp, blktNum, nRespVals, totNum;
    final int mapType = SEED_UNITS_LOOKUP;

    Format fmt2_2d = new Format("%2.2d");
    Format fmt3_3d = new Format("%3.3d");
    Format fmt4_4d = new Format("%4.4d");
    Format fmt12_5e = new Format("%12.5E");

    // append static parameter items, if requested
    if (paramFlag) {

      // build the stage header that is repeated in front of each blockette
      respHdr += fmt2_2d.format(((Integer) get("Stage sequence number")).intValue());

      // write name from unit blockette (34)
      int_tmp = lookupMap.getLookup(mapType, (Blockette34) get("Response input units"));
      respHdr += fmt3_3d.format(int_tmp);

      // write name from unit blockette (34)
      int_tmp = lookupMap.getLookup(mapType, (Blockette34) get("Response output units"));
      respHdr += fmt3_3d.format(int_tmp);
    }

    // total number of response values
    nRespVals = (Integer) get("Number of responses");

    // append response values, if requested
    if (listParamFlag) {
      respValIdx = 0;
      totNum = 0;

      ArrayList responsesList, tmpList;
      String val;
      responsesList = (ArrayList) get("responses");

      // Splits the values across several blockettes of at most MAXNUMVALS rows each. Every
      // blockette except the last ends with a newline, and the last one is appended after the
      // loop.
      while (true) {
        val = "";
        // Each row becomes five 12-character fields, so one blockette carries at most 166 * 60 =
        // 9960 characters of values.
        for (blktNum = 0; blktNum < MAXNUMVALS && totNum < nRespVals; blktNum++, totNum++) {
          tmpList = (ArrayList) responsesList.get(respValIdx);
          val += fmt12_5e.format(((Double) tmpList.get(0)).doubleValue());
          val += fmt12_5e.format(((Double) tmpList.get(1)).doubleValue());
          val += fmt12_5e.format(((Double) tmpList.get(2)).doubleValue());
          val += fmt12_5e.format(((Double) tmpList.get(3)).doubleValue());
          val += fmt12_5e.format(((Double) tmpList.get(4)).doubleValue());
          respValIdx++;
        }

        // append to the total blockette string
        if (paramFlag) 
          blktStr += respHdr + fmt4_4d.format(blktNum) + val;
        else
          blktStr += val;

        // check to see if it needs another blockette
        if (blktNum == MAXNUMVALS && totNum != nRespVals) {
          if (paramFlag) {
            returnVal += fmt3_3d.format(getType());
            // The 7 counts the 3-digit type and the 4-digit length field, so the length covers the
            // whole blockette.
            returnVal += fmt4_4d.format(blktStr.length() + 7) + blktStr + "\n";
          } else 
            returnVal += blktStr + "\n";

          // reset parameters for outputting of next blockette
          blktNum = 0;
          blktStr = "";
        }

        // outta here
        else
          break;
      }
    }

    // without list values, output only the header and the response count
    if (paramFlag)
      if (!listParamFlag)
        blktStr = respHdr + fmt3_3d.format(nRespVals);

    // append block type and block length, if requested
    if (paramFlag) {
      returnVal += fmt3_3d.format(getType());
      // A full blockette has 12 header characters and 9960 value characters; adding the
      // 7-character prefix gives 9979, which still fits the 4-digit length field.
      returnVal += fmt4_4d.format(blktStr.length() + 7) + blktStr;
    } else 
      returnVal += blktStr;

    return (returnVal);
  }

  /**
    Create a Blockette from its fixed-width string form. Continuation lines
    belonging to the same stage are read as well.
  */
  public boolean fromString(String blktInfo) {
    int sIdx, eIdx, tmpIdx, nlisted;
    boolean isFirst;
    Integer tmpVal;
    ArrayList fapList, fapVal;
    int stageSeqNo, prevStageSeqNo;

    /*
      Check parameters for format and correctness.
     */
    try {

      fapList = new ArrayList();
      stageSeqNo = prevStageSeqNo = -1;
      nlisted = 0;
      tmpIdx = -1;
      isFirst = true;

      sIdx = 0;
      eIdx = sIdx + 3;

      do {
        if (isFirst) {
          // First-line layout: type 0-3, length 3-7 (skipped), stage 7-9, input units 9-12, output
          // units 12-15, count 15-19, values from 19 on.
          setType(new Integer(blktInfo.substring(sIdx, eIdx).trim()));
          // sIdx is 0 here, so this moves it to 3, past the type field.
          sIdx += eIdx;
          eIdx = sIdx + 4;

          sIdx += 4;
          eIdx = sIdx + 2;
          stageSeqNo = (tmpVal = new Integer(blktInfo.substring(sIdx, eIdx).trim())).intValue();
          put("Stage sequence number", tmpVal);

          sIdx += 2;
          eIdx = sIdx + 3;
          // The 3-digit field is a lookup key into the unit map (type 8). The blockette stores the
          // matched Blockette34 object, not the number.
          Blockette34 unitsAbbrev = (Blockette34) lookupMap.getMatch(8, new Integer(blktInfo.substring(sIdx,
              eIdx).trim()));
          put("Response input units", unitsAbbrev);

          sIdx += 3;
          eIdx = sIdx + 3;
          unitsAbbrev = (Blockette34) lookupMap.getMatch(8, new Integer(blktInfo.substring(sIdx,
              eIdx).trim()));
          put("Response output units", unitsAbbrev);

          sIdx += 3;
          eIdx = sIdx + 4;
          // Counts from every line are summed. tmpVal keeps only this line's count, which drives
          // the value loop below.
          nlisted += (tmpVal = new Integer(blktInfo.substring(sIdx, eIdx).trim())).intValue();
          sIdx += 4;

          isFirst = false;
        }

        else {

          // The previous stage number is remembered so the loop stops once a line belongs to
          // another stage.
          prevStageSeqNo = stageSeqNo;
          // Continuation lines repeat the type and length fields, which are skipped here.
          sIdx += 7;
          eIdx = sIdx + 2;
          stageSeqNo = (tmpVal = new Integer(blktInfo.substring(sIdx, eIdx).trim())).intValue();
          if (stageSeqNo != prevStageSeqNo)
            break;

          // Skips the stage and both unit fields to reach the count field.
          sIdx += 8;
          eIdx = sIdx + 4;
          nlisted += (tmpVal = new Integer(blktInfo.substring(sIdx, eIdx).trim())).intValue();

          sIdx += 4;
        }

        // extract the FAPs
        for (int i_fap = 0; i_fap < tmpVal.intValue(); i_fap++) {
          fapVal = new ArrayList();
          eIdx = sIdx + 12;
          fapVal.add(new Double(blktInfo.substring(sIdx, eIdx).trim()));
          sIdx += 12;
          eIdx = sIdx + 12;
          fapVal.add(new Double(blktInfo.substring(sIdx, eIdx).trim()));
          sIdx += 12;
          eIdx = sIdx + 12;
          fapVal.add(new Double(blktInfo.substring(sIdx, eIdx).trim()));
          sIdx += 12;
          eIdx = sIdx + 12;
          fapVal.add(new Double(blktInfo.substring(sIdx, eIdx).trim()));
          sIdx += 12;
          eIdx = sIdx + 12;
          fapVal.add(new Double(blktInfo.substring(sIdx, eIdx).trim()));
          sIdx += 12;

          fapList.add(fapVal);
        }

        // Moves to the start of the next line. When no further line follows, parsing ends after this
        // line.
        if ((tmpIdx = blktInfo.substring(sIdx).indexOf("\n")) >= 0 && sIdx + tmpIdx + 1 < blktInfo.length())
          sIdx += (tmpIdx + 1);
        else
          break;

      } while (prevStageSeqNo < 0 || stageSeqNo == prevStageSeqNo);

      put("Number of responses", new Integer(nlisted));
      put("responses", fapList);

      return (true);
    }
    catch (NumberFormatException e) {
      e.printStackTrace();
      return (false);
    }

  }

  void setupBlockette() {

    paramLookup.put("03", "Stage sequence number");
    paramOutputType.put("Stage sequence number", "%d");
    paramInputType.put("Stage sequence number", new Integer(1));
    respFieldNames.add("Stage sequence number");

    paramLookup.put("04", "Response input units");
    paramOutputType.put("Response input units", "%s");
    paramInputType.put("Response input units", new Integer(8));
    respFieldNames.add("Response input units");

    paramLookup.put("05", "Response output units");
    paramOutputType.put("Response output units", "%s");
    paramInputType.put("Response output units", new Integer(8));
    respFieldNames.add("Response output units");

    paramLookup.put("06", "Number of responses");
    paramOutputType.put("Number of responses", "%d");
    paramInputType.put("Number of responses", new Integer(1));
    respFieldNames.add("Number of responses");

    // Fields 07-11 form one list entry per response row, with one input type and one output format
    // for each of the five values.
    listParamLookup.put("07-11", "responses");
    ArrayList tmpList;
    tmpList = new ArrayList();
    tmpList.add(new Integer(2));
    tmpList.add(new Integer(2));
    tmpList.add(new Integer(2));
    tmpList.add(new Integer(2));
    tmpList.add(new Integer(2));
    listParamInputTypes.put("responses", tmpList);
    tmpList = new ArrayList();
    tmpList.add("%12.5E");
    tmpList.add("%12.5E");
    tmpList.add("%12.5E");
    tmpList.add("%12.5E");
    tmpList.add("%12.5E");
    listParamOutputTypes.put("responses", tmpList);
    // Starts with an empty list, so checkNumParams and toString always find a list under
    // "responses".
    put("responses", new ArrayList());
    respFieldNames.add("responses");

  }

  /**
   *  return the blockette as a string for comparing to other blockettes.
   *  @return a String which can be the basis for comparison to other blockettes.
   */
  public String objToCompString() {
    return (toString());
  }

  /**
   *  initialize the contents of the blockette from a comparison string.
   *  @param abbrev The string configuration for the blockette.
   *  @param lm The lookup map to be consulted during configuration.
   */
  public void compStringToObj(String abbrev, SeedLookupMap lm) {
    setLookupMap(lm);
    fromString(abbrev);
  }

  /**
   *  test program. Method to test function of parsing classes.
   *
   *  @param args All arguments are currently ignored.
   */
  public static void main(String args[]) {

    // test parsing
    String test_b055 = TestData.test_b055a;

    StandaloneLookupMap lm = new StandaloneLookupMap();

    // add some lookup values for stuff in "test_b055a"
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

    Blockette55 test_val = new Blockette55(test_b055, lm);

    System.out.println("-------- test #1 --------");
    System.out.println(test_val);
    System.out.println((test_b055.length()));
    System.out.println((test_val.toString().compareTo(test_b055) == 0));

    System.out.println("-------- test #2 --------");
    test_val.echoResp();

    System.out.println("     Blockette Hashes to value of: " + test_val.getElfHash());
    System.out.println("Blockette Info Hashes to value of: " + test_val.getParamElfHash());
    System.out.println("      FAP Values Hash to value of: " + test_val.getListParamElfHash());

  }

  private static final long serialVersionUID = 1L;

  /**
   * 166 rows keep one blockette within the 4-digit length field (see the arithmetic at the final
   * length calculation).
   */
  public static final int MAXNUMVALS = 166;
}

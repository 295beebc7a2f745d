package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;

import java.io.BufferedReader;

/**
 * Implements a SEED Blockette 57 (decimation) as a class.
 */
public class Blockette57 extends SeedResponseBlockette {

  /**
   * default constructor
   */
  public Blockette57() { }

  public Blockette57(String blktInfo, SeedLookupMap lm) {
    super(blktInfo, lm);
  }

  public Blockette57(BufferedReader rd, int blktType) throws ParseStageException {
    super(rd, blktType);
  }

  public Blockette57(BufferedReader rd, SeedLookupMap lm, int blktType) throws ParseStageException {
    super(rd, lm, blktType);
  }

  /**
   *  return the blockette as a string with or without type and record length
   *  @param paramFlag signals whether type and blockette record length are to be prepended to output.
   *  @param listParamFlag signals whether list values are to be output.
   *  @return a string representation of the blockette.
   */
  public String toString(boolean paramFlag, boolean listParamFlag) {
    String returnVal = "";
    String blktStr = "";

    Format fmt2_2d = new Format("%2.2d");
    Format fmt3_3d = new Format("%3.3d");
    Format fmt4_4d = new Format("%4.4d");
    Format fmt5_5d = new Format("%5.5d");
    Format fmt10_4e = new Format("%10.4E");
    Format fmt11_4e = new Format("%11.4E");

    if (paramFlag) {
      blktStr += fmt2_2d.format(((Integer) get("Stage sequence number")).intValue());
      // The output widths 2+10+5+5+11+11 give 44 characters, so the length field is 51 once the
      // 7-character type and length prefix is added.
      blktStr += fmt10_4e.format(((Double) get("Input sample rate")).doubleValue());
      blktStr += fmt5_5d.format(((Integer) get("Decimation factor")).intValue());
      blktStr += fmt5_5d.format(((Integer) get("Decimation offset")).intValue());
      blktStr += fmt11_4e.format(((Double) get("Estimated delay (seconds)")).doubleValue());
      blktStr += fmt11_4e.format(((Double) get("Correction applied (seconds)")).doubleValue());

      returnVal = fmt3_3d.format(getType());
      returnVal += fmt4_4d.format(blktStr.length() + 7) + blktStr;
    }

    // Without paramFlag the result is empty, because this blockette has no list values to print.
    return (returnVal);
  }

  /**
    Create a Blockette from its fixed-width string form.
  */
  public boolean fromString(String blktInfo) {
    int sIdx, eIdx;

    /*
      Check parameters for format and correctness.
     */
    try {
      sIdx = 0;
      eIdx = sIdx + 3;
      // Layout: type 0-3, length 3-7 (skipped), stage 7-9, sample rate 9-19, factor 19-24, offset
      // 24-29, delay 29-40, correction 40-51.
      setType(new Integer(blktInfo.substring(sIdx, eIdx).trim()));

      // The length field is not read. Offsets depend only on the fixed widths, not on the stored
      // length.
      sIdx += 3;
      eIdx = sIdx + 4;

      sIdx += 4;
      eIdx = sIdx + 2;
      put("Stage sequence number", new Integer(blktInfo.substring(sIdx, eIdx).trim()));

      sIdx += 2;
      eIdx = sIdx + 10;
      put("Input sample rate", new Double(blktInfo.substring(sIdx, eIdx).trim()));

      sIdx += 10;
      eIdx = sIdx + 5;
      put("Decimation factor", new Integer(blktInfo.substring(sIdx, eIdx).trim()));

      sIdx += 5;
      eIdx = sIdx + 5;
      put("Decimation offset", new Integer(blktInfo.substring(sIdx, eIdx).trim()));

      sIdx += 5;
      eIdx = sIdx + 11;
      put("Estimated delay (seconds)", new Double(blktInfo.substring(sIdx, eIdx).trim()));

      sIdx += 11;
      eIdx = sIdx + 11;
      put("Correction applied (seconds)", new Double(blktInfo.substring(sIdx, eIdx).trim()));

      return (true);
    }
    catch (NumberFormatException e) {
      return (false);
    }

  }

  void setupBlockette() {

    // The output formats here match the widths used by toString and fromString, so a blockette
    // written by toString parses back to the same fields.
    paramLookup.put("03", "Stage sequence number");
    paramOutputType.put("Stage sequence number", "%d");
    paramInputType.put("Stage sequence number", new Integer(1));
    respFieldNames.add("Stage sequence number");

    paramLookup.put("04", "Input sample rate");
    paramOutputType.put("Input sample rate", "%10.4E");
    paramInputType.put("Input sample rate", new Integer(2));
    respFieldNames.add("Input sample rate");

    paramLookup.put("05", "Decimation factor");
    paramOutputType.put("Decimation factor", "%d");
    paramInputType.put("Decimation factor", new Integer(1));
    respFieldNames.add("Decimation factor");

    paramLookup.put("06", "Decimation offset");
    paramOutputType.put("Decimation offset", "%d");
    paramInputType.put("Decimation offset", new Integer(1));
    respFieldNames.add("Decimation offset");

    paramLookup.put("07", "Estimated delay (seconds)");
    paramOutputType.put("Estimated delay (seconds)", "%11.4E");
    paramInputType.put("Estimated delay (seconds)", new Integer(2));
    respFieldNames.add("Estimated delay (seconds)");

    paramLookup.put("08", "Correction applied (seconds)");
    paramOutputType.put("Correction applied (seconds)", "%11.4E");
    paramInputType.put("Correction applied (seconds)", new Integer(2));
    respFieldNames.add("Correction applied (seconds)");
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
    String test_b057 = TestData.test_b057a;

    StandaloneLookupMap lm = new StandaloneLookupMap();

    Blockette57 test_val = new Blockette57(test_b057, lm);

    System.out.println("-------- test #1 --------");
    System.out.println(test_val);
    System.out.println((test_b057.length()));
    // Checks that writing the parsed blockette back gives the original text character for
    // character.
    System.out.println((test_val.toString().compareTo(test_b057) == 0));

    System.out.println("-------- test #2 --------");
    test_val.echoResp();

    System.out.println("     Blockette Hashes to value of: " + test_val.getElfHash());
    System.out.println("Blockette Info Hashes to value of: " + test_val.getParamElfHash());
    System.out.println("     List Values Hash to value of: " + test_val.getListParamElfHash());

  }

  private static final long serialVersionUID = 1L;

}

/*
 * Holds one SEED blockette 58 as named entries in the map it inherits: stage sequence number,
 * gain, gain frequency, a calibration count, and a list of calibrations under "calibVals".
 * fromString cuts a fixed-width text record into these entries, and toString writes the same
 * layout back, so both must keep the same field widths and the '~' terminator. The reader-based
 * constructors also run checkNumParams, which rejects a record whose stated calibration count
 * differs from the list parsed. setupBlockette registers each field's number, output format and
 * input code.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;

import java.io.BufferedReader;
import java.util.ArrayList;

/**
 * Blockette 58 class
 *
 * please see the SEED format reference manual for details
 */
public class Blockette58 extends SeedBlockette {
    private static final long serialVersionUID = 1L;

    public Blockette58() {
        super();
    }

    public Blockette58(final String blktInfo, final SeedLookupMap lm) {
        super(blktInfo, lm);
    }

    public Blockette58(final BufferedReader rd, final int blktType)
        throws ParseStageException {
        super(rd, blktType);
        this.checkNumParams();
    }

    public Blockette58(final BufferedReader rd, final SeedLookupMap lm,
        final int blktType) throws ParseStageException {
        super(rd, lm, blktType);
        this.checkNumParams();
    }

    /**
     * Compares the stored "Number of calibrations" with the size of the calibVals list and throws
     * ParseStageException when they differ, so a record saying 02 but carrying one calibration
     * fails here rather than later in toString.
     */
    void checkNumParams() throws ParseStageException {
        final ArrayList calibVals = (ArrayList) this.get("calibVals");

        if (((Integer) this.get("Number of calibrations")).intValue() != calibVals.size()) {
            throw new ParseStageException(
                new StringBuffer(
                    "'Number of calibrations' found (").append(calibVals.size())
                                                       .append(" != 'Number of calibrations' in blockette (")
                                                       .append(((Integer) this.get(
                            "Number of calibrations")).intValue()).append(")")
                                                       .toString());
        }
    }

    /**
     * Builds the fixed-width record from the stored entries; paramFlag adds the scalar fields plus
     * the type and length prefix, and listParamFlag adds the calibration entries.
     */
    public String toString(final boolean paramFlag, final boolean listParamFlag) {
        String returnVal = "";
        String blktStr = "";
        final Format fmt2_2d = new Format("%2.2d");
        final Format fmt3_3d = new Format("%3.3d");
        final Format fmt4_4d = new Format("%4.4d");
        final Format fmt12_5e = new Format("%12.5E");
        final Format fmtvar_str = new Format("%s~");

        // Scalar fields use the same widths fromString slices: 2 digits, two 12-character numbers,
        // then 2 digits.
        if (paramFlag) {
            blktStr = new StringBuffer(String.valueOf(blktStr)).append(fmt2_2d.format(
                        ((Integer) this.get("Stage sequence number")).intValue()))
                                                               .toString();
            blktStr = new StringBuffer(String.valueOf(blktStr)).append(fmt12_5e.format(
                        ((Double) this.get("Gain")).doubleValue())).toString();
            blktStr = new StringBuffer(String.valueOf(blktStr)).append(fmt12_5e.format(
                        ((Double) this.get("Gain frequency")).doubleValue()))
                                                               .toString();
            blktStr = new StringBuffer(String.valueOf(blktStr)).append(fmt2_2d.format(
                        ((Integer) this.get("Number of calibrations")).intValue()))
                                                               .toString();
        }

        // The loop below runs over the stated count rather than calibVals.size(), so it relies on
        // the list holding at least that many entries.
        final int ncalib = ((Integer) this.get("Number of calibrations"));

        if (listParamFlag) {
            final ArrayList calibVals = (ArrayList) this.get("calibVals");

            for (int i = 0; i < ncalib; i++) {
                final ArrayList calibVal = (ArrayList) calibVals.get(i);
                // Each calibration writes two 12-character numbers and then its text field ended
                // by '~', the same three columns fromString reads.
                blktStr = new StringBuffer(String.valueOf(blktStr)).append(fmt12_5e.format(
                            ((Double) calibVal.get(0)).doubleValue())).toString();
                blktStr = new StringBuffer(String.valueOf(blktStr)).append(fmt12_5e.format(
                            ((Double) calibVal.get(1)).doubleValue())).toString();
                blktStr = new StringBuffer(String.valueOf(blktStr)).append(fmtvar_str.format(
                            ((String) calibVal.get(2)))).toString();
            }
        }

        // The length prefix counts the whole record: the body plus 3 type digits and 4 length
        // digits. For the test #2 string, the body is 105 characters, so "0112" is written.
        if (paramFlag) {
            returnVal = new StringBuffer(String.valueOf(returnVal)).append(fmt3_3d.format(
                        this.getType())).toString();
            returnVal = new StringBuffer(String.valueOf(returnVal)).append(fmt4_4d.format(
                        blktStr.length() + 7)).append(blktStr).toString();
        } else {
            returnVal = new StringBuffer(String.valueOf(returnVal)).append(blktStr)
                                                                   .toString();
        }

        return returnVal;
    }

    /**
     * Reads the record by character positions. For "058011201 2.26800E+03...", the type is "058",
     * "0112" is skipped, the stage is "01", the gain and gain frequency take 12 characters each,
     * and the count "02" gives two calibration entries.
     */
    public boolean fromString(final String blktInfo) {
        try {
            int sIdx = 0;
            int eIdx = sIdx + 3;
            this.setType(new Integer(blktInfo.substring(sIdx, eIdx).trim()));

            // The 4-character length field is stepped over and never read or checked.
            sIdx += 3;
            eIdx = sIdx + 4;

            sIdx += 4;
            eIdx = sIdx + 2;
            this.put("Stage sequence number",
                new Integer(blktInfo.substring(sIdx, eIdx).trim()));

            sIdx += 2;
            eIdx = sIdx + 12;
            this.put("Gain", new Double(blktInfo.substring(sIdx, eIdx).trim()));

            sIdx += 12;
            eIdx = sIdx + 12;
            this.put("Gain frequency",
                new Double(blktInfo.substring(sIdx, eIdx).trim()));

            sIdx += 12;
            eIdx = sIdx + 2;
            this.put("Number of calibrations",
                new Integer(blktInfo.substring(sIdx, eIdx).trim()));

            // The count just stored drives how many calibration entries are read.
            final int ncalib = ((Integer) this.get("Number of calibrations"));
            sIdx += 2;

            // Entries are appended to the list already stored under calibVals, which
            // setupBlockette first sets to an empty list.
            final ArrayList calibVals = (ArrayList) this.get("calibVals");

            for (int i = 0; i < ncalib; i++) {
                final ArrayList calibInfo = new ArrayList();
                eIdx = sIdx + 12;
                calibInfo.add(new Double(blktInfo.substring(sIdx, eIdx).trim())); // field 7

                sIdx += 12;
                eIdx = sIdx + 12;
                calibInfo.add(new Double(blktInfo.substring(sIdx, eIdx).trim())); // field 8

                sIdx += 12;
                // The text field has no fixed width; it runs to the next '~'. If no '~' follows,
                // indexOf gives -1, eIdx falls before sIdx, and substring throws
                // StringIndexOutOfBoundsException, which the catch below does not handle.
                eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
                calibInfo.add(blktInfo.substring(sIdx, eIdx).trim()); // field 9
                // Skips past the '~' so that the next calibration starts at its first number.
                sIdx = eIdx + 1;
                calibVals.add(calibInfo);
            }

            this.put("calibVals", calibVals);

            return true;
        } catch (final NumberFormatException e) {
            return false;
        }
    }

    /**
     * Fields 3 to 6 are registered under their two-digit field numbers, each with an output format
     * and an input code, and are added to respFieldNames.
     */
    void setupBlockette() {
        paramLookup.put("03", "Stage sequence number");
        paramOutputType.put("Stage sequence number", "%d");
        paramInputType.put("Stage sequence number", new Integer(1));
        respFieldNames.add("Stage sequence number");

        paramLookup.put("04", "Gain");
        paramOutputType.put("Gain", "%12.5E");
        paramInputType.put("Gain", new Integer(2));
        respFieldNames.add("Gain");
        paramLookup.put("05", "Gain frequency");
        paramOutputType.put("Gain frequency", "%12.5E");
        paramInputType.put("Gain frequency", new Integer(2));
        respFieldNames.add("Gain frequency");
        paramLookup.put("06", "Number of calibrations");
        paramOutputType.put("Number of calibrations", "%d");
        paramInputType.put("Number of calibrations", new Integer(1));
        respFieldNames.add("Number of calibrations");
        // Fields 7 to 9 repeat as one group stored as a list of three-element lists under
        // calibVals.
        this.listParamLookup.put("07-09", "calibVals");

        // These input codes are per column, in the order fromString fills each entry: number,
        // number, text.
        ArrayList tmpList = new ArrayList();
        tmpList.add(new Integer(2));
        tmpList.add(new Integer(2));
        tmpList.add(new Integer(0));
        this.listParamInputTypes.put("calibVals", tmpList);

        tmpList = new ArrayList();
        tmpList.add("%12.5E");
        tmpList.add("%12.5E");
        tmpList.add("%s");
        this.listParamOutputTypes.put("calibVals", tmpList);
        // Starts with an empty list so that fromString and checkNumParams always find a list under
        // this key.
        this.put("calibVals", new ArrayList());
        respFieldNames.add("calibVals");
    }

    public String objToCompString() {
        return (this.toString());
    }

    /**
     * The lookup map is set before parsing; the boolean result of fromString is discarded.
     */
    public void compStringToObj(final String abbrev, final SeedLookupMap lm) {
        this.setLookupMap(lm);
        this.fromString(abbrev);
    }

    /**
     * Prints a parse of the shared test record, its response listing and three hash values.
     */
    public static void main(final String[] args) {
        System.out.println("-------- test #1 --------");

        String test_b058 = TestData.test_b058a;
        final StandaloneLookupMap lm = new StandaloneLookupMap();
        Blockette58 test_val = new Blockette58(test_b058, lm);
        test_val.echoResp();

        System.out.println("     Blockette Hashes to value of: " +
            test_val.getElfHash());
        System.out.println("Blockette Info Hashes to value of: " +
            test_val.getParamElfHash());
        System.out.println("    Calib Values Hash to value of: " +
            test_val.getListParamElfHash());

        System.out.println("-------- test #2 --------");

        // A two-calibration record whose 112 characters match its "0112" length field.
        test_b058 = "058011201 2.26800E+03 2.00000E-0202 2.26800E+03 2.00000E-021998,188~ 2.26800E+03 2.00000E-021999,188:00:00:01.1~";
        test_val = new Blockette58(test_b058, lm);
        System.out.println(test_val);

        System.out.println("-------- test #3 --------");
        System.out.print("matches '" + test_b058 + "'?  ");
        // Test #3 passes only if toString writes back exactly the input string.
        System.out.println((test_val.toString().compareTo(test_b058) == 0) ? true
                                                                           : false);
        System.out.println("-------- test #4 --------");
        test_val.echoResp();
        System.out.println("     Blockette Hashes to value of: " +
            test_val.getElfHash());
        System.out.println("Blockette Info Hashes to value of: " +
            test_val.getParamElfHash());
        System.out.println("    Calib Values Hash to value of: " +
            test_val.getListParamElfHash());
    }
}

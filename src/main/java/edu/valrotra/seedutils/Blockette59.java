/*
 * Holds one SEED blockette 59: beginning and ending effective times, a channel comment stored as a
 * Blockette31 object, and an integer comment value. fromString reads the record, resolving the
 * comment's 4-digit key to an object through lookupMap.getMatch. toString turns that object back
 * into a key with lookupMap.getLookup, so the lookup map must be set before either call. A missing
 * or empty ending time is read as a fixed maximum timestamp and written back as an empty field,
 * which lets the record survive a round trip.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * Blockette 59 class
 *
 *  please see the SEED format reference manual for details
 */
public class Blockette59 extends SeedBlockette {
    private static final long serialVersionUID = 1L;

    public Blockette59() {
        super();
    }

    public Blockette59(String blktInfo, SeedLookupMap lm) {
        super(blktInfo, lm);
    }

    public Blockette59(BufferedReader rd, int blktType)
        throws ParseStageException {
        super(rd, blktType);
    }

    public Blockette59(BufferedReader rd, SeedLookupMap lm, int blktType)
        throws ParseStageException {
        super(rd, lm, blktType);
    }

    /**
     * Returns an empty string unless paramFlag is set; listParamFlag is not used, because this
     * blockette has no repeating group.
     */
    public String toString(boolean paramFlag, boolean listParamFlag) {
        String returnVal = "";
        String blktStr = "";

        if (paramFlag) {
            final Format fmt3_3d = new Format("%3.3d");
            final Format fmt4_4d = new Format("%4.4d");
            final Format fmt6_6d = new Format("%6.6d");
            final Format fmt_vars = new Format("%s~");
            // The two times are variable-length SEED strings, each ended by '~'.
            blktStr = new StringBuffer(String.valueOf(blktStr)).append(fmt_vars.format(
                        ((TimeStamp) this.get("Beginning effective time")).toSeedString()))
                                                               .toString();

            String tmpStr = ((TimeStamp) this.get("Ending effective time"))
                .toSeedString();

            // An ending time whose SEED string equals MAXSEEDSTR is written as an empty field.
            // fromString reads an empty field back as the timestamp built from "99999999999.9999".
            if (tmpStr.compareTo(MAXSEEDSTR) == 0) {
                blktStr = new StringBuffer(String.valueOf(blktStr)).append(fmt_vars.format(""))
                                                                   .toString();
            } else {
                blktStr = new StringBuffer(String.valueOf(blktStr)).append(fmt_vars.format(
                            tmpStr)).toString();
            }

            // The comment object is written as its numeric key in the comment table of lookupMap,
            // padded to 4 digits.
            final int mapType = SEED_COMMENT_LOOKUP;
            final Blockette31 commVal = (Blockette31) this.get("Channel comment");

            final int lookupVal = lookupMap.getLookup(mapType, commVal);

            blktStr = new StringBuffer(String.valueOf(blktStr)).append(fmt4_4d.format(
                        lookupVal)).toString();
            // The comment value takes 6 digits, the same width fromString reads.
            blktStr = new StringBuffer(String.valueOf(blktStr)).append(fmt6_6d.format(
                        ((Integer) this.get("Comment value")).intValue()))
                                                               .toString();

            returnVal = new StringBuffer(String.valueOf(returnVal)).append(fmt3_3d.format(
                        this.getType())).toString();
            // The length prefix is the body length plus 7, which covers the 3 type digits and the
            // 4 length digits.
            returnVal = new StringBuffer(String.valueOf(returnVal)).append(fmt4_4d.format(
                        blktStr.length() + 7)).append(blktStr).toString();
        }

        return returnVal;
    }

    /**
     * Reads type, a skipped length field, two '~'-ended times, a 4-digit comment key and a 6-digit
     * comment value, in that order.
     */
    public boolean fromString(String blktInfo) {
        try {
            int sIdx = 0;
            int eIdx = sIdx + 3;
            int stageSeqNo = -1;
            int prevStageSeqNo = -1;
            this.setType(new Integer(blktInfo.substring(sIdx, eIdx).trim()));

            sIdx += 3;
            eIdx = sIdx + 4;

            // The 4 length characters are skipped; the beginning time runs from there to the first
            // '~'.
            sIdx += 4;
            eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;

            String tmpStr = blktInfo.substring(sIdx, eIdx).trim();
            this.put("Beginning effective time",
                TimeStamp.buildTimestamp(tmpStr));

            // The ending time starts just past the first '~' and runs to the next one.
            sIdx = eIdx + 1;
            eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;

            // An empty ending field (sIdx equal to eIdx) and an all-blank one are both stored as
            // the MAXEPOCHSTR timestamp.
            if (sIdx != eIdx) {
                tmpStr = blktInfo.substring(sIdx, eIdx).trim();

                if (tmpStr.length() == 0) {
                    this.put("Ending effective time",
                        TimeStamp.buildTimestamp(
                            MAXEPOCHSTR));
                } else {
                    this.put("Ending effective time",
                        TimeStamp.buildTimestamp(tmpStr));
                }
            } else {
                this.put("Ending effective time",
                    TimeStamp.buildTimestamp(MAXEPOCHSTR));
            }

            // After the second '~', fixed-width fields resume.
            sIdx = eIdx + 1;
            eIdx = sIdx + 4;

            final Integer lookupVal = new Integer(blktInfo.substring(sIdx, eIdx)
                                                          .trim());

            final int mapType = SEED_COMMENT_LOOKUP;
            // The key is replaced by the matching Blockette31 from the map's comment table; the
            // stored entry is whatever getMatch returns for that key.
            final Blockette31 commVal = (Blockette31) lookupMap.getMatch(mapType,
                    lookupVal);

            this.put("Channel comment", commVal);

            sIdx += 4;
            eIdx = sIdx + 6;
            this.put("Comment value", new Integer(blktInfo.substring(sIdx, eIdx).trim()));

            return true;
        } catch (NumberFormatException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Fields 3 to 6 are registered under their two-digit numbers, with an output format, an input
     * code and an entry in respFieldNames.
     */
    void setupBlockette() {
        paramLookup.put("03", "Beginning effective time");
        paramOutputType.put("Beginning effective time", "%s");
        paramInputType.put("Beginning effective time", new Integer(3));
        respFieldNames.add("Beginning effective time");
        paramLookup.put("04", "Ending effective time");
        paramOutputType.put("Ending effective time", "%s");
        paramInputType.put("Ending effective time", new Integer(3));
        respFieldNames.add("Ending effective time");
        paramLookup.put("05", "Channel comment");
        paramOutputType.put("Channel comment", "%s");
        paramInputType.put("Channel comment", new Integer(6));
        respFieldNames.add("Channel comment");
        paramLookup.put("06", "Comment value");
        paramOutputType.put("Comment value", "%d");
        paramInputType.put("Comment value", new Integer(1));
        respFieldNames.add("Comment value");
    }

    public String objToCompString() {
        return (this.toString());
    }

    /**
     * The lookup map must be set first, because fromString resolves the comment key through it;
     * the parse result is discarded.
     */
    public void compStringToObj(String abbrev, SeedLookupMap lm) {
        this.setLookupMap(lm);
        this.fromString(abbrev);
    }

    /**
     * Adds a units blockette and a comment blockette to a standalone map, then parses the shared
     * test record with it.
     */
    public static void main(String[] args) {
        String test_b059 = TestData.test_b059a;
        Blockette59 test_val;
        StandaloneLookupMap lm = new StandaloneLookupMap();

        String unitsStr = "Hz - Frequency in Hertz";
        Blockette34 unitsVal = new Blockette34();
        unitsVal.compStringToObj(unitsStr, lm);
        lm.setLookup(8, new Integer(1), unitsVal);

        String commStr = "CHigh frequence noise~001";
        Blockette31 commVal = new Blockette31();
        commVal.compStringToObj(commStr, lm);
        lm.setLookup(6, new Integer(3), commVal);

        test_val = new Blockette59(test_b059, lm);
        System.out.println("-------- test #1 --------");
        System.out.println(test_val);
        System.out.println(test_b059.length());
        // Checks whether writing the parsed record back gives exactly the original text.
        System.out.println((test_val.toString()
                                    .compareTo(test_b059) == 0) ? true : false);
        System.out.println("-------- test #2 --------");
        test_val.echoResp();

        // The timer covers only the getElfHash call, since dateEnd is taken before getParamElfHash
        // runs.
        Date dateStart = new Date();
        System.out.println("       Blockette Hashes to value of: " +
            test_val.getElfHash());

        Date dateEnd = new Date();
        System.out.println("  Blockette Info Hashes to value of: " +
            test_val.getParamElfHash());

        long elapsed_time = dateEnd.getTime() - dateStart.getTime();
        System.out.println("hashed " + test_val.toString().length() +
            " characters in " + elapsed_time + " milliseconds");

        // Test #3 parses a record from test-files/chancommblkt.resp under the working directory,
        // using an empty map; any failure, such as a missing file, is printed.
        try {
            String fileSep = System.getProperty("file.separator");
            String infile = new StringBuffer("test-files").append(fileSep)
                                                              .append("chancommblkt.resp")
                                                              .toString();
            BufferedReader rd = new BufferedReader(new InputStreamReader(
                        new FileInputStream(infile)));
            StandaloneLookupMap lm2 = new StandaloneLookupMap();
            Blockette59 test_val2 = new Blockette59(rd, lm2, 59);
            System.out.println("-------- test #3 --------");
            System.out.println(test_val2);
            test_val2.echoResp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

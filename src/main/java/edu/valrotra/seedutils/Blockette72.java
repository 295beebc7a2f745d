package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * Line-Item Summary Information Blockette: Identifies a phase (upper case) or
 * signal (lower case) and then describes its characteristics. Contains a
 * [possible] replication of the station information, as well as other channel
 * values including the amplitude and period of signal.
 */
public class Blockette72 extends SeedBlockette
{
    private static final long serialVersionUID = 1L;


    public Blockette72()
    {
        super();
    }

    public Blockette72(String blktInfo, SeedLookupMap lm)
    {
        super(blktInfo, lm);
    }

    public Blockette72(BufferedReader rd, int blktType)
        throws ParseStageException
    {
        super(rd, blktType);
    }

    /** Instantiate a new blockette from the parser, loading its values from
    * the respInfo buffered reader, the SEED lookups from the supplied lookup
    * map, and its blockette type from @param blktType 
    * @see edu.valrotra.seedutils.SeedBlockette
    * @exception edu.valrotra.seedutils.ParseStageException thrown if there are any parse errors*/
    public Blockette72(BufferedReader rd, SeedLookupMap lm, int blktType)
        throws ParseStageException
    {
        // No count check here, since this blockette has no list parameters.
        super(rd, lm, blktType);
    }

    /**
     * Writes the record as a 3-digit type, a 4-digit total length, then the fields, with Arrival
     * time and Phase name ended by '~'. Returns an empty string when paramFlag is false.
     */
    public String toString(boolean paramFlag, boolean listParamFlag)
    {
        String blktStr;
        String returnVal;
        Format fmt_vars;
        Format fmt2_2d;
        Format fmt3_3d;
        Format fmt4_4d;
        Format fmt10_4e;
        Format fmt2s;
        Format fmt3s;
        Format fmt5s;

        returnVal = "";
        blktStr = "";

        if (paramFlag)
        {
            fmt2_2d = new Format("%2.2d");
            fmt3_3d = new Format("%3.3d");
            fmt4_4d = new Format("%4.4d");

            fmt10_4e = new Format("%10.4E");
            // Left-justified padding fills the fixed widths, and fromString trims the padding back
            // off on read.
            fmt2s = new Format("%-2s");
            fmt3s = new Format("%-3s");
            fmt5s = new Format("%-5s");
            fmt_vars = new Format("%s~");

            // print the values from the hashMap
            blktStr += fmt5s.format((String) get("Station"));
            blktStr += fmt2s.format((String) get("Location ID"));
            blktStr += fmt3s.format((String) get("Channel"));

            // NOTE: get("Arrival time") is a TimeStamp
            blktStr += fmt_vars.format(((TimeStamp) get("Arrival time")).toSeedString());

            blktStr += fmt10_4e.format(((Double) get("Amplitude of signal")).doubleValue());
            blktStr += fmt10_4e.format(((Double) get("Period of signal (seconds)")).doubleValue());
            blktStr += fmt10_4e.format(((Double) get("Signal-to-noise ratio")).doubleValue());
            blktStr += fmt_vars.format((String) get("Phase name"));

            // lookup abbreviation and get the ID key
            int mapType = SEED_CITEDSOURCE_LOOKUP;
            // The source is written as its numeric ID under lookup map type 5, the same type
            // fromString uses with getMatch.
            Blockette32 sourceAbbrev = (Blockette32) get("Source");
            int lookupVal = lookupMap.getLookup(mapType, sourceAbbrev);

            blktStr += fmt2_2d.format(lookupVal);
            blktStr += fmt2s.format((String) get("Network"));

            returnVal += fmt3_3d.format(getType());
            // The 7 covers the 3-digit type and the 4-digit length field. For example, a
            // 50-character body gives 0057.
            returnVal += fmt4_4d.format(blktStr.length() + 7);
            returnVal += blktStr;
        } // end if (paramFlag)

        return returnVal;
    }

    public boolean fromString(String blktInfo)
    {
        int sIdx;
        int eIdx;
        int stageSeqNo = -1;
        int prevStageSeqNo = -1;

        try
        {
            ArrayList tmpList = null;

            sIdx = 0;
            eIdx = sIdx + 3;

            setType(new Integer(blktInfo.substring(sIdx, eIdx).trim()));

            sIdx += 3;
            eIdx = sIdx + 4;

            // The 4-character length field is skipped and never checked.
            sIdx += 4;
            eIdx = sIdx + 5;
            // The widths 5, 2 and 3 match %-5s, %-2s and %-3s in toString.
            put("Station", blktInfo.substring(sIdx, eIdx).trim());

            sIdx += 5;
            eIdx = sIdx + 2;
            put("Location ID", blktInfo.substring(sIdx, eIdx).trim());

            sIdx += 2;
            eIdx = sIdx + 3;
            put("Channel", blktInfo.substring(sIdx, eIdx).trim());

            sIdx += 3;
            // indexOf runs on the suffix, so sIdx is added back. A missing '~' makes substring
            // throw StringIndexOutOfBoundsException, which is not caught here.
            eIdx = blktInfo.substring(sIdx).indexOf('~') +
                sIdx;

            put("Arrival time", TimeStamp.buildTimestamp(blktInfo.substring(
                        sIdx, eIdx).trim()));

            sIdx = eIdx + 1;
            // The three 10-character fields match the %10.4E format used in toString.
            eIdx = sIdx + 10;
            put("Amplitude of signal",
                new Double(blktInfo.substring(sIdx, eIdx).trim()));

            sIdx += 10;
            eIdx = sIdx + 10;
            put("Period of signal (seconds)",
                new Double(blktInfo.substring(sIdx, eIdx).trim()));

            sIdx += 10;
            eIdx = sIdx + 10;
            put("Signal-to-noise ratio",
                new Double(blktInfo.substring(sIdx, eIdx).trim()));

            sIdx += 10;
            // Phase name is variable width and ends at the next '~'.
            eIdx = blktInfo.substring(sIdx).indexOf('~') +
                sIdx;
            put("Phase name", blktInfo.substring(sIdx, eIdx).trim());

            // Steps past the '~' to the 2-digit source ID.
            sIdx = eIdx + 1;
            eIdx = sIdx + 2;

            Integer lookupVal = new Integer(blktInfo.substring(sIdx, eIdx).
                    trim());
            int mapType = SEED_CITEDSOURCE_LOOKUP;
            Blockette32 sourceAbbrev = (Blockette32) lookupMap.getMatch(mapType,
                    lookupVal);
            put("Source", sourceAbbrev);

            sIdx += 2;
            eIdx = sIdx + 2;
            put("Network", blktInfo.substring(sIdx, eIdx).trim());

            return true;
        }
        catch (NumberFormatException e)
        {
            // Only numeric parse errors yield false. Index errors from short input propagate.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Build up parameter lookup tables
     */
    void setupBlockette()
    {
        // Create main parameter lookup
        paramLookup.put("03", "Station");
        paramOutputType.put("Station", "%-5s");
        paramInputType.put("Station", new Integer(0));
        respFieldNames.add("Station");

        paramLookup.put("04", "Location ID");
        paramOutputType.put("Location ID", "%-2s");
        paramInputType.put("Location ID", new Integer(0));
        respFieldNames.add("Location ID");

        paramLookup.put("05", "Channel");
        paramOutputType.put("Channel", "%-3s");
        paramInputType.put("Channel", new Integer(0));
        respFieldNames.add("Channel");

        paramLookup.put("06", "Arrival time");
        paramOutputType.put("Arrival time", "%s");
        paramInputType.put("Arrival time", new Integer(3));
        respFieldNames.add("Arrival time");

        paramLookup.put("07", "Amplitude of signal");
        paramOutputType.put("Amplitude of signal", "%10.4E");
        // Input-type codes match what fromString stores: 3 a TimeStamp, 5 a source lookup, 2 a
        // Double, 0 a String.
        paramInputType.put("Amplitude of signal",
            new Integer(2));
        respFieldNames.add("Amplitude of signal");

        paramLookup.put("08", "Period of signal (seconds)");
        paramOutputType.put("Period of signal (seconds)", "%10.4E");
        paramInputType.put("Period of signal (seconds)",
            new Integer(2));
        respFieldNames.add("Period of signal (seconds)");

        paramLookup.put("09", "Signal-to-noise ratio");
        paramOutputType.put("Signal-to-noise ratio", "%10.4E");
        paramInputType.put("Signal-to-noise ratio",
            new Integer(2));
        respFieldNames.add("Signal-to-noise ratio");

        paramLookup.put("10", "Phase name");
        paramOutputType.put("Phase name", "%s");
        paramInputType.put("Phase name", new Integer(0));
        respFieldNames.add("Phase name");

        paramLookup.put("11", "Source");
        paramOutputType.put("Source", "%s");
        paramInputType.put("Source",
            new Integer(5));
        respFieldNames.add("Source");

        idxFieldNames = "Source"; // index field of this blockette

        paramLookup.put("12", "Network");
        paramOutputType.put("Network", "%-2s");
        paramInputType.put("Network", new Integer(0));
        respFieldNames.add("Network");

        // Create list parameter lookup
        // no list params in this blockette
    }

    /**
     * Build up a flattened string representation of this blockette containing
     * only the blockette's fields; it's subfields are not included. This method
     * is similar to {@link SeedBlockette#toString(boolean, boolean)}, the main
     * difference between the two being that objToCompString() is not intended
     * for human consumption.
     * 
     * @see edu.valrotra.seedutils.SeedBlockette
     * */
    public String objToCompString()
    {
        return toString();
    }

    /**
     * Build up a blockette from a flattened string representation of this
     * blockette containing only the blockette's fields; it's subfields are not
     * included. This method is similar to
     * {@link SeedBlockette#fromString(String)}, the main difference between
     * the two being that compStringToObj() is taking a flattened form.
     * 
     * @param lm
     *            the SeedLookupMap to be used in the blockette
     * @param abbrev
     *            a flattend string representation of the blockette itself but
     *            none of its subfields
     * 
     * @see edu.valrotra.seedutils.SeedBlockette
     */
    public void compStringToObj(String abbrev, SeedLookupMap lm)
    {
        // The map must be set first, because fromString resolves the source ID through lookupMap.
        // The parse result is not passed on.
        setLookupMap(lm);
        fromString(abbrev);
    }

    /**
     * This example main() is meant to demonstrate the general steps that must
     * be taken to be able to use this object class.
     */
    public static void main(String[] args)
    {
        String test_b072 = TestData.test_b072a;
        StandaloneLookupMap lm = new StandaloneLookupMap();

        String source1 = "NEIC PDE WEEKLY LISTING~3 92 Preliminary Determination of Epicenters~National Earthquake Information Center, USGS~";
        Blockette32 sourceVal = new Blockette32();

        sourceVal.compStringToObj(source1, lm);
        // The source is registered under map type 5 before the blockette is built, since parsing
        // resolves the source ID through this map.
        lm.setLookup(5, new Integer(2),
            sourceVal);

        Blockette72 test_val = new Blockette72(test_b072, lm);

        System.out.println("-------- test #1 --------");
        System.out.println(test_val);
        System.out.println(test_b072.length());
        // Prints true only when re-serialising reproduces the test string exactly.
        System.out.println(test_val.toString().compareTo(test_b072) == 0);

        System.out.println("-------- test #2 --------");
        test_val.echoResp();

        Date dateStart = new Date();
        System.out.println("       Blockette Hashes to value of: " +
            test_val.getElfHash());
        // dateEnd is taken after the first hash only, so the elapsed time covers getElfHash alone.
        Date dateEnd = new Date();
        System.out.println("  Blockette Info Hashes to value of: " +
            test_val.getParamElfHash());

        long elapsed_time = dateEnd.getTime() - dateStart.getTime();
        System.out.println("hashed " + test_val.toString().length() +
            " characters in " + elapsed_time + " milliseconds");

        // now test the routine that instantiates a new blockette from the
        // parse objs
        try
        {
            String fileSep = java.lang.System.getProperty("file.separator");
            // The path is relative to the working directory, and a failure here is only printed.
            String infile = "test-files" + fileSep + "eventphaseblkt.resp";
            BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(infile)));

            StandaloneLookupMap lm2 = new StandaloneLookupMap();
            Blockette72 test_val2 = new Blockette72(rd, lm2, 72);

            System.out.println("-------- test #3 --------");
            System.out.println(test_val2);
            test_val2.echoResp();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Holds one hypocenter record as named values in the inherited map, and converts it to and from a
 * fixed-width text form in which variable-length fields end with '~'. setupBlockette fills the
 * key, format and field-name tables and seeds an empty magnitude list. fromString walks the text
 * with a start/end index pair, and toString(boolean, boolean) writes the same fields back in the
 * same order and widths. The hypocenter source is held as a Blockette32 but written as its integer
 * key, so a lookup map holding that key must be set before either conversion. Only the
 * reader-and-map constructor checks the magnitude count against the parsed list.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * Hypocenter Information Blockette: Contains the parameters for the origin and source
 * characteristics of each seismic event; the position of the epicenter as
 * specified by latitude, longitude, and depth; and the seismic region where
 * this event occurred.
 */
public class Blockette71 extends SeedBlockette
{
    private static final long serialVersionUID = 1L;


    public Blockette71()
    {
        super();
    }

    public Blockette71(String blktInfo, SeedLookupMap lm)
    {
        super(blktInfo, lm);
    }

    public Blockette71(BufferedReader rd, int blktType)
        throws ParseStageException
    {
        super(rd, blktType);
    }

    /**
     * Instantiate a new blockette from the parser, loading its values from the
     * respInfo buffered reader, the SEED lookups from the supplied lookup map,
     * and its blockette type from @param blktType
     * 
     * @exception edu.valrotra.seedutils.ParseStageException
     *                thrown if there are any parse errors
     * @see edu.valrotra.seedutils.SeedBlockette
     */
    public Blockette71(BufferedReader rd, SeedLookupMap lm, int blktType)
        throws ParseStageException
    {
        super(rd, lm, blktType);
        // Runs after the superclass has filled the map from the reader; the other constructors
        // skip this count check.
        checkNumParams();
    }

    void checkNumParams()
        throws ParseStageException
    {
        // Requires the magnitude list and count to be present; for example, a declared count of 2
        // with one parsed entry throws ParseStageException.
        ArrayList tmpList = (ArrayList) get("Magnitude values");

        if (((Integer) get("Number of magnitudes")).intValue() != tmpList.size())
        {
            throw new ParseStageException("'Number of magnitudes' found (" +
                tmpList.size() +
                " != 'Number of magnitudes' in blockette (" +
                ((Integer) get("Number of magnitudes")).intValue() + ")");
        }
    }

    /**
     * Returns an empty string unless paramFlag is set; listParamFlag is not read. The result is a
     * three-digit type, a four-digit length, then the body.
     */
    public String toString(boolean paramFlag, boolean listParamFlag)
    {
        int i;
        int nMags;
        String blktStr;
        String returnVal;
        Format fmt_vars;
        Format fmt2_2d;
        Format fmt3_3d;
        Format fmt4_4d;
        Format fmt10_6f;
        Format fmt11_6f;
        Format fmt7_2f;
        Format fmt5_2f;
        ArrayList tmpList;
        ArrayList valList;

        returnVal = "";
        blktStr = "";

        if (paramFlag)
        {
            fmt2_2d = new Format("%2.2d");
            fmt3_3d = new Format("%3.3d");
            fmt4_4d = new Format("%4.4d");
            fmt10_6f = new Format("%10.6f");
            fmt11_6f = new Format("%11.6f");
            fmt7_2f = new Format("%7.2f");
            fmt5_2f = new Format("%5.2f");
            fmt_vars = new Format("%s~");

            // print the values from the hashMap
            // get("Origin time") is a TimeStamp.
            blktStr += fmt_vars.format(((TimeStamp)get("Origin time")).toSeedString());

            // lookup abbreviation and get the ID key
            int mapType = SEED_CITEDSOURCE_LOOKUP;
            Blockette32 sourceAbbrev = (Blockette32) get("Hypocenter source");
            // The stored Blockette32 is turned back into its integer key; the key is written in
            // two digits to match the two characters fromString reads.
            int lookupVal = lookupMap.getLookup(mapType, sourceAbbrev);
            blktStr += fmt2_2d.format(lookupVal);

            // Widths 10, 11 and 7 must stay equal to the substring widths in fromString, or a
            // round trip will misalign every later field.
            blktStr += fmt10_6f.format(((Double) get("Latitude (degrees)")).
                doubleValue());
            blktStr += fmt11_6f.format(((Double) get("Longitude (degrees)")).
                doubleValue());
            blktStr += fmt7_2f.format(((Double) get("Depth (km)")).
                doubleValue());

            // The loop is driven by the stored count, not by the list size, so a count larger than
            // the list makes tmpList.get(i) throw.
            nMags = ((Integer) get("Number of magnitudes")).intValue();
            blktStr += fmt2_2d.format(nMags);

            tmpList = (ArrayList) get("Magnitude values");

            for (i = 0; i < nMags; i++)
            {
                // Each entry is an ArrayList of a Double magnitude, a String magnitude type and an
                // Integer, in that order.
                valList = (ArrayList) tmpList.get(i);

                blktStr += fmt5_2f.format(((Double) valList.get(0)).
                    doubleValue());
                // The magnitude type has no fixed width and is terminated by '~'.
                blktStr += fmt_vars.format((String) valList.get(1));
                blktStr += fmt2_2d.format(((Integer) valList.get(2)).
                    intValue());
            }

            blktStr += fmt3_3d.format(((Integer) get("Seismic region")).
                intValue());

            blktStr += fmt4_4d.format(((Integer) get("Seismic location")).
                intValue());

            blktStr += fmt_vars.format((String) get("Region name"));

            returnVal += fmt3_3d.format(getType());
            // The length counts the 7 characters of the type and length fields themselves; an
            // 80-character body gives a length of 87.
            returnVal += fmt4_4d.format(blktStr.length() + 7);
            returnVal += blktStr;
        } // end if (paramFlag)

        return returnVal;
    }

    /**
     * Returns true after all fields are stored. A NumberFormatException is printed and gives
     * false, but fields stored before the failure stay in the map.
     */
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

            // The first three characters hold the blockette type.
            setType(new Integer(blktInfo.substring(sIdx, eIdx).trim()));

            sIdx += 3;
            eIdx = sIdx + 4;

            // The four-character length field is stepped over and never compared with the actual
            // text length.
            sIdx += 4;
            // indexOf runs on the substring, so sIdx is added to make the position absolute. For
            // example, with sIdx 7 and '~' 22 characters further on, eIdx becomes 29. With no '~',
            // eIdx becomes sIdx - 1, and substring throws an uncaught
            // StringIndexOutOfBoundsException.
            eIdx = blktInfo.substring(sIdx).indexOf('~') +
                sIdx;
            put("Origin time", TimeStamp.buildTimestamp(blktInfo.
                    substring(sIdx, eIdx).trim()));

            // Steps past the '~' so the next field starts right after it.
            sIdx = eIdx + 1;
            eIdx = sIdx + 2;

            Integer lookupVal = new Integer(blktInfo.substring(sIdx, eIdx).
                    trim());
            int mapType = SEED_CITEDSOURCE_LOOKUP;
            // The two-digit key is resolved back to a Blockette32 through the lookup map, so the
            // map must already hold that key, as main arranges with setLookup.
            Blockette32 sourceAbbrev = (Blockette32) lookupMap.getMatch(mapType,
                    lookupVal);
            put("Hypocenter source", sourceAbbrev);

            // After each fixed-width field, sIdx moves by that field's width and eIdx is set to
            // sIdx plus the next field's width.
            sIdx += 2;
            eIdx = sIdx + 10;

            put("Latitude (degrees)", new Double(blktInfo.
                    substring(sIdx, eIdx).trim()));

            sIdx += 10;
            eIdx = sIdx + 11;
            put("Longitude (degrees)", new Double(blktInfo.
                    substring(sIdx, eIdx).trim()));

            sIdx += 11;
            eIdx = sIdx + 7;
            put("Depth (km)", new Double(blktInfo.substring(sIdx, eIdx).trim()));

            sIdx += 7;
            eIdx = sIdx + 2;

            Integer intVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
            int nMags = intVal.intValue();
            put("Number of magnitudes", intVal);

            // The old entries are cleared only when the new count is above zero. With a count of
            // zero, earlier entries remain and tmpList stays null, which is harmless because the
            // loop body does not run.
            if (nMags > 0)
            {
                tmpList = (ArrayList) get("Magnitude values");
                tmpList.clear();
            }

            sIdx += 2;
            // Presets eIdx to the five-character magnitude width for the first loop pass; each
            // pass resets it for the next one.
            eIdx = sIdx + 5;

            ArrayList valList;
            int i;

            // Each entry is read as a five-character magnitude, a '~'-terminated type, and a
            // two-character integer.
            for (i = 0; i < nMags; i++)
            {
                valList = new ArrayList();

                valList.add(new Double(blktInfo.substring(sIdx, eIdx).trim())); // 0

                sIdx += 5;
                eIdx = blktInfo.substring(sIdx).indexOf('~') +
                    sIdx;
                valList.add(blktInfo.substring(sIdx, eIdx).trim()); // 1

                sIdx = eIdx + 1;
                eIdx = sIdx + 2;

                valList.add(new Integer(blktInfo.substring(sIdx, eIdx).trim())); // 2

                sIdx += 2;
                eIdx = sIdx + 5;

                tmpList.add(valList);
            }

            // The last loop pass left eIdx set for a magnitude, so it is reset to the
            // three-character region width.
            eIdx = sIdx + 3;

            put("Seismic region", new Integer(blktInfo.
                    substring(sIdx, eIdx).trim()));

            sIdx += 3;
            eIdx = sIdx + 4;

            put("Seismic location", new Integer(blktInfo.
                    substring(sIdx, eIdx).trim()));

            sIdx += 4;
            // The region name is the final field and must end with '~'.
            eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;

            put("Region name", blktInfo.substring(sIdx, eIdx).trim());

            return true;
        }
        catch (NumberFormatException e)
        {
            // Only number parse errors are caught here; index errors from malformed text propagate
            // to the caller.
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
        paramLookup.put("03", "Origin time");
        // Each field gets its field-number key, an output format, an input type code and a place
        // in respFieldNames, in the order toString writes them.
        paramOutputType.put("Origin time", "%s");
        paramInputType.put("Origin time", new Integer(3));
        respFieldNames.add("Origin time");

        paramLookup.put("04", "Hypocenter source");
        paramOutputType.put("Hypocenter source", "%s");
        paramInputType.put("Hypocenter source", new Integer(5));
        respFieldNames.add("Hypocenter source");

        paramLookup.put("05", "Latitude (degrees)");
        paramOutputType.put("Latitude (degrees)", "%10.6f");
        paramInputType.put("Latitude (degrees)", new Integer(2));
        respFieldNames.add("Latitude (degrees)");

        paramLookup.put("06", "Longitude (degrees)");
        paramOutputType.put("Longitude (degrees)", "%11.6f");
        paramInputType.put("Longitude (degrees)", new Integer(2));
        respFieldNames.add("Longitude (degrees)");

        paramLookup.put("07", "Depth (km)");
        paramOutputType.put("Depth (km)", "%7.2f");
        paramInputType.put("Depth (km)", new Integer(2));
        respFieldNames.add("Depth (km)");

        paramLookup.put("08", "Number of magnitudes");
        paramOutputType.put("Number of magnitudes", "%d");
        paramInputType.put("Number of magnitudes", new Integer(1));
        respFieldNames.add("Number of magnitudes");

        paramLookup.put("12", "Seismic region");
        paramOutputType.put("Seismic region", "%d");
        paramInputType.put("Seismic region", new Integer(1));
        respFieldNames.add("Seismic region");

        paramLookup.put("13", "Seismic location");
        paramOutputType.put("Seismic location", "%d");
        paramInputType.put("Seismic location", new Integer(1));
        respFieldNames.add("Seismic location");

        paramLookup.put("14", "Region name");
        paramOutputType.put("Region name", "%s");
        paramInputType.put("Region name", new Integer(0));
        respFieldNames.add("Region name");

        // Create list parameter lookup
        listParamLookup.put("09-11", "Magnitude values");

        // Per-element input types for a magnitude entry, in the same order as the entry's
        // elements.
        ArrayList tmpList = new ArrayList();

        tmpList.add(new Integer(2));
        tmpList.add(new Integer(0));
        tmpList.add(new Integer(1));

        listParamInputTypes.put("Magnitude values", tmpList);

        tmpList = new ArrayList();
        // Per-element output formats match the 5.2f, tilde-terminated string and two-digit integer
        // that toString uses for each entry.
        tmpList.add("%5.2f");
        tmpList.add("%s");
        tmpList.add("%d");

        listParamOutputTypes.put("Magnitude values", tmpList);
        // Seeds an empty list so that checkNumParams and fromString can cast and clear it without
        // a null check.
        put("Magnitude values", new ArrayList());
        respFieldNames.add("Magnitude values");
    }

    /**
     * Build up a flattened string representation of this blockette containing
     * only the blockette's fields; it's subfields are not included. This method
     * is similar to {@link SeedBlockette#toString(boolean, boolean)}, the main
     * difference between the two being that objToCompString() is not intended
     * for human consumption.
     * 
     * @see edu.valrotra.seedutils.SeedBlockette
     */
    public String objToCompString()
    {
        // Returns the same text as toString().
        return toString();
    }

    /**
     * Build up a blockette from a flattened string representation of this
     * blockette containing only the blockette's fields; it's subfields are not
     * included. This method is similar to
     * {@link SeedBlockette#fromString(String)}, the main difference between the
     * two being that compStringToObj() is taking a flattened form.
     * 
     * @param lm
     *            the SeedLookupMap to be used in the blockette
     * @param abbrev
     *            a flattend string representation of the blockette itself but
     *            none of its subfields
     * @see edu.valrotra.seedutils.SeedBlockette
     */
    public void compStringToObj(String abbrev, SeedLookupMap lm)
    {
        // The map is set first because fromString resolves the source key through it.
        setLookupMap(lm);
        fromString(abbrev);
    }

    /**
     * Contains a main method for testing
     */

    public static void main(String[] args)
    {
        // Two sources are registered under keys 1 and 2 before parsing, so the test string's
        // source key can be resolved.
        String test_b071 = TestData.test_b071a;
        StandaloneLookupMap lm = new StandaloneLookupMap();

        String source1 = "Harvard CMT~Harvard Centroid Moment Tensor~Harvard University~";
        Blockette32 sourceVal = new Blockette32();

        sourceVal.compStringToObj(source1, lm);

        lm.setLookup(5, new Integer(1),
            sourceVal);

        String source2 = "NEIC PDE WEEKLY LISTING~3 92 Preliminary Determination of Epicenters~National Earthquake Information Center, USGS~";

        sourceVal = new Blockette32();
        sourceVal.compStringToObj(source2, lm);
        lm.setLookup(5, new Integer(2),
            sourceVal);

        Blockette71 test_val = new Blockette71(test_b071, lm);

        System.out.println("-------- test #1 --------");
        System.out.println(test_val);
        System.out.println(test_b071.length());
        // Prints true only if formatting the parsed record reproduces the input text exactly.
        System.out.println(test_val.toString().compareTo(test_b071) == 0);

        System.out.println("-------- test #2 --------");
        test_val.echoResp();

        // The two timestamps bracket only the first hash call, not the second.
        Date dateStart = new Date();
        System.out.println("       Blockette Hashes to value of: " +
            test_val.getElfHash());
        Date dateEnd = new Date();
        System.out.println("  Blockette Info Hashes to value of: " +
            test_val.getParamElfHash());

        long elapsed_time = dateEnd.getTime() - dateStart.getTime();
        System.out.println("hashed " + test_val.toString().length() +
            " characters in " + elapsed_time + " milliseconds");

        try
        {
            String fileSep = java.lang.System.getProperty("file.separator");
            // Reads a fixed local path; any failure, including a count mismatch from
            // checkNumParams, is printed rather than thrown.
            String infile = "c:" + fileSep + "hypoinfoblkt.resp";
            BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(infile)));

            StandaloneLookupMap lm2 = new StandaloneLookupMap();
            Blockette71 test_val2 = new Blockette71(rd, lm2, 71);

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

/*
 * Holds one channel description as named field values and converts between them and the
 * fixed-column SEED text form. fromString walks the input with a start and end index, taking fixed
 * widths for most fields and reading variable fields up to a '~'. The instrument, unit and data
 * format fields are stored as Blockette33, Blockette34 and Blockette30 objects, found from their
 * numeric codes through the inherited lookupMap. toString reverses this, turning those objects
 * back into codes through the same map, so the map needs entries in both directions for a string
 * to round-trip. main builds a small map by hand, parses test text and prints the results.
 */
package edu.valrotra.seedutils;

import edu.valrotra.corejava.Format;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * Description of a channel.  This encapsulates all of the applicable
 * information about a channel from a blockette and it's associated
 * blockettes.  It is publicly accessable to the contents of the 
 * blockette.
 * <BR>See: Blockette30, Blockette33, Blockette34, SeedLookupMap
 */
public class Blockette52 extends SeedBlockette 	{

    private static final long serialVersionUID = 1L;

    /**
     * constructor, builds the blockette from a SEED format String.
     * Usage Notes: [None]
     *
     * @param blktInfo - SEED format String of blockette
     * @param lm - Lookup mapping for SEED format strings
     */
    public Blockette52(String blktInfo, SeedLookupMap lm) {
        // fromString and toString resolve the instrument, units and data format codes through
        // lookupMap, so lm needs an entry for every code this blockette's text uses.
        super(blktInfo, lm);
    }

    /**
     * constructor, builds the blockette from a reader.
     * Usage Notes: [None]
     *
     * @param rd - Reader to blockette
     * @param blktType - type of blockette to deserialize
     *
     * @throws ParseStageException error parsing Blockette
     */
    public Blockette52(BufferedReader rd, int blktType)
        throws ParseStageException {
        // No lookup map is given here, yet toString and fromString both read lookupMap, so the
        // three coded fields can be converted only once a map is in place.
        super(rd, blktType);
    }

    /**
     * Constructor: creates and initializes new instance
     * Usage Notes: [None]
     *
     * @param rd - Reader to blockette
     * @param lm - Lookup mapping for SEED format strings
     * @param blktType - type of blockette to deserialize
     *
     * @throws ParseStageException error parsing Blockette
     */
    public Blockette52(BufferedReader rd, SeedLookupMap lm, int blktType)
        throws ParseStageException {
        // Same as the reader constructor above, but also passes the lookup map that the coded
        // fields are resolved through.
        super(rd, lm, blktType);
    }

    /**
     * toString method.  Generates the SEED format representation of
     * the blockette values.
     *
     * @param paramFlag - if set FALSE an empty String is returned
     * @param listParamFlag - unused
     *
     * @return SEED format representation of the blockette
     */
    public String
    toString(boolean paramFlag, boolean listParamFlag) {
        // Stays empty when paramFlag is false, so the caller gets an empty String rather than a
        // partial record.
        String returnVal = "";
        String blktStr = "";
        if (paramFlag) {
            Format fmt1s      = new Format("%1s");
            Format fmt2s      = new Format("%-2s");
            Format fmt3s      = new Format("%-3s");
            Format fmt2_2d     = new Format("%2.2d");
            Format fmt3_3d     = new Format("%3.3d");
            Format fmt4_4d     = new Format("%4.4d");
            Format fmt5_1f      = new Format("%5.1f");
            Format fmt7_1f      = new Format("%7.1f");
            Format fmt10_4e     = new Format("%10.4E");
            Format fmt10_6f     = new Format("%10.6f");
            Format fmt11_6f     = new Format("%11.6f");
            // Variable-length fields are written as their text plus a '~' terminator, which is the
            // character fromString searches for to find where each one ends.
            Format fmtvar_str = new Format("%s~");
            // The field order and column widths here must match fromString exactly: a 2-column
            // location, a 3-column channel and a 4-column subchannel ID.
            blktStr = blktStr + fmt2s.format((String) get("Location ID"));
            blktStr = blktStr + fmt3s.format((String) get("Channel"));
            blktStr = blktStr + fmt4_4d.format(((Integer)
                                            get("Subchannel ID")).intValue());
            // Instrument implies Blockette33, resolved through the lookup map
            Blockette33 genAbbrev = (Blockette33)get("Instrument");
            int mapType = SEED_GENERIC_LOOKUP;
            // Turns the stored Blockette33 back into the numeric code it was registered under, so
            // the record holds a code rather than the instrument text.
            int lookupVal = lookupMap.getLookup(mapType, genAbbrev);
            blktStr = blktStr + fmt3_3d.format(lookupVal);
            blktStr = blktStr + fmtvar_str.format(
                                    (String)get("Comment"));
            // Signal response units, resolved through the lookup map
            mapType = SEED_UNITS_LOOKUP;
            Blockette34 unitsAbbrev =
                    (Blockette34)get("Signal response units");
            // When no units object is stored, a code of 0 is written so the 3-column field keeps
            // its width and the following fields stay aligned.
            if(unitsAbbrev!=null) {
                lookupVal = lookupMap.getLookup(mapType, unitsAbbrev);
            } else lookupVal = 0;
            blktStr = blktStr + fmt3_3d.format(lookupVal);
            // Calibration input units, resolved through the lookup map
            mapType = SEED_UNITS_LOOKUP;
            // Calibration units reuse the same map type and the same null rule as the signal
            // response units.
            unitsAbbrev = (Blockette34)get("Calibration input units");
            if(unitsAbbrev!=null) {
                lookupVal = lookupMap.getLookup(mapType, unitsAbbrev);
            } else lookupVal = 0;
            blktStr = blktStr + fmt3_3d.format(lookupVal);
            // Latitude takes 10 columns and longitude 11, the same widths fromString reads back.
            blktStr = blktStr + fmt10_6f.format(
                                    ((Double)get("Latitude (degrees)"))
                                    .doubleValue());
            blktStr = blktStr + fmt11_6f.format(
                                    ((Double)get("Longitude (degrees)"))
                                    .doubleValue());
            // Elevation takes 7 columns, while depth, azimuth and dip take 5 each with one decimal
            // place.
            blktStr = blktStr + fmt7_1f.format(((Double)get("Elevation (m)"))
                                   .doubleValue());
            blktStr = blktStr + fmt5_1f.format(
                                    ((Double)get("Emplacement depth (m)"))
                                    .doubleValue());
            blktStr = blktStr + fmt5_1f.format(
                                    ((Double)get("Azimuth (degrees)"))
                                    .doubleValue());
            blktStr = blktStr + fmt5_1f.format(((Double)get("Dip (degrees)"))
                                   .doubleValue());
            // Data format, resolved through the lookup map
            mapType = SEED_DATAFORMAT_LOOKUP;
            Blockette30 dataAbbrev = (Blockette30)get("Data format");
            // Data format is converted back to its code and written in 4 columns, followed by a
            // 2-column record length.
            lookupVal = lookupMap.getLookup(mapType, dataAbbrev);
            blktStr = blktStr + fmt4_4d.format(lookupVal);
            blktStr = blktStr + fmt2_2d.format(
                                    ((Integer)get("Record length")).intValue());
            // Sample rate and clock drift are each written in 10 columns in exponent form,
            // matching the 10-column reads in fromString.
            blktStr = blktStr + fmt10_4e.format(
                                    ((Double)get("Sample rate (Hz)"))
                                    .doubleValue());
            blktStr = blktStr + fmt10_4e.format(
                                    ((Double)get("Max clock drift (seconds)"))
                                    .doubleValue());
            blktStr = blktStr + fmt4_4d.format(
                                    ((Integer)get("Number of channel comments")).intValue());
            // Channel flags and the start date are variable fields, each closed by '~'.
            blktStr = blktStr + fmtvar_str.format(
                                    (String)get("Channel flags"));
            blktStr = blktStr + fmtvar_str.format(
                                  ((TimeStamp)get("Start date")).toSeedString());
            // An open-ended (eternity) end date is written as an empty field
            String tmpStr = ((TimeStamp)get("End date")).toSeedString();
            // An end date equal to MAXSEEDSTR is written as an empty field, a lone '~'. fromString
            // turns that empty field back into MAXEPOCHSTR, so an open-ended date survives the
            // round trip.
            if ( tmpStr.compareTo(MAXSEEDSTR) == 0 ) {
                blktStr = blktStr + fmtvar_str.format("");
            } else {
                blktStr = blktStr + fmtvar_str.format( tmpStr );
            }
            blktStr = blktStr + fmt1s.format((String)get("Update flag"));
            // The 3-column type and 4-column length go in front of the body. The stated length
            // adds 7 for those two headers, so an 80-character body is given a length of 87.
            returnVal = returnVal + fmt3_3d.format(getType());
            returnVal = returnVal + fmt4_4d.format(blktStr.length() + 7) +
             blktStr;
        }
        return returnVal;
    }

    /**
     * Set attributes from SEED format String.  Set attribute values
     * of blockette based on SEED format input String.  This methods
     * parses the SEED format String and sets the attribute fields.
     *
     * @param blktInfo - SEED format String
     *
     * @return TRUE if success, FALSE otherwise
     */
    public boolean fromString(String blktInfo) {
        // A malformed number raises NumberFormatException, which makes the method return false.
        // Fields already put before the bad one keep their new values.
        try {
            int sIdx       = 0;
            int eIdx       = sIdx;
            int stageSeqNo = -1;
            int prevStageSeqNo = -1;
            String  tmpStr = "";
            // Blocktte Type
            eIdx = sIdx + 3;
            // A blank type field is read as 0 instead of failing the parse.
            tmpStr = blktInfo.substring(sIdx, eIdx).trim();
            if(tmpStr.length()==0) tmpStr = "0";
            setType(new Integer(tmpStr));
            // Blocktte Length - only used when reading data files
            sIdx = eIdx;
            eIdx = sIdx + 4;
            // Location ID
            sIdx = eIdx;
            eIdx = sIdx + 2;
            put("Location ID", blktInfo.substring(sIdx, eIdx).trim());
            // Channel
            sIdx = eIdx;
            eIdx = sIdx + 3;
            put("Channel", blktInfo.substring(sIdx, eIdx).trim());
            // Subchannel ID
            sIdx = eIdx;
            eIdx = sIdx + 4;
            tmpStr = blktInfo.substring(sIdx, eIdx).trim();
            if(tmpStr.length()==0) tmpStr = "0";
            put("Subchannel ID", new Integer(tmpStr));
            // Instrument implies Blockette33, resolved through the lookup map
            sIdx = eIdx;
            eIdx = sIdx + 3;
            // The 3-column instrument code is parsed directly, with no blank-to-zero rule. A blank
            // code therefore throws NumberFormatException and the method returns false.
            Integer lookupVal = new Integer(blktInfo.substring(sIdx, eIdx)
                                            .trim());
            int mapType = SEED_GENERIC_LOOKUP;
            Blockette33 genAbbrev =
                (Blockette33)lookupMap.getMatch(mapType, lookupVal);
            put("Instrument", genAbbrev);
            // Comment
            sIdx = eIdx;
            // indexOf runs on the substring from sIdx, so sIdx is added to turn the result back
            // into a position in blktInfo. If there is no '~', indexOf gives -1, eIdx ends up
            // before sIdx and substring throws StringIndexOutOfBoundsException, which this method
            // does not catch.
            eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
            put("Comment", blktInfo.substring(sIdx, eIdx).trim());
            // Signal response units
            sIdx = eIdx + 1;
            eIdx = sIdx + 3;
            lookupVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
            mapType = SEED_UNITS_LOOKUP;
            Blockette34 unitsAbbrev =
                        (Blockette34)lookupMap.getMatch(mapType, lookupVal);
            put("Signal response units", unitsAbbrev);
            // Calibration input units
            sIdx = eIdx;
            eIdx = sIdx + 3;
            lookupVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
            mapType = SEED_UNITS_LOOKUP;
            unitsAbbrev = (Blockette34)lookupMap.getMatch(mapType, lookupVal);
            put("Calibration input units", unitsAbbrev);
            // Latitude (degrees)
            sIdx = eIdx;
            // The widths 10, 11, 7, 5, 5 and 5 must match the formats used by toString, or every
            // later field would be read from the wrong columns.
            eIdx = sIdx + 10;
            put("Latitude (degrees)", new Double(blktInfo.substring(sIdx, eIdx)
                                       .trim()));
            // Longitude (degrees)
            sIdx = eIdx;
            eIdx = sIdx + 11;
            put("Longitude (degrees)",
                new Double(blktInfo.substring(sIdx, eIdx).trim()));
            // Elevation (m)
            sIdx = eIdx;
            eIdx = sIdx + 7;
            put("Elevation (m)", new Double(blktInfo.substring(sIdx, eIdx)
                                  .trim()));
            // Emplacement depth (m)
            sIdx = eIdx;
            eIdx = sIdx + 5;
            put("Emplacement depth (m)",
                new Double(blktInfo.substring(sIdx, eIdx).trim()));
            // Azimuth (degrees)
            sIdx = eIdx;
            eIdx = sIdx + 5;
            put("Azimuth (degrees)",
                new Double(blktInfo.substring(sIdx, eIdx).trim()));
            // Dip (degrees)
            sIdx = eIdx;
            eIdx = sIdx + 5;
            put("Dip (degrees)",
                new Double(blktInfo.substring(sIdx, eIdx).trim()));
            // Data format, resolved through the lookup map
            sIdx = eIdx;
            eIdx = sIdx + 4;
            // The data format code is parsed and then matched through the SEED_DATAFORMAT_LOOKUP
            // map type.
            lookupVal = new Integer(blktInfo.substring(sIdx, eIdx).trim());
            mapType = SEED_DATAFORMAT_LOOKUP;
            Blockette30 dataAbbrev =
                    (Blockette30)lookupMap.getMatch(mapType, lookupVal);
            put("Data format", dataAbbrev);
            // Record length
            sIdx = eIdx;
            eIdx = sIdx + 2;
            put("Record length", new Integer(blktInfo.substring(sIdx,eIdx)
                                 .trim()));
            // Sample rate (Hz)
            sIdx = eIdx;
            eIdx = sIdx + 10;
            put("Sample rate (Hz)",
                new Double(blktInfo.substring(sIdx, eIdx).trim()));
            // Max clock drift (seconds)
            sIdx = eIdx;
            eIdx = sIdx + 10;
            put("Max clock drift (seconds)",
                new Double(blktInfo.substring(sIdx, eIdx).trim()));
            // Number of channel comments
            sIdx = eIdx;
            eIdx = sIdx + 4;
            // A blank comment count is stored as 0, unlike the other numeric fields, which fail
            // the parse when blank.
            String testStr = blktInfo.substring(sIdx, eIdx).trim();
            if(testStr.length()==0) {
                put("Number of channel comments", new Integer(0));
            } else {
                put("Number of channel comments", new Integer(blktInfo.substring(sIdx,
                                              eIdx).trim()));
            }
            // Channel flags
            sIdx = eIdx;
            // Channel flags follow the fixed comment count directly, so the search starts at eIdx
            // with no +1. The later variable fields each start one past the previous '~'.
            eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
            put("Channel flags", blktInfo.substring(sIdx, eIdx).trim());
            // Start date
            sIdx = eIdx + 1;
            eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
            put("Start date",
                TimeStamp.buildTimestamp(blktInfo.substring(sIdx, eIdx).trim()));
            // End date
            sIdx = eIdx + 1;
            eIdx = blktInfo.substring(sIdx).indexOf('~') + sIdx;
            // sIdx equal to eIdx means the field is just '~'. That case, and a field that is only
            // spaces, are both stored as MAXEPOCHSTR, the open-ended date.
            if(sIdx!=eIdx) {
                tmpStr = blktInfo.substring(sIdx, eIdx).trim();
                if(tmpStr.length()==0) {
                    put("End date",
                        TimeStamp.buildTimestamp(MAXEPOCHSTR));
                } else {
                    put("End date",
                        TimeStamp.buildTimestamp(tmpStr));
                }
            } else {
                put("End date", TimeStamp.buildTimestamp(MAXEPOCHSTR));
            }
            // Update flag
            sIdx = eIdx + 1;
            eIdx = sIdx + 1;
            put("Update flag", blktInfo.substring(sIdx, eIdx).trim());
            return true;
        }
        catch(NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Registers the field definitions of this blockette
     */
    void setupBlockette() {
         // Blockette Fields
        paramLookup.put("03", "Location ID");
        // Each field is registered in four places: its field number maps to its name, and the name
        // gets an output format and an input type code and is added to respFieldNames in field
        // order. The field numbers start at 03, because type and length are not registered here.
        paramOutputType.put("Location ID", "%s");
        // In fromString, fields given input type 0 hold Strings, 1 Integers, 2 Doubles and 3
        // TimeStamps.
        paramInputType.put("Location ID", new Integer(0));
        respFieldNames.add("Location ID");
        paramLookup.put("04", "Channel");
        paramOutputType.put("Channel", "%s");
        paramInputType.put("Channel", new Integer(0));
        respFieldNames.add("Channel");
        paramLookup.put("05", "Subchannel ID");
        paramOutputType.put("Subchannel ID", "%4.4d");
        paramInputType.put("Subchannel ID", new Integer(1));
        respFieldNames.add("Subchannel ID");
        paramLookup.put("06", "Instrument");
        paramOutputType.put("Instrument", "%s");
        // 7 is the same number main passes to setLookup when it registers the instrument entry.
        paramInputType.put("Instrument", new Integer(7));
        respFieldNames.add("Instrument");
        paramLookup.put("07", "Comment");
        paramOutputType.put("Comment", "%s");
        paramInputType.put("Comment", new Integer(0));
        respFieldNames.add("Comment");
        paramLookup.put("08", "Signal response units");
        paramOutputType.put("Signal response units", "%s");
        // 8 is the number main uses when it registers unit entries, and both unit fields use it.
        paramInputType.put("Signal response units", new Integer(8));
        respFieldNames.add("Signal response units");
        paramLookup.put("09", "Calibration input units");
        paramOutputType.put("Calibration input units", "%s");
        paramInputType.put("Calibration input units", new Integer(8));
        respFieldNames.add("Calibration input units");
        paramLookup.put("10", "Latitude (degrees)");
        paramOutputType.put("Latitude (degrees)", "%10.6f");
        paramInputType.put("Latitude (degrees)", new Integer(2));
        respFieldNames.add("Latitude (degrees)");
        paramLookup.put("11", "Longitude (degrees)");
        paramOutputType.put("Longitude (degrees)", "%11.6f");
        paramInputType.put("Longitude (degrees)", new Integer(2));
        respFieldNames.add("Longitude (degrees)");
        paramLookup.put("12", "Elevation (m)");
        paramOutputType.put("Elevation (m)", "%7.1f");
        paramInputType.put("Elevation (m)", new Integer(2));
        respFieldNames.add("Elevation (m)");
        paramLookup.put("13", "Emplacement depth (m)");
        paramOutputType.put("Emplacement depth (m)", "%5.1f");
        paramInputType.put("Emplacement depth (m)", new Integer(2));
        respFieldNames.add("Emplacement depth (m)");
        paramLookup.put("14", "Azimuth (degrees)");
        paramOutputType.put("Azimuth (degrees)", "%5.1f");
        paramInputType.put("Azimuth (degrees)", new Integer(2));
        respFieldNames.add("Azimuth (degrees)");
        paramLookup.put("15", "Dip (degrees)");
        paramOutputType.put("Dip (degrees)", "%5.1f");
        paramInputType.put("Dip (degrees)", new Integer(2));
        respFieldNames.add("Dip (degrees)");
        paramLookup.put("16", "Data format");
        paramOutputType.put("Data format", "%s");
        // 4 is the number main uses when it registers the data format entry.
        paramInputType.put("Data format", new Integer(4));
        respFieldNames.add("Data format");
        paramLookup.put("17", "Record length");
        paramOutputType.put("Record length", "%d");
        // Record length is read as an Integer from only 2 columns, so its value is limited to two
        // digits.
        paramInputType.put("Record length", new Integer(1));
        respFieldNames.add("Record length");
        paramLookup.put("18", "Sample rate (Hz)");
        paramOutputType.put("Sample rate (Hz)", "%10.4E");
        paramInputType.put("Sample rate (Hz)", new Integer(2));
        respFieldNames.add("Sample rate (Hz)");
        paramLookup.put("19", "Max clock drift (seconds)");
        paramOutputType.put("Max clock drift (seconds)", "%10.4E");
        paramInputType.put("Max clock drift (seconds)", new Integer(2));
        respFieldNames.add("Max clock drift (seconds)");
        paramLookup.put("20", "Number of channel comments");
        paramOutputType.put("Number of channel comments", "%d");
        paramInputType.put("Number of channel comments", new Integer(1));
        respFieldNames.add("Number of channel comments");
        paramLookup.put("21", "Channel flags");
        paramOutputType.put("Channel flags", "%s");
        paramInputType.put("Channel flags", new Integer(0));
        respFieldNames.add("Channel flags");
        paramLookup.put("22", "Start date");
        paramOutputType.put("Start date", "%s");
        paramInputType.put("Start date", new Integer(3));
        respFieldNames.add("Start date");
        paramLookup.put("23", "End date");
        paramOutputType.put("End date", "%s");
        paramInputType.put("End date", new Integer(3));
        respFieldNames.add("End date");
        paramLookup.put("24", "Update flag");
        paramOutputType.put("Update flag", "%s");
        paramInputType.put("Update flag", new Integer(0));
        respFieldNames.add("Update flag");
    }

    /**
     * Converts object to SEED format String
     * Usage Notes: [None]
     *
     * @return returns string of comprehensive response
     */
    public String objToCompString() {
        // Relies on the no-argument toString, so any change to the text format has to be made in
        // toString(boolean, boolean).
        return toString();
    }

    /**
     * Converts SEED format string to object
     * Usage Notes: [None]
     *
     * @param abbrev - string to convert from
     * @param lm - lookup map for Blocktte mapping
     */
    public void compStringToObj(String abbrev, SeedLookupMap lm) {
        // The map has to be set before fromString runs, because fromString resolves the
        // instrument, units and data format codes through lookupMap.
        this.setLookupMap(lm);
        this.fromString(abbrev);
    }

    /**
     * main method
     * @param  args (command line arguments are ignored)
     * Usage Notes: [None]
     */
    public static void main(String args[]) {
        // Setup Test Data
        String test_b052 = edu.valrotra.seedutils.TestData.test_b052a;
        // A map filled by hand, so the test string can be parsed without reading the blockettes
        // that would normally provide these entries.
        edu.valrotra.seedutils.StandaloneLookupMap lm =
                new edu.valrotra.seedutils.StandaloneLookupMap();
        String genStr;
        Blockette33 genVal;
        genStr = "Streckeisen STS-1V/VBB Seismometer";
        genVal = new Blockette33();
        genVal.compStringToObj(genStr, lm);
        // Registered under type 7 with key 2, so an instrument code of 2 resolves to this
        // Blockette33 in both parsing and output.
        lm.setLookup(7, new Integer(2), genVal);
        String unitsStr = "M/S - Velocity in Meters Per Second";
        Blockette34 unitsVal = new Blockette34();
        unitsVal.compStringToObj(unitsStr, lm);
        // Unit entries go under type 8 with keys 1 and 3, so unit codes 1 and 3 can be resolved
        // both ways.
        lm.setLookup(8, new Integer(1), unitsVal);
        unitsStr = "COUNTS - Digital Counts";
        unitsVal = new Blockette34();
        unitsVal.compStringToObj(unitsStr, lm);
        lm.setLookup(8, new Integer(3), unitsVal);
        String dfStr =
            "Steim Integer Compression Format~05006F1 P4 W4 D0-31 C2 R1 P8 W4 D0-31 C2~P0 W4 N15 S2,0,1~T0 X N0 W4 D0-31 C2~T1 N0 W1 D0-7 C2 N1 W1 D0-7 C2 N2 W1 D0-7 C2 N3 W1 D0-7 C2~T2 N0 W2 D0-15 C2 N1 W2 D0-15 C2~T3 N0 W4 D0-31 C2~";
        Blockette30 dfVal = new Blockette30();
        dfVal.compStringToObj(dfStr, lm);
        // The data format entry goes under type 4 with key 2.
        lm.setLookup(4, new Integer(2), dfVal);
        // Test it
        Blockette52 test_val =
                new Blockette52(test_b052, lm);
        System.out.println("-------- test #1 --------");
        System.out.println(test_val);
        System.out.println(test_b052.length());
        // Prints true only if regenerating the text reproduces the input exactly, which checks the
        // widths and separators in both directions.
        System.out.println(test_val.toString().compareTo(test_b052) == 0);
        System.out.println("-------- test #2 --------");
        test_val.echoResp();
        // dateStart and dateEnd bracket only the getElfHash call, so the printed time does not
        // include getParamElfHash.
        Date dateStart = new Date();
        System.out.println("       Blockette Hashes to value of: " + 
                            test_val.getElfHash());
        Date dateEnd = new Date();
        System.out.println("  Blockette Info Hashes to value of: " +
                            test_val.getParamElfHash());
        long elapsed_time = dateEnd.getTime() - dateStart.getTime();
        System.out.println("hashed " + test_val.toString().length() +
                            " characters in " + elapsed_time +
                            " milliseconds");
        try {
            String fileSep = System.getProperty("file.separator");
            // The path is relative to the working directory, so this test only finds the file when
            // main is run from the directory that holds test-files.
            String infile = "test-files" + fileSep + "chanblkt.resp";
            BufferedReader rd = new BufferedReader(
                new InputStreamReader(
                new FileInputStream(infile)));
            // A fresh, empty map is used for the reader test rather than the map filled above.
            edu.valrotra.seedutils.StandaloneLookupMap lm2 =
                new edu.valrotra.seedutils.StandaloneLookupMap();
            edu.valrotra.seedutils.Blockette52 test_val2 =
                new edu.valrotra.seedutils.Blockette52(rd, lm2, 52);
            System.out.println("-------- test #3 --------");
            System.out.println(test_val2);
            test_val2.echoResp();
        } catch (Exception e) {
            // Any failure in the file test is printed, and main then ends normally.
            e.printStackTrace();
        }
    }
}

/*
 * Checks SEED header reading two ways. dump prints each header blockette of a volume through
 * echoResp, and SeedBlocketteReader splits the header into per-station files and then reads the
 * data records. Some tests build edited copies of the bundled files: an added fifth record, a
 * time-span record filled to its last byte, and an output path that cannot be created. A last pair
 * checks that large B055 and B061 responses survive a print-and-parse round trip, and that a
 * miniSEED file is refused as a volume.
 */
package edu.valrotra.seedutils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import org.junit.Test;

public class SeedVolumeTest {
    private final String vol = getClass().getResource("/seed/test.dataless").getPath();

    /**
     * Captures what echoResp prints by swapping System.out, and restores it in finally even if
     * reading fails.
     */
    private static String dump(String vol) {
        SeedVolume sv = new SeedVolume();
        RandomAccessFile in = sv.openSeedVolume(vol);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(buf));
        try {
            // The do-while reads one blockette before asking whether more header blockettes
            // remain.
            do {
                SeedBlockette b = sv.nextBlockette(in);
                // nextBlockette can return null; such a step is skipped instead of echoed.
                if (b != null) b.echoResp();
            } while (sv.hasMoreHeaderBlockettes());
        } finally {
            System.setOut(old);
            sv.closeSeedVolume(in);
        }
        return buf.toString();
    }

    @Test
    public void dumpPrintsHeaderBlockettes() {
        String out = dump(vol);
        assertTrue(out.contains("B050F03    Station: TST"));
        assertTrue(out.contains("B050F14    End date: No Ending Time"));
        assertTrue(out.contains("B052F16    Data format: 1"));
        assertTrue(out.contains("B053F05    Response input units: M/S - Velocity in Meters Per Second"));
        assertTrue(out.contains("B053F15-18    1 -3.70000E-02 -3.70000E-02"));
        assertTrue(out.contains("B058F04    Gain:  6.00000E+08"));
    }

    @Test
    public void dumpReadsEveryBlocketteOfTheLastRecord() throws Exception {
        // A fifth record holding a second station: its B050 (as TS2), the B052 and two B058s.
        String volume = new String(Files.readAllBytes(new File(vol).toPath()), "ISO-8859-1");
        // Records are 512 bytes long, so bytes 1024 to 1536 are the third record.
        String rec3 = volume.substring(1024, 1536);
        // "0580035" starts a blockette of type 058 with length 0035, so the next 35 characters are
        // the whole blockette.
        int b = rec3.indexOf("0580035");
        String b058 = rec3.substring(b, b + 35);
        // The new record gets sequence 000005 and type S, then the third record's bytes from 8 to
        // 228, then the B058 twice.
        StringBuilder rec5 = new StringBuilder("000005S ").append(rec3, 8, 228).append(b058).append(b058);
        // The copied B050 starts at offset 8, and its station code begins 7 characters into the
        // blockette, after the type and length, which puts it at 15 to 18.
        rec5.replace(15, 18, "TS2");
        while (rec5.length() < 512) rec5.append(' ');
        File f = File.createTempFile("two", ".dataless");
        Files.write(f.toPath(), (volume + rec5).getBytes("ISO-8859-1"));
        String out = dump(f.getPath());
        assertTrue(out.contains("Station: TS2"));
        // The number of parts minus 1 is the number of occurrences: one B052 per station, and the
        // B058s of both stations.
        assertEquals(2, out.split("B052F04").length - 1);
        assertEquals(4, out.split("B058F04").length - 1);
    }

    @Test
    public void readerSplitsHeaderIntoStationFiles() throws Exception {
        File dir = Files.createTempDirectory("har").toFile();
        SeedBlocketteReader r = new SeedBlocketteReader(dir.getPath());
        RandomAccessFile in = r.openSeedVolume(vol);
        String blk;
        while ((blk = r.getSeedBlkt(in)).length() > 0) r.putPodBlkt(blk);
        // A dataless volume has no data records, so there is nothing to return.
        assertNull(r.getNextLogicalRecDRList(in));
        r.closePodFile();
        r.closeSeedVolume(in);
        // Output is laid out as STATION.NETWORK/CHANNEL.LOCATION/ followed by the blockette type.
        String b052 = new String(Files.readAllBytes(new File(dir, "TST.XX/BHZ.00/B052").toPath()));
        assertTrue(b052.startsWith("0520127"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "TST.XX/B050").toPath())).contains("Test Site~"));
    }

    @Test
    public void readerKeepsTheDataRecordAfterAHeaderThatEndsWithItsRecord() throws Exception {
        // test.seed with its time-span record (5) filled to the last byte by a second B070.
        byte[] seed = Files.readAllBytes(new File(getClass().getResource("/seed/test.seed").getPath()).toPath());
        // The %-366s format pads to 366 characters, and "0700366" starts a blockette of type 070
        // with length 366.
        String b070 = String.format("%-366s", "0700366P2007,100,12:00:00.0000~2007,100,12:01:00.0000~");
        // The fifth record starts at 4 × 512 = 2048; offset 146 plus 366 reaches exactly its 512th
        // byte.
        System.arraycopy(b070.getBytes("ISO-8859-1"), 0, seed, 4 * 512 + 146, 366);
        File f = File.createTempFile("full", ".seed");
        Files.write(f.toPath(), seed);
        SeedBlocketteReader r = new SeedBlocketteReader();
        RandomAccessFile in = r.openSeedVolume(f.getPath());
        String last = null, blk;
        while ((blk = r.getSeedBlkt(in)).length() > 0) last = blk;
        assertEquals(b070, last);
        int records = 0;
        ArrayList list;
        while ((list = r.getNextLogicalRecDRList(in)) != null) records += list.size();
        // The reader must still find all three data records after the header, none of them
        // swallowed by the full record.
        assertEquals(3, records);
    }

    @Test
    public void readerGoesOnWhenItsOutputDirectoryCannotBeMade() throws Exception {
        // The parent path is a file, so the output directory cannot be made, yet putPodBlkt must
        // still return true for each blockette.
        SeedBlocketteReader r = new SeedBlocketteReader(new File(File.createTempFile("har", ""), "out").getPath());
        RandomAccessFile in = r.openSeedVolume(vol);
        String blk;
        while ((blk = r.getSeedBlkt(in)).length() > 0) assertTrue(r.putPodBlkt(blk));
        assertNull(r.getNextLogicalRecDRList(in));
    }

    @Test
    public void responsesSplitOverSeveralLinesReadBackWhole() {
        StandaloneLookupMap lm = new StandaloneLookupMap();
        Blockette34 units = new Blockette34();
        units.compStringToObj("COUNTS - Digital Counts", lm);
        // Lookup 1 is filled with the COUNTS units, which the "001001" unit fields below refer to.
        lm.setLookup(8, new Integer(1), units);
        // The count 1000 matches the 1000 entries appended below, which are too many for one
        // printed line.
        StringBuilder b055 = new StringBuilder("055" + "0000" + "01" + "001001" + "1000");
        StringBuilder b061 = new StringBuilder("061" + "0000" + "01" + "FIR~A" + "001001" + "1000");
        for (int i = 0; i < 1000; i++) {
            b055.append(String.format(Locale.ROOT, "%12.5E%12.5E%12.5E%12.5E%12.5E", i + 1.0, 1.0, 0.0, 0.0, 0.0));
            b061.append(String.format(Locale.ROOT, "%14.7E", i + 1.0));
        }
        // Each blockette is parsed, printed with toString and parsed again, so the entries must
        // survive being split over several lines.
        Blockette55 r055 = new Blockette55(new Blockette55(b055.toString(), lm).toString(), lm);
        Blockette61 r061 = new Blockette61(new Blockette61(b061.toString(), lm).toString(), lm);
        assertEquals(1000, ((ArrayList) r055.get("responses")).size());
        // The last entry, for i = 999, starts with 999 + 1.0 = 1000.0.
        assertEquals(1000.0, ((ArrayList) ((ArrayList) r055.get("responses")).get(999)).get(0));
        assertEquals(1000, ((ArrayList) r061.get("coefficients")).size());
        assertEquals(1000.0, ((ArrayList) ((ArrayList) r061.get("coefficients")).get(999)).get(0));
    }

    @Test(expected = SeedFormatException.class)
    public void miniSeedIsNoVolume() throws Exception {
        // A miniSEED data record is not a volume header, so opening it must throw
        // SeedFormatException.
        new SeedBlocketteReader().openSeedVolume(getClass().getResource("/seed/test.mseed").getPath());
    }
}

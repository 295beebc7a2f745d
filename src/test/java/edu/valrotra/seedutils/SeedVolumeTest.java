package edu.valrotra.seedutils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import org.junit.Test;

public class SeedVolumeTest {
    private final String vol = getClass().getResource("/seed/test.dataless").getPath();

    private static String dump(String vol) {
        SeedVolume sv = new SeedVolume();
        RandomAccessFile in = sv.openSeedVolume(vol);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(buf));
        try {
            do {
                SeedBlockette b = sv.nextBlockette(in);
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
        String rec3 = volume.substring(1024, 1536);
        int b = rec3.indexOf("0580035");
        String b058 = rec3.substring(b, b + 35);
        StringBuilder rec5 = new StringBuilder("000005S ").append(rec3, 8, 228).append(b058).append(b058);
        rec5.replace(15, 18, "TS2");
        while (rec5.length() < 512) rec5.append(' ');
        File f = File.createTempFile("two", ".dataless");
        Files.write(f.toPath(), (volume + rec5).getBytes("ISO-8859-1"));
        String out = dump(f.getPath());
        assertTrue(out.contains("Station: TS2"));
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
        assertNull(r.getNextLogicalRecDRList(in));
        r.closePodFile();
        r.closeSeedVolume(in);
        String b052 = new String(Files.readAllBytes(new File(dir, "TST.XX/BHZ.00/B052").toPath()));
        assertTrue(b052.startsWith("0520127"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "TST.XX/B050").toPath())).contains("Test Site~"));
    }

    @Test(expected = SeedFormatException.class)
    public void miniSeedIsNoVolume() throws Exception {
        new SeedBlocketteReader().openSeedVolume(getClass().getResource("/seed/test.mseed").getPath());
    }
}

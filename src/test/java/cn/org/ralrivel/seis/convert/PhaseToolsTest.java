/*
 * Runs the sample EDAS phase file and bulletin through phase-file parsing into Phase objects,
 * bulletin conversion to HypoDD text and to both catalog exporters, batch conversion of a
 * directory holding one broken bulletin, and a location result written by ResFileForDB and read
 * back as database records. The expected values come from those resource files, so any edit to
 * them needs matching assertions.
 */
package cn.org.ralrivel.seis.convert;

import static org.junit.Assert.*;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.seis.CatalogExporter;
import cn.org.ralrivel.seis.IdCatalogExporter;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.location.InputInfoForLoc;
import cn.org.ralrivel.seis.location.OutputInfoForLoc;
import cn.org.ralrivel.seis.location.StnLocation;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** EDAS phase file and text bulletin (src/test/resources/convert) through the converters and exporters. */
public class PhaseToolsTest {
    /**
     * Shared by the tests for both formatting and parsing; it uses the JVM's default time zone.
     */
    static final SimpleDateFormat T = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Test
    public void edasPhaseFileGivesPhasesPerStation() throws Exception {
        EdasPhase.PHA pha = EdasPhase.readPha(new File("src/test/resources/convert/sample.pha"));
        assertEquals("GD", pha.netpar.netName.get());
        assertEquals(2, pha.stn_phase_list.size());
        assertEquals(22.5f, pha.getStaPar("SZN").lat.get(), 0);
        List<Phase> gzh = pha.get_stn_phase("GZH").toPhases("GD");
        assertEquals(2, gzh.size());
        Phase pg = gzh.get(0), sg = gzh.get(1);
        assertEquals("Pg", pg.getPhaseName());
        // Pg and Sg carry different type constants, AT and MA; the result writer later turns these
        // into 2 and 1.
        assertEquals(Phase.AT, pg.getPhaType());
        assertEquals("BHZ", pg.getChanCode());
        assertEquals('D', pg.getProcessType());
        assertEquals("2007-04-10 12:35:01.230", T.format(pg.getPhaseTime()));
        assertEquals(-0.1f, pg.getResi(), 1e-6);
        assertEquals("Sg", sg.getPhaseName());
        assertEquals(Phase.MA, sg.getPhaType());
        assertEquals("BHE", sg.getChanCode());
        assertEquals(-99999f, sg.getResi(), 0);
        Phase pn = pha.get_stn_phase("SZN").toPhases("GD").get(0);
        assertEquals("Pn", pn.getPhaseName());
        assertEquals("BHN", pn.getChanCode());
        assertEquals('A', pn.getProcessType());
    }

    @Test
    public void bulletinToHypoDDAndPhaseFiles() throws Exception {
        Catalog c = new Bul2Catalog().readBul(new File("src/test/resources/convert/sample.bul"));
        StringWriter dd = new StringWriter();
        new Catalog2HypoDDPhase().write(new PrintWriter(dd, true), c);
        // Splits on any line break; split drops a trailing empty string, so the count below is
        // exactly the header and phase lines.
        String[] lines = dd.toString().split("\\R");
        // The event header gives the date, time, latitude, longitude and depth of the bulletin's
        // origin, and it ends with the source file name.
        assertTrue(lines[0], lines[0].startsWith("#  2007 04 10 12  34 58.25 23.1000 113.3000  10.0 "));
        assertTrue(lines[0], lines[0].endsWith(" 1.20 2.50  0.350 sample.bul"));
        // Phase lines are station, time since origin, weight and phase: Pg at 12:35:01.200 minus
        // the origin at 12:34:58.25 gives 2.95, and Sg at 05.800 gives 7.55.
        assertEquals("GZH   2.95 1.00 Pg", lines[1]);
        assertEquals("GZH   7.55 1.00 Sg", lines[2]);
        assertEquals("SZN  11.25 1.00 Pn", lines[3]);
        assertEquals(4, lines.length);

        File dir = Files.createTempDirectory("catalog").toFile();
        new CatalogExporter().write(dir, c);
        String cat = new String(Files.readAllBytes(new File(dir, "sample.bul.phase").toPath()));
        assertTrue(cat, cat.contains("  GZH  __ -1.00 -99999   IPgU 2007-04-10 12:35:01.200 -0.1 1.0   GZH"));
        assertTrue(cat, cat.contains("    ESg 2007-04-10 12:35:05.800  0.2"));
        new IdCatalogExporter().write(dir, c);
        // IdCatalogExporter writes to the same file name, so the file is read again after the
        // second export.
        cat = new String(Files.readAllBytes(new File(dir, "sample.bul.phase").toPath()));
        // The SZN Pn line carries the same 11.25 s since origin as its HypoDD line.
        assertTrue(cat, cat.contains("__/SZN/__/__  11.25 0.20 ,Pn, "));
    }

    @Test
    public void oneBadBulletinIsSkippedAndTheRestConverted() throws Exception {
        File dir = Files.createTempDirectory("bul").toFile();
        Files.copy(new File("src/test/resources/convert/sample.bul").toPath(), new File(dir, "b.bul").toPath());
        // A second bulletin holding only a date on its origin line, too little to convert.
        Files.write(new File(dir, "a.bul").toPath(), " Origin Time : 2007-04-10\n".getBytes());
        StringWriter out = new StringWriter();
        new Bul2Catalog().writeCatalogs(new PrintWriter(out, true), dir);
        // Each converted event starts with a #, so the pieces from splitting on # minus one give
        // the event count: one header gives two pieces.
        assertEquals(1, out.toString().split("#").length - 1);
        // The header names its source file, which shows that the surviving event comes from b.bul.
        assertTrue(out.toString().contains(" b.bul"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void locatedEventRoundTripsThroughTheResultFile() throws Exception {
        EdasPhase.PHA pha = EdasPhase.readPha(new File("src/test/resources/convert/sample.pha"));
        // A generic array cannot be created directly, hence the raw array and the unchecked
        // suppression above.
        Vector<Phase>[] phases = new Vector[2];
        StnLocation[] stns = new StnLocation[2];
        for (int i = 0; i < 2; i++) {
            EdasPhase.STN_PHASE sp = pha.stn_phase_list.get(i);
            // setInputData takes Vectors, so each station's phase list is copied into one.
            phases[i] = new Vector<Phase>(sp.toPhases("GD"));
            stns[i] = new StnLocation(sp.stn_par.name.get(), sp.stn_par.lat.get(), sp.stn_par.lon.get(), sp.stn_par.alt.get());
        }
        InputInfoForLoc in = new InputInfoForLoc();
        // Two stations and three phases in all (GZH's Pg and Sg plus SZN's Pn), which is why
        // loc_pha reads back as 3.
        in.setInputData(2, 3, phases, stns);
        SourceParam s = new SourceParam();
        s.setOriginTime(T.parse("2007-04-10 12:34:58.250"));
        s.setLat(23.1);
        s.setLon(113.3);
        // A NaN depth comes back as -99999 on the read side.
        s.setDepth(Double.NaN);
        s.setRms(0.35);
        OutputInfoForLoc out = new OutputInfoForLoc();
        out.setSource(s);
        // Per-station distances in station order; SZN's 95 comes back as its tdis.
        out.setDetailDelta(new double[] { 12, 95 });
        out.setDetailML(new double[] { 3.3, 3.5 });
        out.setDetailMs(new double[] { -99999, -99999 });
        ResFile rf = new ResFile();
        rf.setResFileData(in, out);
        ResFileForDB w = new ResFileForDB();
        w.setResData(rf);
        File f = File.createTempFile("event", ".pha");
        w.writeResFile(f.getPath());

        ResFileForDB r = new ResFileForDB();
        r.readResFile(f.getPath());
        CatalogueForDB c = r.getCatalogueForDB();
        assertEquals(58.25f, c.sec, 1e-4);
        assertEquals(-99999f, c.depth, 0);
        assertEquals(3, c.loc_pha);
        // Fixed-width name fields are trimmed before comparing.
        assertEquals("SZN", new String(r.stnparForDB[1].name).trim());
        assertEquals(95f, r.stnparForDB[1].tdis, 0);
        assertEquals("Pg", new String(r.phaseForDB[0].name).trim());
        assertEquals(2, r.phaseForDB[0].phaType);
        assertEquals(1, r.phaseForDB[0].msign);
        assertEquals(0, r.phaseForDB[0].clar);
        assertEquals(1, r.phaseForDB[1].phaType);
        assertEquals(12.5f, r.phaseForDB[1].Amp, 0);
        assertEquals(12, r.phaseForDB[2].hour);
    }
}

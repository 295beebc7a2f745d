/*
 * Builds a little-endian .pha image in memory, writes it to a temporary file and checks that
 * EdasPhase.readPha parses the network header, the station table and each station's phases.
 * Offsets are computed from the STN_PAR and PHASE sizes, so the buffer follows the structures.
 */
package cn.org.ralrivel.seis.convert;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;

public class EdasPhaseStructTest {

    /** A .pha file: NETPAR (96 bytes), one STN_PAR, one PHASE, one of a station it lacks, then end of file. */
    @Test
    public void readsPhaFile() throws Exception {
        int stnPar = new EdasPhase.STN_PAR().size(), phase = new EdasPhase.PHASE().size();
        ByteBuffer b = ByteBuffer.allocate(96 + stnPar + 2 * phase).order(ByteOrder.LITTLE_ENDIAN);
        // The network name sits at offset 0; from 80 come the station count 1 and three floats,
        // the second and third read back as centlon and centalt.
        b.put("YN".getBytes()).position(80);
        b.putInt(1).putFloat(25.5f).putFloat(102.75f).putFloat(1900f);
        // The station record starts at 96: its number 3 at the start and its name 4 bytes in.
        b.putInt(96, 3).put(100, "KMI".getBytes());
        int p = 96 + stnPar;
        b.put(p, "KMI".getBytes()).put(p + 48, "PG".getBytes()).putInt(p + 56, 2008);
        // A phase for XXX, a station missing from the table, must not show up under KMI, which
        // keeps exactly one phase.
        b.put(p + phase, "XXX".getBytes()).put(p + phase + 48, "SG".getBytes());
        File f = File.createTempFile("edas", ".pha");
        f.deleteOnExit();
        Files.write(f.toPath(), b.array());

        EdasPhase.PHA pha = EdasPhase.readPha(f);
        assertEquals("YN", pha.netpar.netName.get());
        assertEquals(1, pha.netpar.stn_sum.get());
        assertEquals(102.75f, pha.netpar.centlon.get(), 0f);
        assertEquals(1900f, pha.netpar.centalt.get(), 0f);
        assertEquals(3, pha.getStaPar("KMI").no.get());
        assertEquals(1, pha.get_stn_phase("KMI").phaList.size());
        EdasPhase.PHASE ph = pha.get_stn_phase("KMI").phaList.get(0);
        assertEquals("PG", ph.name.get());
        assertEquals(2008, ph.year.get());
    }
}

/*
 * Encodes 5000 samples with both Steim levels and two record sizes, parses every record back, and
 * checks that the samples come back in order. It also checks that header fields read back, can be
 * rewritten and survive a second parse, that a too-short buffer gives null, and that the summary
 * of the bundled test file has fixed values.
 */
package edu.valrotra.miniseedutils.steim;

import static org.junit.Assert.*;

import edu.valrotra.timeutils.TimeStamp;
import java.util.ArrayList;
import java.util.Vector;
import org.junit.Test;

public class MiniSeedTest {
    @Test
    public void steimRoundTripBothLevelsAndRecordSizes() {
        int[] in = new int[5000];
        // A sine of amplitude 20000 plus a jitter of i % 3 gives differences of mixed size, so the
        // packing must use more than one width.
        for (int i = 0; i < in.length; i++) in[i] = (int) Math.round(20000 * Math.sin(i / 7.0)) + (i % 3);
        for (short level = 1; level <= 2; level++) {
            // With 7 and 63 frames the record length is (frames + 1) × 64, which is 512 or 4096
            // bytes.
            for (short frames : new short[] {7, 63}) {
                GenericCompressMiniSeedRecord enc = new GenericCompressMiniSeedRecord(level, frames);
                enc.setStationInfo("XX", "TST", "00", "BHZ");
                enc.setSampleRate(100);
                enc.setStartTime(TimeStamp.buildTimestamp("2007,100,12:00:00.0000"));
                assertEquals(in.length, enc.encodeMiniSeedRecord(in));
                Vector recs = enc.getComressFrame();
                int n = 0;
                for (Object o : recs) {
                    GenericMiniSeedRecord g = GenericMiniSeedRecord.buildMiniSeedRecord((byte[]) o);
                    assertEquals((frames + 1) * 64, g.getRecordLength());
                    // SEED data format code 10 means Steim-1 and 11 means Steim-2.
                    assertEquals(level == 1 ? 10 : 11, g.getDataFormat());
                    int[] out = g.getUData();
                    for (int k = 0; k < out.length; k++) assertEquals(in[n + k], out[k]);
                    // n counts the samples that earlier records held, so each record is compared
                    // with its own slice of the input.
                    n += out.length;
                }
                assertEquals(in.length, n);
            }
        }
    }

    @Test
    public void headerFieldsReadBackAndRewrite() {
        GenericCompressMiniSeedRecord enc = new GenericCompressMiniSeedRecord((short) 2, (short) 7);
        enc.setStationInfo("XX", "TST", "00", "BHZ");
        // A rate of 0.1 Hz, one sample every 10 s, must survive the rate encoding in the header.
        enc.setSampleRate(0.1);
        enc.setStartTime(TimeStamp.buildTimestamp("2007,100,12:00:01.2345"));
        enc.encodeOneMiniSeedRecord(new int[] {1, 2, 3});
        GenericMiniSeedRecord g = GenericMiniSeedRecord.buildMiniSeedRecord(enc.getBytes());
        assertEquals("XX.TST.00.BHZ", g.getNetwork() + "." + g.getStation() + "." + g.getLocID() + "." + g.getChannel());
        assertEquals("2007,100,12:00:01.2345", g.getStartTimeStr());
        assertEquals(0.1, g.getSampleRate(), 1e-9);
        assertEquals(3, g.getNumSamples());
        g.setSequenceNumber(42);
        g.setStartTime(TimeStamp.buildTimestamp("2008,001,00:00:00.5000"));
        GenericMiniSeedRecord h = GenericMiniSeedRecord.buildMiniSeedRecord(g.getBytes());
        // The sequence number comes back as text that may be padded, so it is trimmed before
        // parsing.
        assertEquals(42, Integer.parseInt(h.getSequenceNumber().trim()));
        assertEquals("2008,001,00:00:00.5000", h.getStartTime().toSeedString());
        // Twenty bytes are shorter than the 48-byte miniSEED fixed header, so no record can be
        // built.
        assertNull(GenericMiniSeedRecord.buildMiniSeedRecord(new byte[20]));
    }

    @Test
    public void summaryOfTestFile() throws Exception {
        String file = getClass().getResource("/seed/test.mseed").getPath();
        // Each entry describes one waveform as a list read by position; the test file must produce
        // exactly one.
        ArrayList wf = new GenericMiniSeedRecordOutput().parseMiniSeedWaveforms(file);
        assertEquals(1, wf.size());
        ArrayList w = (ArrayList) wf.get(0);
        assertEquals("TST", w.get(1));
        assertEquals(1200L, w.get(5));
        assertEquals("2007,100,12:01:00.0000", ((TimeStamp) w.get(7)).toSeedString());
        assertEquals(1536L, w.get(11));
    }
}

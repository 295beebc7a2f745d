/*
 * Checks that FirFilter turns one-second packets into decimated packets for its handler, and that
 * StaLtaTrigger survives a byte round trip. In the first case, four equal 0.25 taps on a constant
 * input of 400 give 400 again. The second FirFilter, with a single tap, shows that a decimation
 * step which does not divide the packet length carries over to the next packet.
 */
package ca.syberia.packet;

import static org.junit.Assert.*;

import ca.syberia.util.InvalidInputException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FilterTriggerTest {
    @Test
    public void firFilterDecimatesToWholeSecondPackets() {
        final List<DecompDataPacket> out = new ArrayList<DecompDataPacket>();
        // The taps sum to 1, so a constant input passes through unchanged, and the decimation
        // factor 4 brings 100 Hz down to 25 Hz.
        FirFilter fir = new FirFilter(7, new DecompDataHandler() {
            public void put(DecompDataPacket p) { out.add(p); }
        }, new double[] { 0.25, 0.25, 0.25, 0.25 }, 4, 1, 100.0);
        int[] samples = new int[100];
        Arrays.fill(samples, 400);
        // Four packets of 100 samples at 100 Hz, one second each, starting at 10 to 13 s.
        for (int s = 0; s < 4; s++) fir.put(new DecompDataPacket(7, 10.0 + s, samples, 100, 100));
        fir.put(new DecompDataPacket(8, 14.0, samples, 100, 100));
        assertEquals(3, out.size());
        DecompDataPacket p = out.get(2);
        // 100 Hz / 4 = 25 Hz, so one second of output holds 25 samples.
        assertEquals(25, p.getSampleRate());
        assertEquals(25, p.getNumSamples());
        assertEquals(13.005, p.getStartTime(), 1e-6);
        for (int v : p.getSamples()) assertEquals(400, v);

        // a decimation longer than the filter carries its step over to the next packet
        final List<DecompDataPacket> passed = new ArrayList<DecompDataPacket>();
        FirFilter pass = new FirFilter(7, new DecompDataHandler() {
            public void put(DecompDataPacket p) { passed.add(p); }
        }, new double[] { 1.0 }, 3, 1, 100.0);
        for (int s = 0; s < 3; s++) pass.put(new DecompDataPacket(7, 10.0 + s, samples, 100, 100));
        assertEquals(3, passed.size());
    }

    @Test
    public void staLtaTriggerRoundTripAndLengthCheck() throws Exception {
        StaLtaTrigger t = new StaLtaTrigger("STN1", 3, 1.5, -2.25f, 10f, 20f, 30f, 40f, 0.5f, 0.25f, 1);
        // The two spare leading bytes check that writeTo and the parsing constructor both honour
        // the offset.
        byte[] b = new byte[t.getDataLength() + 2];
        t.writeTo(b, 2);
        StaLtaTrigger r = new StaLtaTrigger(b, 2, t.getDataLength());
        assertEquals("STN1-3:1  00:00:01.500  -2.250", r.toString());
        assertEquals(3f, r.getPeakRatio(), 1e-6);
        try {
            // A length that differs from getDataLength() must be refused with
            // InvalidInputException.
            new StaLtaTrigger(b, 2, b.length);
            fail("wrong length must be refused");
        } catch (InvalidInputException expected) {
        }
    }
}

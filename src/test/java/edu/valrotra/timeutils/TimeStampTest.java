/*
 * Checks that TimeStamp reads SEED-style "year,day,time" text and plain epoch-second text, writes
 * both forms back unchanged, and gives null rather than throwing for text it cannot read.
 */
package edu.valrotra.timeutils;

import static org.junit.Assert.*;
import org.junit.Test;

public class TimeStampTest {
    @Test
    public void seedRoundTrip() {
        TimeStamp t = TimeStamp.buildTimestamp("2005,007,03:04:05.0012");
        assertEquals("2005,007,03:04:05.0012", t.toSeedString());
        assertEquals(1105067045.0012, t.toEpochTime(), 1e-6);
        assertEquals("2005,007,00:00:00.0000", TimeStamp.buildTimestamp("2005,007").toSeedString());
    }

    @Test
    public void maxEpochSentinel() {
        TimeStamp t = TimeStamp.buildTimestamp("99999999999.9999");
        assertEquals("5138,320,09:46:39.9999", t.toSeedString());
        assertEquals("99999999999.9999", t.toEpochString());
    }

    @Test
    public void unparsableGivesNull() {
        assertNull(TimeStamp.buildTimestamp("No Ending Time"));
        // Day 400 is past the end of any year, so a well-formed SEED string is still rejected.
        assertNull(TimeStamp.buildTimestamp("2005,400"));
    }
}

/*
 * Round-trips LISS result messages. Each test builds a Result from header fields and a payload,
 * writes it to a byte stream, parses it back with buildResult(InputStream) and wraps it in a
 * type-specific reader that decodes the payload. The subtype passed in has to match the reader's
 * class, or the reader rejects it.
 */
package cn.org.ralrivel.liss.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

public class ResultTest {

    /** A system log result written and read back, as LissClient/CmdTest pass them. */
    @Test
    public void systemLogRoundTrip() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Result.buildResult(true, 5, 0x20100, "N1", "127.0.0.1", 5000, new Date(),
                SystemLog.buildSystemLogInfo("disk full")).write(out);
        Result res = Result.buildResult(new ByteArrayInputStream(out.toByteArray()));
        // The subtype survives the write and read unchanged.
        assertEquals(0x20100, res.getType());
        SystemLog log = new SystemLog(res);
        assertEquals("disk full", log.getLog());
    }

    @Test(expected = MessageParseException.class)
    public void otherSubtypeIsNoSystemLog() throws Exception {
        // 0x20007 is the subtype the EventAlarm check below uses, so SystemLog refuses it and
        // throws.
        new SystemLog(Result.buildResult(true, 5, 0x20007, "N1", "127.0.0.1", 0, new Date(), new byte[0]));
    }

    /** Payload built by the type's builder, sent little-endian, read back and parsed. */
    private static Result roundTrip(int subType, byte[] data) throws Exception {
        // The fixed Date(1000L) keeps the header identical on each run.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Result.buildResult(true, 5, subType, "N1", "127.0.0.1", 5000, new Date(1000L), data).write(out);
        return Result.buildResult(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void everyMessageTypeRoundTrip() throws Exception {
        // Builds the payload with the type's own builder and parses it with the same class, so the
        // two must agree on layout.
        WaveformStreamStatus w = new WaveformStreamStatus(roundTrip(0x20002,
                WaveformStreamStatus.buildWaveformStreamStatusData(2, new String[] {"SHT", "LCH"}, new boolean[] {true, false})));
        assertArrayEquals(new String[] {"SHT", "LCH"}, w.getStnCodes());
        // getStatus gives 1 for a station flagged true and 0 for one flagged false.
        assertEquals(1, w.getStatus("SHT"));
        assertEquals(0, w.getStatus("LCH"));

        MemoryStatus m = new MemoryStatus(roundTrip(0x20003, MemoryStatus.buildMemoryStatusData(2048, 512)));
        assertEquals(2048, m.getTotalInM());
        assertEquals(512, m.getFreeInM());

        NetWorkStatus n = new NetWorkStatus(roundTrip(0x20004, NetWorkStatus.buildNetworkStatusData(300, 40)));
        assertEquals(300, n.getReadRateInKperSec());
        assertEquals(40, n.getWriteRateInKperSec());

        Vector users = new Vector();
        // All ten fields get distinct values, so a field read into the wrong slot shows up.
        users.add(new LoginUserInfo("admin", "127.0.0.1", "5000", 3, 1, new Date(7000L), 60, "SLST", true, new Date(9000L)));
        LoginUserInfo u = new ConnectionStatus(roundTrip(0x20005, ConnectionStatus.buildConnectionStatus(users)))
                .getConnectionStatus()[0];
        // Joins every field into one string so that a failure shows all of them at once; the dates
        // are compared as milliseconds.
        assertEquals("admin|127.0.0.1|5000|3|1|7000|60|SLST|true|9000", u.getUser() + "|" + u.getIPAddress() + "|"
                + u.getPort() + "|" + u.getPermission() + "|" + u.getPriority() + "|" + u.getLoginTime().getTime() + "|"
                + u.getSeconds() + "|" + u.getLastCommand() + "|" + u.IsRtDataPortWorking() + "|"
                + u.getRtDataPortBrokenTime().getTime());

        assertEquals("call 110", new SystemSMS(roundTrip(0x20006, SystemSMS.buildSystemSMSData("call 110"))).getSMS());
        assertEquals("M5.1", new EventAlarm(roundTrip(0x20007, EventAlarm.buildEventAlarmInfo("M5.1"))).getMsg());

        // Only some frame fields are set; the rest keep their defaults through the round trip.
        LocationSMS.Location_Frame f = new LocationSMS.Location_Frame();
        f.epic_id = 17;
        f.year = 2024;
        f.sec = 12.5f;
        f.otime = 1.7e9;
        f.lat = 39.9f;
        f.ML = 4.2f;
        f.n_loc_phase = 9;
        LocationSMS.Location_Frame g = new LocationSMS(roundTrip(0x10001, LocationSMS.buildLocationSMSData(f))).lframe;
        // Float.toString prints the shortest decimal that reads back as the same float, so 12.5,
        // 39.9 and 4.2 print as written if they survive as floats, and Double.toString prints
        // 1.7e9 as "1.7E9".
        assertEquals("17 2024 12.5 1.7E9 39.9 4.2 9", g.epic_id + " " + g.year + " " + g.sec + " " + g.otime + " "
                + g.lat + " " + g.ML + " " + g.n_loc_phase);
    }
}

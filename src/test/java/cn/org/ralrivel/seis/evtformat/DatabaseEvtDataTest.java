/*
 * Stores one event under id T1 in the shape DatabaseEvtData reads: each raw 512-byte miniSEED
 * record becomes a waveform row, and an eventinf row spans them all. The test decodes the records
 * as well, so the channel read back can be compared sample by sample with what the records hold.
 */
package cn.org.ralrivel.seis.evtformat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Test;

import cn.org.ralrivel.seis.config.Xml2Mysql;
import cn.org.ralrivel.seis.db.WFDataModule;
import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

/**
 * An event stored in the RTS database (stations from run/network.xml, the three records of
 * test.mseed as waveform rows) is read back channel by channel with its samples.
 */
public class DatabaseEvtDataTest {

	@Test
	public void readEvent() throws Exception {
		Xml2Mysql x = new Xml2Mysql();
		x.setConfig("run/RTS.properties");
		x.setNetwork(new File("run/network.xml"));
		x.setDelete(true);
		x.convert();
		WFDataModule wfdm = WFDataModule.getDataModule("run/RTS.properties");
		Connection conn = wfdm.getConnectionPool().getConnection();
		byte[] all = Files.readAllBytes(new File("src/test/resources/seed/test.mseed").toPath());
		PreparedStatement ins = conn.prepareStatement("INSERT INTO waveform (event_id, net, sta, loc_id, chan, start_time, start_time_ns, end_time, end_time_ns, srate, waveform) VALUES ('T1',?,?,?,?,?,?,?,?,?,?)");
		int[] expected = new int[0];
		long first = 0, last = 0;
		// Integer division over 512-byte records, so a trailing partial record is not read.
		for (int i = 0; i < all.length / 512; i++) {
			byte[] rec = Arrays.copyOfRange(all, i * 512, i * 512 + 512);
			GenericMiniSeedRecord g = GenericMiniSeedRecord.buildMiniSeedRecord(rec);
			// Each record is decoded here too, and its samples are appended to expected, building
			// the array the reader must rebuild.
			g.decompress();
			int[] d = g.getUData();
			int n = expected.length;
			expected = Arrays.copyOf(expected, n + d.length);
			System.arraycopy(d, 0, expected, n, d.length);
			// The end time is the start plus the record's duration rounded to the millisecond: 412
			// samples at 20 Hz add 20600 ms.
			long st = g.getStartTime().getTime(), et = st + Math.round(d.length * 1000 / g.getSampleRate());
			if (i == 0) first = st;
			last = et;
			ins.setString(1, g.getNetwork().trim()); ins.setString(2, g.getStation().trim());
			ins.setString(3, g.getLocID().trim()); ins.setString(4, g.getChannel().trim());
			// Times are split into whole seconds plus nanoseconds: a start of 5,012,345 ms becomes
			// a 5,012,000 ms timestamp and 345,000,000 ns.
			ins.setTimestamp(5, new Timestamp(st / 1000 * 1000)); ins.setInt(6, (int) (st % 1000) * 1000000);
			ins.setTimestamp(7, new Timestamp(et / 1000 * 1000)); ins.setInt(8, (int) (et % 1000) * 1000000);
			ins.setDouble(9, g.getSampleRate()); ins.setBytes(10, rec);
			ins.executeUpdate();
		}
		PreparedStatement ev = conn.prepareStatement("INSERT INTO eventinf (event_id, start_time, end_time) VALUES ('T1',?,?)");
		ev.setTimestamp(1, new Timestamp(first));
		// The event start keeps its milliseconds, while the end is cut to the whole second.
		ev.setTimestamp(2, new Timestamp(last / 1000 * 1000));
		ev.executeUpdate();
		try {
			DatabaseEvtData ded = new DatabaseEvtData(conn, true);
			assertTrue(ded.readEvtFile("T1"));
			assertEquals(1, ded.getTCN());
			assertEquals("XX/TST/00/BHZ", ded.getChannelLocator(0).toString());
			double[] got = ded.getSampData(0);
			assertEquals(expected.length, got.length);
			// Every 97th sample is compared, as a spot check of the rebuilt order.
			for (int i = 0; i < expected.length; i += 97)
				assertEquals(expected[i], got[i], 0.0);
			// The latitude comes from the station rows loaded by Xml2Mysql above.
			assertEquals(39.9, ded.getStationLocation(0).getLatitude(), 1e-9);
		} finally {
			conn.createStatement().executeUpdate("DELETE FROM waveform WHERE event_id='T1'");
			conn.createStatement().executeUpdate("DELETE FROM eventinf WHERE event_id='T1'");
			conn.close();
			x.deleteStation("XX", "%");
			x.destory();
			wfdm.shutDownDatabase();
		}
	}
}

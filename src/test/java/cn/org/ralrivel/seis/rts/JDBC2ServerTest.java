/*
 * Replays miniSEED blobs from a database table through JDBC2Server into a LISS server. The test
 * recreates minimal Blockette050 and Waveform_con tables and fills them with the three records of
 * test.mseed in reverse order. It runs the sender over a one-day window in hour steps with
 * deletion on. It then checks the order and content of what arrived, and that the table is left
 * empty.
 */
package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.db.ConnectionPool;
import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.port.geotech.Smart24Test;
import cn.org.ralrivel.liss.server.LissServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Test;

/** Needs MariaDB database liss_replay for user jopens (README, .ci/run). */
public class JDBC2ServerTest {

	/** Records of the window go to the server, in time order, and are deleted from the table. */
	@Test
	public void sendsWindowAndDeletesIt() throws Exception {
		ConnectionPool pool = new ConnectionPool();
		pool.setDriver("com.mysql.jdbc.Driver");
		pool.setUrl("jdbc:mysql://localhost:3306/liss_replay?useSSL=false");
		pool.setUser("jopens");
		pool.setPassword("jopens");
		byte[] file = Files.readAllBytes(new File("src/test/resources/seed/test.mseed").toPath());
		Connection c = pool.getConnection();
		Statement st = c.createStatement();
		st.execute("CREATE TABLE IF NOT EXISTS Blockette050 (station VARCHAR(5))");
		st.execute("CREATE TABLE IF NOT EXISTS Waveform_con (Start_time DATETIME, Start_time_frac INT, waveform BLOB)");
		// Leftover rows of earlier runs are cleared, so the table holds exactly the three records
		// below.
		st.execute("DELETE FROM Blockette050");
		st.execute("DELETE FROM Waveform_con");
		st.execute("INSERT INTO Blockette050 VALUES ('TST')");
		PreparedStatement ps = c.prepareStatement("INSERT INTO Waveform_con VALUES (?, ?, ?)");
		// Rows go in last record first, all with one Start_time and the record index as fraction.
		// Only sorting by time and fraction restores file order.
		for (int i = 2; i >= 0; i--) {
			ps.setTimestamp(1, Timestamp.valueOf("2007-04-10 12:00:00"));
			ps.setInt(2, i);
			ps.setBytes(3, Arrays.copyOfRange(file, i * 512, i * 512 + 512));
			ps.execute();
		}
		LissServer server = new LissServer(0, "admin", "pw");
		server.addStation("TST");
		server.start();
		LissClient client = Smart24Test.client(server.getPort());
		client.init();
		JDBC2Server j2s = new JDBC2Server();
		j2s.setConnectionPool(pool);
		j2s.setLissClient(client);
		j2s.setStartTime("2007-04-10 00:00:00");
		j2s.setEndTime("2007-04-11 00:00:00");
		// The one-day window is walked in slides of 3600 s.
		j2s.setSlidingInSecond(3600);
		j2s.setDeleteWaveform(true);
		j2s.run();
		client.init();
		String[] ids = client.getBufferInfo("TST").getAllSeqNumber();
		assertEquals(3, ids.length);
		// Two station/id pairs return two records back to back: bytes 0 to 511 are the first sent,
		// and 512 to 1023 the third.
		byte[] recs = client.getOneMiniSeedRecord(new String[] { "TST", "TST" }, new String[] { ids[0], ids[2] });
		// Comparison starts at byte 6, leaving out the record's leading sequence-number field. The
		// first record sent must be the file's first, and the third its third.
		assertEquals(Arrays.toString(Arrays.copyOfRange(file, 6, 512)), Arrays.toString(Arrays.copyOfRange(recs, 6, 512)));
		assertEquals(Arrays.toString(Arrays.copyOfRange(file, 1024 + 6, 1536)), Arrays.toString(Arrays.copyOfRange(recs, 512 + 6, 1024)));
		client.quit();
		server.close();
		pool.init();
		ResultSet rs = pool.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM Waveform_con");
		rs.next();
		assertEquals(0, rs.getInt(1));
	}
}

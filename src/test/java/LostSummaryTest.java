/*
 * Fills the waveform table of a local MySQL database with eight BHZ records for three stations,
 * runs LostSummary against it and reads back the report it writes. Station A has two gaps, B is
 * contiguous and C has an overlap, so only A's two gaps should appear in the report, each with its
 * start time and its length in seconds.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.Test;

/** LostSummary on a waveform table (database lostsummary, user seis) with two gaps. */
public class LostSummaryTest {
	@Test
	public void reportsGaps() throws Exception {
		String url = "jdbc:mysql://localhost/lostsummary?user=seis&password=seis";
		Connection c = DriverManager.getConnection(url);
		// Clears rows left by earlier runs, which would otherwise add gaps of their own.
		c.createStatement().execute("DELETE FROM waveform"); // table of src/main/resources/sql/lostsummary.sql
		// Network, location, channel and the remaining columns are fixed; the four placeholders
		// take each row's station, start time, start nanoseconds and end time, in that order.
		PreparedStatement ps = c.prepareStatement("INSERT INTO waveform VALUES ('DZ',?,'00','BHZ',100,1000,?,?,?,0)");
		// Station A: 10:00:10 to 10:00:20 is 10.00 s, and 10:00:30 to 10:00:32.5 is 2.50 s.
		Object[][] rows = { // BHZ of station A: 10 s gap and 2.5 s gap; station B contiguous; C overlaps, then contiguous
				{"A", "2007-04-02 10:00:00", 0, "2007-04-02 10:00:10"},
				{"A", "2007-04-02 10:00:20", 0, "2007-04-02 10:00:30"},
				{"A", "2007-04-02 10:00:32", 500000000, "2007-04-02 10:00:40"},
				{"B", "2007-04-02 10:00:00", 0, "2007-04-02 10:00:10"},
				{"B", "2007-04-02 10:00:10", 0, "2007-04-02 10:00:20"},
				{"C", "2007-04-02 10:00:00", 0, "2007-04-02 10:00:10"},
				{"C", "2007-04-02 10:00:05", 0, "2007-04-02 10:00:20"},
				{"C", "2007-04-02 10:00:20", 0, "2007-04-02 10:00:30"} };
		for (Object[] r : rows) {
			for (int i = 0; i < 4; i++)
				ps.setObject(i + 1, r[i]);
			ps.execute();
		}
		c.close();
		// The test passes the database to LostSummary through this property.
		System.setProperty("LostSummary.url", url);
		new LostSummary().go();
		List<String> lines = Files.readAllLines(Paths.get("/tmp/lost.txt"));
		assertEquals(2, lines.size());
		// Each line holds the channel, the end of the record before the gap and the gap length to
		// two decimals.
		assertEquals("DZ/A/00/BHZ  2007-04-02 10:00:10  10.00", lines.get(0));
		assertEquals("DZ/A/00/BHZ  2007-04-02 10:00:30  2.50", lines.get(1));
	}
}

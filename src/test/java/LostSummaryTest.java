import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.Test;

/** LostSummary on a waveform table (database lostsummary, user seis) with two gaps. */
public class LostSummaryTest {
	@Test
	public void reportsGaps() throws Exception {
		String url = "jdbc:mysql://localhost/lostsummary?user=seis&password=seis";
		Connection c = DriverManager.getConnection(url);
		Statement st = c.createStatement();
		st.execute("DROP TABLE IF EXISTS waveform");
		st.execute("CREATE TABLE waveform (net CHAR(2), sta VARCHAR(5), loc_id CHAR(2), chan CHAR(3), srate DOUBLE,"
				+ " nsamples INT, start_time DATETIME, start_time_ns INT, end_time DATETIME, end_time_ns INT)");
		String[] rows = { // BHZ of station A: 10 s gap and 2.5 s gap; station B contiguous
				"'A','00','BHZ',100,1000,'2007-04-02 10:00:00',0,'2007-04-02 10:00:10',0",
				"'A','00','BHZ',100,1000,'2007-04-02 10:00:20',0,'2007-04-02 10:00:30',0",
				"'A','00','BHZ',100,1000,'2007-04-02 10:00:32',500000000,'2007-04-02 10:00:40',0",
				"'B','00','BHZ',100,1000,'2007-04-02 10:00:00',0,'2007-04-02 10:00:10',0",
				"'B','00','BHZ',100,1000,'2007-04-02 10:00:10',0,'2007-04-02 10:00:20',0" };
		for (String r : rows)
			st.execute("INSERT INTO waveform VALUES ('DZ'," + r + ")");
		c.close();
		System.setProperty("LostSummary.url", url);
		new LostSummary().go();
		List<String> lines = Files.readAllLines(Paths.get("/tmp/lost.txt"));
		assertEquals(2, lines.size());
		assertEquals("DZ/A/00/BHZ  2007-04-02 10:00:10  10.00", lines.get(0));
		assertEquals("DZ/A/00/BHZ  2007-04-02 10:00:30  2.50", lines.get(1));
	}
}

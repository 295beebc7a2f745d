/*
 * Tests WaveformMig as configured in run/WaveformMig.xml, copying rows from Waveform_con_old of
 * one database into Waveform_con of another. Before each test both tables are emptied and three
 * source rows with ids 1 to 3 are inserted. The run must copy the rows before its end time,
 * filling in day_of_year, channel hash and chunk size. It must leave the destination unchanged
 * when one insert fails.
 */
package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.*;

import cn.org.ralrivel.db.ConnectionPool;
import cn.org.ralrivel.seis.ChannelLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;

/** run/WaveformMig.xml on the MariaDB databases wfmig_old and wfmig_new (sql/wfmig.sql, user wfmig). */
public class WaveformMigTest {
    WaveformMig mig;

    @Before
    public void fillSource() throws Exception {
        mig = (WaveformMig) new XmlBeanFactory(new FileSystemResource("run/WaveformMig.xml")).getBean("waveformMig");
        Connection src = mig.getSrcPool().getConnection();
        src.createStatement().execute("DELETE FROM Waveform_con_old");
        mig.getDstPool().getConnection().createStatement().execute("DELETE FROM Waveform_con");
        // The channel is fixed. The id, one further number, the start timestamp (bound twice) and
        // the blob vary per row.
        PreparedStatement ps = src.prepareStatement("INSERT INTO Waveform_con_old VALUES (?,'XX','TST','00','BHZ',?,?,0,?,0,100,20,11,0,1,9,?,'ev1')");
        // The third start equals the run's end time and is expected to stay uncopied.
        String[] starts = { "2007-04-10 12:00:00", "2007-04-10 23:59:59", "2007-04-11 00:00:00" };
        for (int i = 0; i < starts.length; i++) {
            ps.setLong(1, i + 1);
            ps.setInt(2, i + 1);
            ps.setTimestamp(3, Timestamp.valueOf(starts[i]));
            ps.setTimestamp(4, Timestamp.valueOf(starts[i]));
            // Each blob begins with its row index, so copied bytes can be matched to their source
            // row.
            ps.setBytes(5, new byte[] { (byte) i, 1, 2 });
            ps.execute();
        }
        src.close();
    }

    static ResultSet rows(ConnectionPool pool) throws Exception {
        // Re-initialises the pool before querying, and orders by id so the rows come back as 1,
        // then 2.
        pool.init();
        return pool.getConnection().createStatement().executeQuery(
                "SELECT id, waveform, Chunk_size, day_of_year, cl_hash, Channel_id FROM Waveform_con ORDER BY id");
    }

    @Test
    public void copiesTheDayWithDayOfYearAndChannelHash() throws Exception {
        mig.run();
        ResultSet rs = rows(mig.getDstPool());
        for (int id = 1; id <= 2; id++) {
            assertTrue(rs.next());
            assertEquals(id, rs.getLong(1));
            assertArrayEquals(new byte[] { (byte) (id - 1), 1, 2 }, rs.getBytes(2));
            assertEquals(1, rs.getInt(3));
            assertEquals(100, rs.getInt(4));
            // cl_hash must equal the hashCode of the row's ChannelLocator, and Channel_id stays
            // null.
            assertEquals(new ChannelLocator("XX", "TST", "00", "BHZ").hashCode(), rs.getInt(5));
            assertNull(rs.getObject(6));
        }
        assertFalse("the row at endTime stays behind", rs.next());
    }

    @Test
    public void aFailingRowCopiesNothingOfTheRun() throws Exception {
        // A row with id 2 already in the destination makes the copy of source row 2 fail; row 1,
        // copied before it, must be gone too.
        mig.getDstPool().getConnection().createStatement().execute(
                "INSERT INTO Waveform_con (id, Serial_number, Start_time, Start_time_frac, End_time, End_time_frac, nsamples,"
                + " Samp_rate, Encode_format, Active_flag, Word_order, Rec_lenth) VALUES (2,0,NOW(),0,NOW(),0,0,0,0,0,0,0)");
        mig.run();
        ResultSet rs = rows(mig.getDstPool());
        assertTrue(rs.next());
        assertEquals(2, rs.getLong(1));
        assertNull(rs.getBytes(2));
        assertFalse(rs.next());
    }
}

/*
 * Scans a waveform table one day at a time and reports gaps in each channel's recorded data,
 * writing every gap to a text file and to standard output. For each of a fixed number of
 * consecutive day windows, it selects the matching records ordered by channel and start time. It
 * then walks the rows while remembering the latest end time seen for the current channel. A record
 * that starts after that end is a gap, reported as the channel, the time the gap began and its
 * length in seconds.
 */
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LostSummary {

  public void go() throws Exception {
    String jdbcDriver = "com.mysql.jdbc.Driver";
    String dbURL = System.getProperty("LostSummary.url", // the RTS database
        "jdbc:mysql://203.0.113.14/rtsDZ?user=DB_USER&password=DB_PASSWORD");
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {

      String cl, pre_cl;
      long beg_w, end_w, pre_end_w;
      
      PrintWriter pw = new PrintWriter(new FileWriter("/tmp/lost.txt"));

      // Loads the driver class by name so that it registers itself with DriverManager before the
      // connection is opened.
      Class.forName(jdbcDriver).newInstance();

      conn = DriverManager.getConnection(dbURL);

      int days = 93;

      Timestamp base = new Timestamp(sdf.parse("2007-04-01 00:00:00").getTime());
      
      for (int i = 0; i < days; i++) {
        // Windows are fixed 86,400,000 ms steps from the base time, parsed in the default time
        // zone; i*3600*24 stays within int range for i up to 93 before the long multiply.
        Timestamp beg = new Timestamp(base.getTime()+i*3600*24*1000L);
        Timestamp end = new Timestamp(base.getTime() + (i+1)*3600*24*1000L);

        stmt = conn
                .prepareStatement("SELECT net, sta, loc_id, chan,srate, nsamples, "
                                  + "start_time, start_time_ns, end_time, end_time_ns "
                                  + "FROM waveform "
                                  + "where net ='DZ' and chan='BHZ' "
                                  + "AND start_time >= ? AND start_time < ?  "
                                  + "order by net, sta, loc_id, chan, start_time, start_time_ns ");
        System.out.println("process "+beg);
        stmt.setTimestamp(1, beg);
        stmt.setTimestamp(2, end);
        rs = stmt.executeQuery();

        // The first row of a day only seeds the channel and end time, so a gap spanning midnight
        // is not compared across days; a day with no rows writes nothing.
        if (rs.next()) {
          pre_cl = rs.getString("net") + "/" + rs.getString("sta") + "/"
                   + rs.getString("loc_id") + "/" + rs.getString("chan");

          // Integer division truncates nanoseconds to whole milliseconds, so 1,500,000 ns adds 1
          // ms.
          pre_end_w = rs.getTimestamp("end_time").getTime()
                      + rs.getInt("end_time_ns") / 1000000;
          while (rs.next()) {
            cl = rs.getString("net") + "/" + rs.getString("sta") + "/"
                 + rs.getString("loc_id") + "/" + rs.getString("chan");

            beg_w = rs.getTimestamp("start_time").getTime()
                    + rs.getInt("start_time_ns") / 1000000;
            end_w = rs.getTimestamp("end_time").getTime() + rs.getInt("end_time_ns") / 1000000;
            if (cl.equals(pre_cl)) {
              // Overlaps (negative gaps) move pre_end_w only when they end later, so later records
              // are compared against the latest end seen.
              if (beg_w != pre_end_w) {
                // With pre_end_w 10,000 ms and beg_w 12,500 ms this gives 2.5, written as "2.50".
                double sec = (beg_w - pre_end_w) / 1000.0;
                if (sec > 0) {
                  Object[] o = new Object[] {cl, sdf.format(new Date(pre_end_w)),
                                  new Double(sec)};
                  pw.format("%s  %s  %.2f\n", o);
                  System.out.println(cl + " " + o[1] + "  " + sec);
                  // A positive gap advances the reference end; an exact match advances it in
                  // the outer else branch.
                  pre_end_w = end_w;
                }
                else {
                  pre_end_w = Math.max(pre_end_w, end_w);
                }
              }
              else {
                pre_end_w = end_w;
              }
            }
            else { // new channel process.
              // The first row of a new channel is not checked for a gap and becomes that channel's
              // reference end.
              pre_cl = rs.getString("net") + "/" + rs.getString("sta") + "/"
                       + rs.getString("loc_id") + "/" + rs.getString("chan");

              pre_end_w = rs.getTimestamp("end_time").getTime()
                          + rs.getInt("end_time_ns") / 1000000;
              System.out.println("process "+cl);
            }

            // Flushing after every row keeps the file current if a later query fails.
            pw.flush();
          }
          rs.close();
          stmt.close();

        }
      }
      pw.close();

    }
    catch (SQLException sqlEx) {
      sqlEx.printStackTrace();
    }
    finally {
      if (stmt != null) { try {stmt.close();} catch (SQLException e) {} }
      if (conn != null) { try {conn.close();} catch (SQLException e) {} }
    }

  }
  public static void main(String[] args) throws Exception {
    LostSummary lm = new LostSummary();
    lm.go();

  }

}

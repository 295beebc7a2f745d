/*
 * Copies waveform rows from a source table into a destination table, walking the configured
 * start-to-end range in fixed time windows. main fills the setters from a Spring XML bean
 * definition and then calls run, which parses the two time strings and prepares one insert
 * statement that is reused for every row. For each window, run prepares a new range query ordered
 * by start time and copies the row column by column, filling a few destination columns with
 * computed or fixed values. All inserts belong to one transaction that is committed after the last
 * window. A parse or SQL error is logged instead, and both pools are destroyed when run ends.
 */
package cn.org.ralrivel.seis.rts;

import cn.org.ralrivel.db.ConnectionPool;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * Copies waveform records from the source table into the destination table, one time window at a time.
 */
public class WaveformMig implements Runnable {
    static Logger logger = Logger.getLogger(WaveformMig.class);
    /**
     * Shared parser for startTime and endTime, so both must follow this pattern; if either does
     * not, run logs the ParseException and copies nothing.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String startTime;
    private String endTime;
    private String srcTableName = "Waveform_con_old";
    private String dstTableName = "Waveform_con";
    /**
     * Window length in seconds; 600 gives ten-minute queries, so a one-hour range takes six
     * queries.
     */
    private int slidingInSecond = 600;

    private ConnectionPool srcPool = null;
    private ConnectionPool dstPool = null;


    public void run() {

        Connection srcConn = null;
        Connection dstConn = null;
        PreparedStatement srcStmt = null;
        PreparedStatement insertStatement = null;
        ResultSet srcRS = null;
        ResultSet dstRS = null;

        // Declared outside the try so the final log line reports how many rows were inserted even
        // when an error stops the copy part way.
        long ntotal = 0;

        try {
            Timestamp startTS = new Timestamp(SDF.parse(startTime).getTime());
            Timestamp endTS = new Timestamp(SDF.parse(endTime).getTime());

            srcConn = srcPool.getConnection();

            StringBuilder ctnSb = new StringBuilder();
            // Half-open interval: a row whose Start_time falls exactly on a window boundary is
            // matched by the later window only, so it is copied once.
            ctnSb.append("select * from ").append(srcTableName).append(" where Start_time>=? and Start_time < ? order by Start_time, Start_time_frac");

            String ctnStr = ctnSb.toString();

            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(dstTableName).append(" (");
            sb.append("id,Net_code,");
            sb.append("Sta_code,Loc_id,Chn_code,Serial_number,Start_time,Start_time_frac,");
            sb.append("End_time,End_time_frac,nsamples,Samp_rate,Encode_format,");
            sb.append("Active_flag,Word_order,Rec_lenth,waveform,Channel_id,Event_id,Chunk_size,day_of_year,cl_hash");
            sb.append(") VALUES (");
            sb.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?,");
            sb.append("?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?)");

            String insertString = sb.toString();

            dstConn = dstPool.getConnection();
            // Autocommit is off so every window's inserts form a single transaction; an exception
            // before the commit skips it, leaving nothing committed.
            dstConn.setAutoCommit(false);
            insertStatement = dstConn.prepareStatement(insertString);

            Calendar calendar = new GregorianCalendar();

            long startTime = startTS.getTime();
            long endTime = endTS.getTime();
            int step = slidingInSecond * 1000;
            // The last window is not clipped to endTime. For example, with a range of 00:00 to
            // 00:15 and 600 s windows, the queries cover 00:00-00:10 and 00:10-00:20, so rows up
            // to 00:20 are copied.
            for (long time = startTime; time < endTime; time += slidingInSecond * 1000) {

                // A fresh statement is prepared for each window and closed after its rows are
                // drained.
                srcStmt = srcConn.prepareStatement(ctnStr);

                srcStmt.setTimestamp(1, new Timestamp(time));
                srcStmt.setTimestamp(2, new Timestamp(time + step));

                logger.info(new StringBuilder().append("Sending data from: ").append(new Timestamp(time)).append(" to ").append(new Timestamp(time + step)).toString());

                srcRS = srcStmt.executeQuery();

                while (srcRS.next()) {
                    long id = srcRS.getLong("id");
                    logger.info(new StringBuilder().append(id).toString());
                    insertStatement.setLong(1, id);
                    String net = srcRS.getString("Net_code");
                    String sta = srcRS.getString("Sta_code");
                    String locId = srcRS.getString("Loc_id");
                    String cha = srcRS.getString("Chn_code");
                    insertStatement.setString(2, net);
                    insertStatement.setString(3, sta);
                    insertStatement.setString(4, locId);
                    insertStatement.setString(5, cha);
                    insertStatement.setInt(6, srcRS.getInt("Serial_number"));
                    insertStatement.setTimestamp(7, srcRS.getTimestamp("Start_time"));
                    insertStatement.setInt(8, srcRS.getInt("Start_time_frac"));
                    insertStatement.setTimestamp(9, srcRS.getTimestamp("End_time"));
                    insertStatement.setInt(10, srcRS.getInt("End_time_frac"));
                    insertStatement.setInt(11, srcRS.getInt("nsamples"));
                    insertStatement.setFloat(12, srcRS.getFloat("Samp_rate"));
                    insertStatement.setInt(13, srcRS.getInt("Encode_format"));
                    insertStatement.setInt(14, srcRS.getInt("Active_flag"));
                    insertStatement.setInt(15, srcRS.getInt("Word_order"));
                    insertStatement.setInt(16, srcRS.getInt("Rec_lenth"));
                    insertStatement.setBlob(17, srcRS.getBlob("waveform"));
                    // Channel_id is always written as SQL NULL rather than copied from the source.
                    insertStatement.setNull(18, Types.BIGINT);
                    insertStatement.setString(19, srcRS.getString("Event_id"));
                    // Chunk_size is always set to 1.
                    insertStatement.setInt(20, 1);

                    // Day of year is taken from Start_time in the JVM's default time zone; a start
                    // time on 1 February gives 32.
                    calendar.setTime(new Date(srcRS.getTimestamp("Start_time").getTime()));
                    insertStatement.setInt(21, calendar.get(Calendar.DAY_OF_YEAR));
                    ChannelLocator cl = new ChannelLocator(net, sta, locId, cha);
                    // cl_hash comes from the ChannelLocator built from the four channel codes
                    // copied above.
                    insertStatement.setInt(22, cl.hashCode());

                    insertStatement.executeUpdate();
                    ntotal++;
                }

                srcRS.close();
                srcStmt.close();
            }
            dstConn.commit();

        } catch (ParseException paEx) {
            logger.warn(paEx.getMessage(), paEx);
        } catch (SQLException sqlEx) {
            logger.warn(sqlEx.getMessage(), sqlEx);
        } finally {
            // Cleanup first closes result sets, statements and connections, then destroys both
            // pools; any exception thrown here is swallowed.
            try {
                if (dstRS != null) dstRS.close();
                if (srcRS != null) srcRS.close();
                if (srcStmt != null) srcStmt.close();
                if (insertStatement != null) insertStatement.close();
                if (srcConn != null) srcConn.close();
                srcPool.destroy();
                if (dstConn != null) dstConn.close();
                dstPool.destroy();
            } catch (Exception ex) {
            }
        }

        logger.info(new StringBuilder().append("Total sent ").append(ntotal).append(" packets").toString());
    }

    /**
     * Reads the logging properties and WaveformMig.xml from the working directory and runs the
     * copy on the calling thread.
     */
    public static void main(String[] args) throws IOException {
        Log4jConfig.loadForMain("WaveformMig.properties");
        Resource res = new FileSystemResource("WaveformMig.xml");
        XmlBeanFactory factory = new XmlBeanFactory(res);

        WaveformMig waveformMig = (WaveformMig) factory.getBean("waveformMig");
        waveformMig.run();
    }


    /**
     * @param connectionPool the connectionPool to set
     */
    public void setSrcPool(ConnectionPool connectionPool) {
        this.srcPool = connectionPool;
    }

    /**
     * @return the connectionPool
     */
    public ConnectionPool getSrcPool() {
        return srcPool;
    }

    /**
     * @return the srcTableName
     */
    public String getSrcTableName() {
        return srcTableName;
    }

    /**
     * @param tableName the tableName to set
     */
    public void setSrcTableName(String tableName) {
        this.srcTableName = tableName;
    }

    /**
     * @return the dstPool
     */
    public ConnectionPool getDstPool() {
        return dstPool;
    }

    /**
     * @param dstPool the dstPool to set
     */
    public void setDstPool(ConnectionPool dstPool) {
        this.dstPool = dstPool;
    }

    /**
     * @return the dstTableName
     */
    public String getDstTableName() {
        return dstTableName;
    }

    /**
     * @param dstTableName the dstTableName to set
     */
    public void setDstTableName(String dstTableName) {
        this.dstTableName = dstTableName;
    }

    /**
     * @return the endTime
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * @return the startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }


}

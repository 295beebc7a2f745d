/*
 * Replays stored waveform records from a database table to a real-time server over a LISS client
 * stream. run first parses the start and end strings, reads every station code from Blockette050
 * and opens one output stream for those stations. It then walks the time range in fixed windows,
 * selects each window's rows, passes each waveform blob through the optional header filter and
 * writes it. Once a window has been sent, its rows may be deleted. The object is configured
 * through setters, and main builds it from a Spring XML file before calling run.
 */
package cn.org.ralrivel.seis.rts;

import cn.org.ralrivel.db.ConnectionPool;
import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.client.LissOutputStream;
import cn.org.ralrivel.liss.port.MiniSeedHeaderFilter;
import cn.org.ralrivel.util.Log4jConfig;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class JDBC2Server implements Runnable {
	static Logger logger = Logger.getLogger(JDBC2Server.class);

	/**
	 * Both startTime and endTime must match this pattern; a mismatch throws ParseException, which
	 * is logged and ends run before any connection is taken.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private String startTime;
	private String endTime;
	private int delayInMilliSecond = 0;
	/**
	 * Window width in seconds; the default of 600 makes each query cover ten minutes.
	 */
	private int slidingInSecond = 10 * 60;
	private String tableName = "Waveform_con";
	/**
	 * When true, each window's rows are removed from the table after they have been sent.
	 */
	private boolean deleteWaveform = false;

	private ConnectionPool connectionPool = null;
	private MiniSeedHeaderFilter miniSeedHeaderFilter = null;
	private LissClient lissClient = null;

	public void run() {
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		PreparedStatement waveformStmt = null;
		ResultSet stnRS = null;
		ResultSet cataRS = null;
		ResultSet waveformRS = null;
		String[] stnCodes = null;
		long ntotal = 0;
		try {
			Timestamp startTS = new Timestamp(
					JDBC2Server.SDF.parse(startTime).getTime());
			Timestamp endTS = new Timestamp(JDBC2Server.SDF
					.parse(endTime).getTime());
			conn = this.connectionPool.getConnection();

			// select station from Blockette050
			String stationSql = "select station from  Blockette050";
			// Windows are half-open, Start_time >= lower and < upper, so a row exactly on a
			// boundary is selected in one window only; ordering by Start_time and then
			// Start_time_frac sends records in time order within a window.
			String ctnStr = new StringBuilder("select * from ")
					.append(this.tableName)
					.append(" where Start_time>=? and Start_time < ? "
							+ "order by Start_time, Start_time_frac")
					.toString();
			// Uses the same half-open bounds as the select, so it targets the rows of the window
			// just sent.
			String deleteSql = new StringBuilder("DELETE FROM ").append(
					tableName).append(" where Start_time>=? and Start_time < ?")
					.toString();
			stmt = conn.createStatement();
			stnRS = stmt.executeQuery(stationSql);
			Vector<String> vec = new Vector<String>();
			while (stnRS.next()) {
				vec.add(stnRS.getString("station"));
			}
			stnRS.close();
			stmt.close();
			// The station list is read once and reused for every reconnect below.
			stnCodes = new String[vec.size()];
			vec.toArray(stnCodes);
			// connect to server
			lissClient.setRtServerPassiveMode(true);
			LissOutputStream lissOutputStream = null;
			lissOutputStream = lissClient.storeRealTimeStream(stnCodes);
			BufferedOutputStream socketOutputStream = new BufferedOutputStream(
					lissOutputStream);

			// query
			long st = startTS.getTime();
			long ed = endTS.getTime();
			int step = this.slidingInSecond * 1000;
			// Example: with the default 600 seconds and a 25-minute range, windows start at 0, 10
			// and 20 minutes, and the last one reaches 30 minutes because its upper bound is i +
			// step and is not clipped to endTime.
			for (long i = st; i < ed; i += this.slidingInSecond * 1000) {
				waveformStmt = conn.prepareStatement(ctnStr);
				waveformStmt.setTimestamp(1, new Timestamp(i));
				waveformStmt.setTimestamp(2, new Timestamp(i + step));
				logger.info(new StringBuilder("Sending data from: ").append(
						new Timestamp(i)).append(" to ").append(
						new Timestamp(i + step)).toString());
				waveformRS = waveformStmt.executeQuery();
				while (waveformRS.next()) {
					Blob waveform = waveformRS.getBlob("waveform");
					int len = (int) waveform.length();
					// JDBC Blob positions start at 1, so this reads the whole blob, whose length
					// has been narrowed to int.
					byte[] buf = waveform.getBytes(1, len);
					buf = this.filtMiniSeedHead(buf);
					try {
						socketOutputStream.write(buf);
						// Flushing after each record pushes it to the socket at once, so a closed
						// connection raises SocketException on this record and the catch can
						// resend it.
						socketOutputStream.flush();
					} catch (SocketException ex) {
						// 服务器端关闭连接
						lissClient.init();
						lissClient.setRtServerPassiveMode(true);
						lissOutputStream = lissClient
								.storeRealTimeStream(stnCodes);
						socketOutputStream = new BufferedOutputStream(
								lissOutputStream);
						socketOutputStream.write(buf);
						socketOutputStream.flush();
					}
					// Counts records written, including one resent after a reconnect.
					ntotal++;
				}
				logger.info(new StringBuilder("Sent data from: ").append(
						new Timestamp(i)).append(" to ").append(
						new Timestamp(i + step)).toString());
				waveformRS.close();
				waveformStmt.close();
				// Deletion runs only after every record of the window has been written and flushed
				// to the stream.
				if (this.deleteWaveform) {
					logger.info(new StringBuilder(
							"delete waveform from: ").append(new Timestamp(i))
							.append(" to ").append(new Timestamp(i + step))
							.toString());
					waveformStmt = conn.prepareStatement(deleteSql);
					waveformStmt.setTimestamp(1, new Timestamp(i));
					waveformStmt.setTimestamp(2, new Timestamp(i + step));
					waveformStmt.execute();
					waveformStmt.close();
				}
			}
			// Closing the buffered stream flushes it and closes the LISS stream beneath it.
			socketOutputStream.close();
		} catch (SQLException sqlEx) {
			// Each failure is only logged; the finally block still releases resources.
			logger.warn(sqlEx.getMessage(), sqlEx);
		} catch (LissException ex) {
			logger.warn(ex.getMessage(), ex);
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
		} catch (ParseException paEx) {
			logger.warn(paEx.getMessage(), paEx);
		} finally {
			// All cleanup shares one try whose exceptions are ignored; after the connection is
			// closed the client quits and the pool itself is destroyed, not just the connection
			// returned.
			try {
				if (cataRS != null) {
					cataRS.close();
				}
				if (waveformRS != null) {
					waveformRS.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (waveformStmt != null) {
					waveformStmt.close();
				}
				if (conn != null) {
					conn.close();
				}
				this.lissClient.quit();
				this.connectionPool.destroy();
			} catch (Exception ex) {
			}
		}
		// Logged after cleanup, so the count is reported even when run ended early on an error.
		logger.info(new StringBuilder("Total sent ").append(ntotal).append(
				" packets").toString());
	}

	/**
	 * 对记录miniSeed头的过滤操作
	 */
	private byte[] filtMiniSeedHead(byte[] buf) {
		// Without a filter the blob bytes are sent unchanged; otherwise they are parsed into a
		// record, filtered and serialised again.
		if (this.miniSeedHeaderFilter == null)
			return buf;
		GenericMiniSeedRecord gmsr = this.miniSeedHeaderFilter
				.filter(GenericMiniSeedRecord.buildMiniSeedRecord(buf));
		return gmsr.getBytes();
	}

	public void setConnectionPool(ConnectionPool connectionPool) {
		this.connectionPool = connectionPool;
	}

	public void setDelayInMilliSecond(int delayInMilliSecond) {
		this.delayInMilliSecond = delayInMilliSecond;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setLissClient(LissClient lissClient) {
		this.lissClient = lissClient;
	}

	public void setSlidingInSecond(int slidingInSecond) {
		this.slidingInSecond = slidingInSecond;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setMiniSeedHeaderFilter(
			MiniSeedHeaderFilter miniSeedHeaderFilter) {
		this.miniSeedHeaderFilter = miniSeedHeaderFilter;
	}

	public MiniSeedHeaderFilter getMiniSeedHeaderFilter() {
		return this.miniSeedHeaderFilter;
	}

	public boolean isDeleteWaveform() {
		return deleteWaveform;
	}

	public void setDeleteWaveform(boolean deleteWaveform) {
		this.deleteWaveform = deleteWaveform;
	}

	public ConnectionPool getConnectionPool() {
		return connectionPool;
	}

	public int getDelayInMilliSecond() {
		return delayInMilliSecond;
	}

	public String getEndTime() {
		return endTime;
	}

	public LissClient getLissClient() {
		return lissClient;
	}

	public int getSlidingInSecond() {
		return slidingInSecond;
	}

	public String getStartTime() {
		return startTime;
	}

	public static void main(String[] args) throws IOException {
		Log4jConfig.loadForMain("JDBC2Server.properties");
		// Reads JDBC2Server.properties and JDBC2Server.xml from the working directory; the bean
		// named jdbc2Server carries the settings, and run executes on the main thread.
		Resource res = new FileSystemResource("JDBC2Server.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);
		JDBC2Server jdbc2Server = (JDBC2Server) factory.getBean("jdbc2Server");
		jdbc2Server.run();
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

}

/*
 * Test class that reads MiniSeed waveform rows from a MySQL table over a time span, through a
 * connection supplied by the caller. setTimeSpan must run before readEvtFile, which queries the
 * rows, walks them, logs the elapsed time and reports success as a boolean.
 */
package cn.org.ralrivel.seis.evtformat;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * 从MySQL波形数据库中读取一段时间内的MiniSeed波形记录的测试类.<p>
 */
public class MysqlTestCase 
{
  static Logger logger = Logger.getLogger(MysqlTestCase.class); 
  /** 数据库连接。**/
  private Connection wfdbConn = null;
  /**
   * Inclusive bounds on start_time. They are null until setTimeSpan runs, and formatting a null
   * bound in readEvtFile would throw.
   */
  private Date beg = null, end = null;
  
  public MysqlTestCase(Connection wfdbConn) {
  	this.wfdbConn = wfdbConn;
  }  
  public void setTimeSpan(Date beg, Date end) {
  	this.beg = beg;
  	this.end = end;
  }
  
  /**
   * 从数据库读取设定时间段内的MiniSeed波形记录.
   * @return boolean
   */
  public boolean readEvtFile() 
  {
  	logger.info("DECODE MiniSeed ...");
    long now_ms = new Date().getTime();
		int nChannel = 0;
		
		// Bounds are written as 14-digit times in GMT+08, so they compare as text against
		// start_time; 11:00:00 on a day in GMT+08 gives a string ending in 110000.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));

  	Statement stmt = null;
    ResultSet rs = null;
    byte buf[] = null;
    try {
      stmt = wfdbConn.createStatement();
      String start_time = sdf.format(beg);
      String end_time = sdf.format(end);      
      
      // Rows are sorted by channel identity, then start time, so each channel's records come back
      // together and in time order.
      String sqlStr = "select * from waveform where start_time >= '" + start_time + "' AND start_time <= '" + end_time + "'" +
      				      " order by net, sta, loc_id, chan, start_time, start_time_ns";
      rs = stmt.executeQuery( sqlStr );
      while( rs.next() ) { 
      	Blob waveform = rs.getBlob("waveform");
			  // The Blob is read whole, with its length narrowed to int; Blob byte positions start
			  // at 1.
			  int len = (int)waveform.length();
			  buf = waveform.getBytes(1, len);
			  buf = new byte[16];
			  buf[13] = '5';
			  buf[14] = '0';
			  String locID = getLocID(buf);    	
			  String net = rs.getString("net");			  
      }
		  long n_now_ms = new Date().getTime();
		  logger.info("DECODE MiniSeed elapse time: " + (n_now_ms-now_ms) + " ms.");      
				      
      rs.close();
      stmt.close();      
      return true;
    } catch(SQLException sqlEx) {
    	logger.warn(sqlEx.getMessage(), sqlEx);
      return false;
    }
  }
  /**
   * Returns the bytes at offsets 13-14 as trimmed text. A buffer shorter than 15 bytes throws
   * inside the try, which is logged and gives an empty string.
   */
  public String getLocID(byte[] buf) {
	  String ret = "";
	  try {
		  ret = new String(buf, 13, 2).trim();
	  } catch (Exception ex) {
	  	logger.warn(ex.getMessage(), ex);
	  }
	  return ret;
  }  
  public static void main(String[] args) throws Exception
  {
    Class.forName("com.mysql.jdbc.Driver").newInstance();
    Connection conn = DriverManager.getConnection(
    		"jdbc:mysql://192.168.168.135/rts?useUnicode=true&characterEncoding=eucCN&user=rts&password=PASSWORD");
    
    MysqlTestCase ded = null;
    ded = new MysqlTestCase(conn);
    
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String startTime = "2003-04-21 11:00:00";
    String endTime = "2003-04-21 12:0:00";  
    Date beg = sdf.parse(startTime);    
    Date end = sdf.parse(endTime);
    ded.setTimeSpan(beg, end);
                    
    if(ded.readEvtFile()) logger.info("Open DB Event OK!");
    
    conn.close();
  }
}

/*
 * Selects every waveform row whose start time falls in a fixed one-hour range, in network,
 * station, location, channel and time order. Each row's blob is built into a miniSEED record and
 * decompressed. Only blobs that decompress are appended, as raw bytes, to a dump file. At the end
 * it prints the elapsed time and the number of blocks written.
 */
package cn.org.ralrivel.seis.evtformat;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.FileOutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

public class WaveFormTestCase {
	
	public WaveFormTestCase() throws Exception{
		Class.forName("com.mysql.jdbc.Driver").newInstance();
		Connection conn=DriverManager.getConnection("jdbc:mysql://192.168.168.135/rts?useUnicode=true&characterEncoding=gb2312&user=rts&password=YOUR_PASSWORD");
		Statement stmt=conn.createStatement();
		String start_time="2003-04-19 11:00:00";
		String end_time="2003-04-19 12:0:00";
		String sqlStr = "select * from waveform where start_time >= '"+start_time+"' AND start_time <= '"+end_time+"' order by net, sta, loc_id, chan, start_time, start_time_ns";
		ResultSet rs=stmt.executeQuery(sqlStr);
		FileOutputStream fos=new FileOutputStream("waveform.dump");
		byte[] buf=null;
		int cnt=0;
		long now_ms=new Date().getTime();
		while(rs.next()){
			Blob waveform=rs.getBlob("waveform");
			// The blob length is cast to int, so the whole blob is read as one array.
			int len=(int)waveform.length();
			// Blob positions start at 1, so this reads from the first byte.
			buf=waveform.getBytes(1, len);
			GenericMiniSeedRecord gmsr=GenericMiniSeedRecord.buildMiniSeedRecord(buf);
			// Records that fail to decompress are neither written nor counted.
			if (!gmsr.decompress())continue;
			// The compressed bytes are written, not the decoded samples.
			fos.write(buf);
			cnt++;
		}
		rs.close();
		stmt.close();
		conn.close();
		fos.flush();
		fos.close();
		// The elapsed time covers the query, the decoding and the file writing.
		long n_now_ms=new Date().getTime();
		System.out.println("Load wavform elapse time: "+(n_now_ms-now_ms)+" ms.");
		now_ms=n_now_ms;
		System.out.println("Total block: "+cnt); 
	}
	
	public static void main(String[] args) throws Exception{
		new WaveFormTestCase();
	}

}

/*
 * Exercises the database layer by hand: main loads configuration through Main, initialises
 * DatabaseManager, then three times takes a connection, prints the rows of dfsdl with status 0,
 * inserts one fixed row and prints the rows again before closing the connection.
 * DatabaseManager.uninit runs in the finally block, so the manager is shut down even when a round
 * throws, and the first exception that reaches main ends all remaining rounds.
 */
package com.alteto.meip2.test;

import com.alteto.meip2.db.DatabaseManager;
import com.alteto.meip2.main.Main;
import com.alteto.meip2.thread.SendMsgThread;
import com.haibo.config.ConfigHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class TestAccessDS {

	private static final String PN = "[MAIN]";
	private static com.haibo.config.ConfigHandler cfghandler = null; // 该配置件处理器
	private static String CONFIG_NAME = null;  // 该配置文件名称
	private static boolean isRun = false;
	private static String version = "珠海";

	public TestAccessDS(){
	}
	
	public static void main(String[] args) {
		
		Main.readConfig();
		
		try {
			
			DatabaseManager.init();
			
			// Each round uses its own connection, so the second getData call shows the table as
			// seen on the connection that just did the insert.
			for(int i=0; i< 3;i++){
				Connection conn = DatabaseManager.getConnection();
				getData(conn);
				insertToDB(conn);
				getData(conn);
				conn.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Errors while shutting the manager down are swallowed, so the stack trace printed
				// above stays the last thing reported.
				DatabaseManager.uninit();
			} catch (Exception e) {}
		}
	}
	
	private static void readConfig()
    {
        // The service.conf system property, when set, overrides the relative default
        // ./conf/service.conf.
        if (System.getProperty("service.conf") == null)
            CONFIG_NAME = "./conf/service.conf";
        else
            CONFIG_NAME = System.getProperty("service.conf");
        try
        {
            cfghandler = new ConfigHandler();
            cfghandler.load(CONFIG_NAME, true); 
        }
        catch (Exception e)
        {
            System.out.println("[MAIN] Load service.conf failed!");
            e.printStackTrace();
        }
    }

	private static void insertToDB(Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        try
        {
            // Every call inserts the same values; status 0 matches the filter in getData, so the
            // new row shows up in the query that follows.
            ps = conn.prepareStatement("insert into dfsdl (id,mobile,content,deadtime,status) values (?,?,?,?,?)");

            ps.setInt(1,100);
            ps.setString(2,"456");
            ps.setString(3, "content");
            ps.setTimestamp(4,new java.sql.Timestamp(System.currentTimeMillis()));
            ps.setInt(5,0);
            ps.execute();
        }
        finally
        {
            try
            {
                if (ps != null)
                    ps.close();
            }
            catch (Exception e) {}
        }
    }
	
	private static void getData(Connection conn) throws SQLException{
		String sql = "SELECT * FROM dfsdl WHERE status=?";
		// Rows with a null USERID match as well as rows for the given user.
		sql += " AND (USERID = ? OR USERID IS NULL) ";
		sql += " ORDER BY USERID,CONTENT ";
		PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = conn.prepareStatement(sql);

            ps.setInt(1, 0);
            // The second parameter is bound only when SendMsgThread.isSingleUser is set.
            if(SendMsgThread.isSingleUser)
            	ps.setString(2, "hrw");
            rs = ps.executeQuery();
           
            System.out.println("begin");
            while (rs.next()){
            	// Only the first column of each row is printed, one value per line, between the
            	// begin and end markers.
            	System.out.print(rs.getInt(1));
            	System.out.println();
            }
            System.out.println("end");
        }
        catch (Exception e)
        {
            // Query errors are absorbed here and not passed to the caller, so main goes on with
            // the insert.
            try
            {
                if (rs != null)
                    rs.close();
            }
            catch (Exception e1) {}
            try
            {
                if (ps != null)
                    ps.close();
            }
            catch (Exception e1) {}
        }
	}
}

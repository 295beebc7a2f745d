// Stand-in for com.jasson.im.api.APIClient, the client library of a China Mobile MAS SMS
// platform (a vendor jar): keeps a connection to the MAS database named in init (MySQL/MariaDB,
// tables of src/main/resources/sql/mas.sql) and writes each message to send into table sm_send.
package com.jasson.im.api;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class APIClient {
	/** Longest message content the platform takes, in characters. */
	static final int MAX_CONTENT = 2000;

	private Connection conn;
	private String apiCode;

	/** 0 ok, -1 cannot connect to the database, -7 apiCode unknown to the platform. */
	public int init(String host, String user, String pwd, String apiCode, String dbName) {
		release();
		try {
			conn = DriverManager.getConnection("jdbc:mysql://" + host + "/" + dbName
					+ "?useUnicode=true&characterEncoding=UTF-8", user, pwd);
		} catch (SQLException e) {
			return -1;
		}
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT code FROM api WHERE code=?");
			ps.setString(1, apiCode);
			ResultSet rs = ps.executeQuery();
			boolean known = rs.next();
			ps.close();
			if (!known) {
				release();
				return -7;
			}
		} catch (SQLException e) {
			release();
			return -1;
		}
		this.apiCode = apiCode;
		return 0;
	}

	public void release() {
		if (conn != null)
			try {
				conn.close();
			} catch (SQLException e) {
			}
		conn = null;
	}

	public int sendSM(String[] mobiles, String content, long smID, long srcID) {
		return sendSM(mobiles, content, smID, srcID, null);
	}

	/** 0 ok, -9 not initialised, -6 bad arguments, -8 content too long, -3 insert failed. */
	public int sendSM(String[] mobiles, String content, long smID, long srcID, String wapURL) {
		if (conn == null)
			return -9;
		if (mobiles == null || mobiles.length == 0 || content == null)
			return -6;
		if (content.length() > MAX_CONTENT)
			return -8;
		try {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO sm_send "
					+ "(api_code, mobile, content, sm_id, src_id, wap_url) VALUES (?,?,?,?,?,?)");
			for (String m : mobiles) {
				ps.setString(1, apiCode);
				ps.setString(2, m);
				ps.setString(3, content);
				ps.setLong(4, smID);
				ps.setLong(5, srcID);
				ps.setString(6, wapURL);
				ps.executeUpdate();
			}
			ps.close();
		} catch (SQLException e) {
			return -3;
		}
		return 0;
	}
}

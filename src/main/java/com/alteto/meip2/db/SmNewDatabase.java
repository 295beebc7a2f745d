/*
 * Stores and moves SMS records through JDBC tables: an outgoing queue (dfsdl) with one row per
 * recipient in mobile, a sent archive (yfsdl), received messages (jsdl) and their archive (jsdl2).
 * Each operation comes as a pair: one overload takes a connection from Database.getConnection,
 * delegates and closes it, and the other works on a caller-supplied connection and leaves it open.
 * Outgoing messages are inserted with status 0. They are read back while their deadline holds,
 * updated through setSmsStatus and setSendSmsStatus, and moved to yfsdl by moveSmsSent once their
 * status is nonzero or their deadline has passed. Received messages follow the same path into
 * jsdl2 through moveSmsReceived.
 */
package com.alteto.meip2.db;

import com.alteto.meip2.beans.MessageBean;
import com.alteto.meip2.beans.SmReceived;
import com.alteto.meip2.main.Main;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class SmNewDatabase extends Database
{
	/**
	 * Selectors for setSmsStatus, compared by equality. Only TOBESENT picks dfsdl; RECEIVED, SENT
	 * and any other value update jsdl.
	 */
	public static final int RECEIVED = 1;
	public static final int TOBESENT = 2;
	public static final int SENT = 4;
	
	/**
	 * Table names are joined into SQL text, not bound as parameters; the two move methods write
	 * their table names as literals instead.
	 */
	static String DFSDLTABLE = "dfsdl";
	static String MOBILETABLE = "mobile";
	static String YFSDLTABLE = "yfsdl";
	static String JSDLTABLE = "jsdl";
	static String JSDL2TABLE = "jsdl2";
	
	//新增要发的短信
	public synchronized static int addSmsToBeSent(Vector sms) throws Exception{
		Connection conn = null;
		try{
			conn = Database.getConnection();
			return addSmsToBeSent(conn,sms);
		}finally{
			try{conn.close();}catch(Exception e){}
		}
	}
	/**
	 * Queues messages in one transaction: one dfsdl row per message and one mobile row per
	 * non-null recipient. Returns the number of mobile rows, not messages; for example, messages
	 * with receivers {a,b,c} and {d,null} return 4. A null or empty vector returns 0 without
	 * touching the connection.
	 */
	public synchronized static int addSmsToBeSent(Connection conn,Vector sms) throws SQLException{
		if(sms == null || sms.size()==0) return 0;
		
		PreparedStatement ps = null;
		PreparedStatement ps2 = null;
		ResultSet rs = null;
		
		String sql = null;
		String sql2 = null;
		
		int ar = 0;
		
		try{
			if(conn==null || conn.isClosed()){
				throw new SQLException("Database connection is unavailable.");
			}
			
			//取新id
			int id = 1;
			// The next id is read before the transaction starts. On an empty table MAX(id)+1 is
			// SQL NULL, which getInt reads as 0, so numbering then starts at 0; the default of 1
			// stays only if no row comes back.
			sql = new StringBuffer("SELECT MAX(id)+1 FROM ")
			.append(DFSDLTABLE).toString();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				id = rs.getInt(1);
			}
			rs.close();rs = null;
			ps.close();ps = null;
			
			//Insert Command
			sql = new StringBuffer("INSERT INTO ")
			.append(DFSDLTABLE).append(" VALUES(?,'',?,?,?,?)").toString();
			sql2 = new StringBuffer("INSERT INTO ").append(MOBILETABLE)
			.append(" VALUES(?,?,?,'',?)").toString();
			
			//begin transaction
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			ps2 = conn.prepareStatement(sql2);
			
			MessageBean message = null;
			String mobile = null;
			//new calendar
			Calendar cal = null;
			for(int i=0;i<sms.size();i++){
				message = (MessageBean)sms.get(i);
				// Skipped messages consume no id, because id advances only after a message is
				// written.
				if(message == null || message.receiver == null || message.receiver.length==0){
					continue;
				}
				
				//add to DFSDL
				ps.setInt(1,id);
				// Content is stored through EncodeString mode 1, and listSmsToBeSent reads it back
				// through mode 0.
				ps.setString(2,
						Database.EncodeString(message.content,1));
				cal = message.deadtime;
				// Without an explicit deadline, the message expires SMS_AVAILABLE_TIME hours from
				// now (default 12), so one queued at 09:00 expires at 21:00.
				if(cal==null){
					cal = Calendar.getInstance();
					cal.add(Calendar.HOUR,Main.getCfg().readInt("SMS_AVAILABLE_TIME",12));
				}
				ps.setTimestamp(3,new Timestamp(cal.getTime().getTime()));
				ps.setInt(4,0);
				ps.setString(5,message.eid);
				ps.executeUpdate();
				
				//add to MOBILE
				for(int j=0;j<message.receiver.length;j++){
					mobile = message.receiver[j];
					if(mobile==null) continue;
					ps2.setInt(1,id);
					ps2.setString(2,message.eid);
					ps2.setString(3,mobile);
					ps2.setInt(4,0);
					ar += ps2.executeUpdate();
				}
				
				id ++;
			}
			
			conn.commit();
			
			return ar;
		}catch(SQLException e){
			try{conn.rollback();}catch(Exception ex){}
			throw e;
		}finally{
			// Restores auto-commit so the caller's connection is left in its default mode.
			try{conn.setAutoCommit(true);}catch(Exception e){}
			try{if(rs!=null) rs.close();}catch(Exception e){}
			try{if(ps!=null) ps.close();}catch(Exception e){}
			try{if(ps2!=null) ps2.close();}catch(Exception e){}
		}
	}
	//新增收到的短信
	public synchronized static int addSmsReceived(Vector reces) throws Exception{
		Connection conn = null;
		try{
			conn = Database.getConnection();
			return addSmsReceived(conn,reces);
		}finally{
			try{conn.close();}catch(Exception e){}
		}
	}
	/**
	 * Writes one jsdl row per non-null entry with consecutive ids and status 0. The return value
	 * is reces.size(), counting null entries too: three entries with one null give 3 while 2 rows
	 * are written. Each non-null entry needs recetime set.
	 */
	public synchronized static int addSmsReceived(Connection conn,Vector reces) 
	throws SQLException{
		if(reces==null || reces.size() == 0){
			return 0;
		}
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String sql = null;
		
		try{
			if(conn==null || conn.isClosed()){
				throw new SQLException("Database connection is unavailable.");
			}
			
			//取新id
			int id = 1;
			sql = new StringBuffer("SELECT MAX(id)+1 FROM ")
			.append(JSDLTABLE).toString();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			// The aggregate yields a single row, so if here behaves like the while in
			// addSmsToBeSent.
			if(rs.next()){
				id = rs.getInt(1);
			}
			rs.close();rs = null;
			ps.close();ps = null;
			
			//begin transaction
			conn.setAutoCommit(false);
			
			//Insert Command
			sql = new StringBuffer("INSERT INTO ")
			.append(JSDLTABLE).append(" VALUES(?,?,?,?,?,?)").toString();
			ps = conn.prepareStatement(sql);
			
			//Insert Loop
			SmReceived received = null;
			for(int i=0;i<reces.size();i++){
				received = (SmReceived)reces.get(i);
				if(received==null) continue;
				ps.setInt(1,id);
				ps.setString(2,received.mobile);
				ps.setString(3,Database.EncodeString(received.content,1));
				ps.setTimestamp(4,new Timestamp(received.recetime.getTime().getTime()));
				// Status 0 keeps the row in jsdl until moveSmsReceived, which moves only rows with
				// a nonzero status.
				ps.setInt(5,0);
				ps.setString(6,received.eid);
				ps.executeUpdate();
				id ++;
			}
			
			conn.commit();
			
			return reces.size();
		}catch(SQLException e){
			try{conn.rollback();}catch(Exception ex){}
			throw e;
		}finally{
			try{conn.setAutoCommit(true);}catch(Exception e){}
			try{if(rs!=null) rs.close();}catch(Exception e){}
			try{if(ps!=null) ps.close();}catch(Exception e){}
		}
	}
	
	//修改短信状态
	public synchronized static int setSmsStatus(int which,String clientId,int status) throws Exception{
		Connection conn = null;
		try{
			conn = Database.getConnection();
			return setSmsStatus(conn,which,clientId,status);
		}finally{
			try{conn.close();}catch(Exception e){}
		}
	}
	/**
	 * For jsdl, sets status on the row whose id equals clientId parsed as an int. For dfsdl, it
	 * also stamps deadtime with now and writes clientId into clientid. For example,
	 * (TOBESENT,"42",1) gives row 42 status 1 and deadline now. A non-numeric clientId throws
	 * NumberFormatException. Returns the number of rows updated.
	 */
	public synchronized static int setSmsStatus(Connection conn,int which,String clientId,int status)
	throws SQLException{
		PreparedStatement ps = null;
		String sql = null;
		
		try{
			if(conn == null || conn.isClosed()){
				throw new SQLException("Database connection is unavailable.");
			}
			
			String tablename = JSDLTABLE;
			
			switch(which){
			// default sits before RECEIVED, so unknown values fall through to the jsdl case.
			default:
			case RECEIVED: tablename = JSDLTABLE; break;
			case TOBESENT: tablename = DFSDLTABLE; break;
			}
			
			if(which != TOBESENT){
				sql = new StringBuffer("UPDATE ").append(tablename)
				.append(" SET status=? WHERE id=?").toString();
			}else{
				sql = new StringBuffer("UPDATE ").append(tablename)
				.append(" SET status=?,deadtime=?,clientid=? WHERE id=?").toString();
			}
			ps = conn.prepareStatement(sql);
			ps.setInt(1,status);
			if(which != TOBESENT){
				ps.setInt(2,Integer.parseInt(clientId));
			}else{
				// A deadline of now drops the row from listSmsToBeSent's deadtime>=now filter and
				// makes it eligible for moveSmsSent.
				ps.setTimestamp(2,new Timestamp(System.currentTimeMillis()));
				ps.setString(3,clientId);
				ps.setInt(4,Integer.parseInt(clientId));
			}
			return ps.executeUpdate();
		}finally{
			try{ps.close();}catch(Exception e){}
		}
	}

	//修改发送的短信的状态
	public synchronized static int setSendSmsStatus(MessageBean[] msns) throws Exception{
		Connection conn = null;
		try{
			conn = Database.getConnection();
			return setSendSmsStatus(conn,msns);
		}finally{
			try{conn.close();}catch(Exception e){}
		}
	}
	/**
	 * Updates each recipient's mobile row matched by clientid and number, taking the status from
	 * smstatus[j]. smstatus must be at least as long as receiver. Returns the summed update count,
	 * or -1 for a null or empty array, which sets it apart from 0 rows updated. Each update is
	 * committed according to the connection's current auto-commit mode.
	 */
	public synchronized static int setSendSmsStatus(Connection conn,MessageBean[] msns)
	throws SQLException{
		if(msns == null || msns.length==0) return -1;
		
		int ar = 0;
		PreparedStatement ps = null;
		String sql = null;
		try{
			if(conn == null || conn.isClosed()){
				throw new SQLException("Database connection is unavailable.");
			}
			
			//generate the SQL Statement
			sql = new StringBuffer("UPDATE ").append(MOBILETABLE)
			.append(" SET status=? WHERE clientid=? AND mobile=?").toString();
			ps = conn.prepareStatement(sql);
			
			MessageBean msn = null;
			String mobile = null;
			
			for(int i=0;i<msns.length;i++){
				msn = msns[i];
				if(msn==null || msn.receiver==null || msn.receiver.length==0) continue;
				for(int j=0;j<msn.receiver.length;j++){
					mobile = msn.receiver[j];
					if(mobile==null) continue;
					ps.setInt(1,msn.smstatus[j]);
					ps.setString(2,msn.clientid);
					ps.setString(3,mobile);
					ar += ps.executeUpdate();
				}
			}
			return ar;
		}finally{
			try{ps.close();}catch(Exception e){}
		}
	}
	
	//新增发送的短信息(内容)
	public static int sendMsg(MessageBean sm) throws Exception{
		// Requires content and receiver; otherwise returns 0 without database access.
		if(sm == null || sm.content == null || sm.receiver == null) return 0;
		Vector sms = new Vector();
		sms.addElement(sm);
		return addSmsToBeSent(sms);
	}
	public static int sendMsg(Connection conn,MessageBean sm) throws Exception{
		if(sm == null || sm.content == null || sm.receiver == null) return 0;
		Vector sms = new Vector();
		sms.addElement(sm);
		int ar = 0;
		// A null or closed connection falls back to the overload that opens its own.
		if(conn ==null || conn.isClosed()){
			ar = addSmsToBeSent(sms);
		}else{
			ar = addSmsToBeSent(conn,sms);
		}
		return ar;
	}
	
	//获取待发送短信
	public static Vector listSmsToBeSent(int status) throws Exception{
		Connection conn = null;
		try{
			conn = Database.getConnection();
			return listSmsToBeSent(conn,status);
		}finally{
			try{conn.close();}catch(Exception e){}
		}
	}
	/**
	 * Two phases: first the dfsdl rows with the given status and a deadline not yet passed, then
	 * the recipients of each message, fetched through one reused statement. Returns null rather
	 * than an empty Vector when nothing matches. A message with no mobile rows gets an empty
	 * receiver array.
	 */
	public static Vector listSmsToBeSent(Connection conn,int status) throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String sql = null;
		Vector sms = null;
		MessageBean msn = null;
		try{
			if(conn == null || conn.isClosed()){
				throw new SQLException("Database connection is unavailable.");
			}
			
			sql = new StringBuffer("SELECT * FROM ").append(DFSDLTABLE)
			.append(" WHERE status=? AND deadtime>=?").toString();
			ps = conn.prepareStatement(sql);
			
			ps.setInt(1,status);
			ps.setTimestamp(2,new Timestamp(System.currentTimeMillis()));
			rs = ps.executeQuery();
			
			while(rs.next()){
				if(sms == null){
					sms = new Vector();
				}
				msn = new MessageBean();
				// Columns are read by position and assume the dfsdl layout: id, clientid, content,
				// deadtime, status, eid.
				msn.clientid = rs.getString(1);
				msn.content = Database.EncodeString(rs.getString(3),0);
				msn.deadtime = Calendar.getInstance();
				msn.deadtime.setTime(rs.getTimestamp(4));
				msn.status = rs.getInt(5);
				msn.eid = rs.getString(6);
				sms.addElement(msn);
			}
			rs.close();rs = null;
			ps.close();ps = null;
			
			if(sms == null || sms.size() <= 0) return sms;
			
			//Read (clientid,mobile)
			sql = new StringBuffer("SELECT mobile FROM ").append(MOBILETABLE)
			.append(" WHERE clientid=?").toString();
			ps = conn.prepareStatement(sql);
			
			ArrayList mobList = null;
			String[] mobiles = null;
			for(int i=0;i<sms.size();i++){
				msn = (MessageBean)sms.get(i);
				if(msn == null) continue;
				ps.setString(1,msn.clientid);
				rs = ps.executeQuery();
				
				mobList = new ArrayList();
				while(rs.next()){
					mobList.add(rs.getString(1));
				}
				rs.close();rs = null;
				mobiles = new String[mobList.size()];
				for(int j=0;j<mobList.size();j++){
					mobiles[j] = (String)mobList.get(j);
				}
				msn.receiver = mobiles;
			}
			
			return sms;
		}finally{
			try{if(rs!=null) rs.close();}catch(Exception e){}
			try{if(ps!=null) ps.close();}catch(Exception e){}
		}
	}
	
	//读取短信发送回执(无记录时返回null)
	public static MessageBean[] listSmsSent(int status) throws Exception{
		Connection conn = null;
		try{
			conn = Database.getConnection();
			return listSmsSent(conn,status);
		}finally{
			try{conn.close();}catch(Exception e){}
		}
	}
	/**
	 * Collects clientids from both dfsdl and yfsdl whose deadline falls within the last
	 * SMS_QUERYAVAILABLE_TIME hours; at 14:00 with the default that means deadlines from 12:00 on.
	 * UNION ALL keeps duplicates. Only clientid is set in each bean, and the result is null when
	 * no rows match.
	 */
	public static MessageBean[] listSmsSent(Connection conn,int status) throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String sql = null;
		MessageBean[] msns = null;
		try{
			if(conn == null || conn.isClosed()){
				throw new SQLException("Database connection is unavailable.");
			}
			
			sql = new StringBuffer("SELECT clientid FROM ").append(DFSDLTABLE)
			.append(" WHERE deadtime>=? AND status=?").toString();
			sql = new StringBuffer(sql).append(" UNION ALL ").toString();
			sql = new StringBuffer(sql).append(" SELECT clientid FROM ").append(YFSDLTABLE)
			.append(" WHERE deadtime>=? AND status=?").toString();
			
			ps = conn.prepareStatement(sql);
			
			//read the records of the last SMS_QUERYAVAILABLE_TIME hours (default 2)
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.HOUR,
					-Main.getCfg().readInt("SMS_QUERYAVAILABLE_TIME",2));
			
			// The same cutoff and status are bound to both halves of the union.
			ps.setTimestamp(1,new Timestamp(cal.getTime().getTime()));
			ps.setInt(2,status);
			ps.setTimestamp(3,new Timestamp(cal.getTime().getTime()));
			ps.setInt(4,status);
			
			rs = ps.executeQuery();
			
			ArrayList bufList = new ArrayList();
			MessageBean msn = null;
			
			while(rs.next()){
				msn = new MessageBean();
				msn.clientid = rs.getString(1);
				bufList.add(msn);
			}
			
			if(bufList == null || bufList.size()<=0) return msns;
			
			msns = new MessageBean[bufList.size()];
			for(int i=0;i<bufList.size();i++){
				msns[i] = (MessageBean)bufList.get(i);
			}
			bufList.clear();
			return msns;
		}finally{
			try{if(rs!=null) rs.close();}catch(Exception e){}
			try{if(ps!=null) ps.close();}catch(Exception e){}
		}
	}
	
	//已处理的短信转移到历史库
	public static int moveSmsSent() throws Exception{
		Connection conn = null;
		try{
			conn = Database.getConnection();
			return moveSmsSent(conn);
		}finally{
			try{conn.close();}catch(Exception e){}
		}
	}
	/**
	 * Copies dfsdl rows with a nonzero status or a past deadline into yfsdl, then deletes the same
	 * rows. SELECT * requires yfsdl to share dfsdl's column layout. It commits only if the copy
	 * and delete counts match: 5 and 5 commit and return 5, while 5 and 6 roll back and return 0.
	 */
	public static int moveSmsSent(Connection conn) throws SQLException{
		int ar = 0;
		int dr = 0;
		PreparedStatement ps = null;
		
		String sql = null;
		
		try{
			if(conn == null || conn.isClosed()){
				throw new SQLException("Database connection is unavailable.");
			}
			
			//begin transaction
			conn.setAutoCommit(false);
			
			// One timestamp is shared by both statements so the copy and the delete use the same
			// cutoff.
			Timestamp time = new Timestamp(System.currentTimeMillis());
			
			sql = "INSERT INTO yfsdl SELECT * FROM dfsdl WHERE status<>0 OR deadtime<?";
			ps = conn.prepareStatement(sql);
			ps.setTimestamp(1,time);
			ar = ps.executeUpdate();
			ps.close();ps = null;
			
			sql = "DELETE FROM dfsdl WHERE status<>0 OR deadtime<?";
			ps = conn.prepareStatement(sql);
			ps.setTimestamp(1,time);
			dr = ps.executeUpdate();
			ps.close();ps = null;
			
			if(ar == dr){
				conn.commit();
				return ar;
			}else{
				conn.rollback();
				return 0;
			}
			
		}catch(SQLException e){
			try{conn.rollback();}catch(Exception ex){}
			throw e;
		}finally{
			try{if(ps!=null) ps.close();}catch(Exception e){}
			try{conn.setAutoCommit(true);}catch(Exception e){}
		}
	}
	//已处理的收到的短信转移到另外一个表中去
	public static int moveSmsReceived() throws Exception{
		Connection conn = null;
		try{
			conn = Database.getConnection();
			return moveSmsReceived(conn);
		}finally{
			try{conn.close();}catch(Exception e){}
		}
	}
	/**
	 * Same copy-then-delete as moveSmsSent, from jsdl to jsdl2 with no time condition. It commits
	 * only when both counts agree and returns 0 after a rollback.
	 */
	public static int moveSmsReceived(Connection conn) throws SQLException{
		int ar = 0;
		int dr = 0;
		PreparedStatement ps = null;
		
		String sql = null;
		
		try{
			if(conn == null || conn.isClosed()){
				throw new SQLException("Database connection is unavailable.");
			}
			
			//begin transaction
			conn.setAutoCommit(false);
			
			sql = "INSERT INTO jsdl2 SELECT * FROM jsdl WHERE status<>0";
			ps = conn.prepareStatement(sql);
			ar = ps.executeUpdate();
			ps.close();ps = null;
			
			sql = "DELETE FROM jsdl WHERE status<>0";
			ps = conn.prepareStatement(sql);
			dr = ps.executeUpdate();
			ps.close();ps = null;
			
			if(ar == dr){
				conn.commit();
				return ar;
			}else{
				conn.rollback();
				return 0;
			}
			
		}catch(SQLException e){
			try{conn.rollback();}catch(Exception ex){}
			throw e;
		}finally{
			try{if(ps!=null) ps.close();}catch(Exception e){}
			try{conn.setAutoCommit(true);}catch(Exception e){}
		}
	}
}

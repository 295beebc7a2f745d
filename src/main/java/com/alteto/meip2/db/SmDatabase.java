/*
 * Stores, reads, moves and deletes short-message rows in three tables: received messages in jsdl,
 * messages waiting to be sent in dfsdl, and sent messages in yfsdl. The int constants RECEIVED,
 * TOBESENT and SENT choose the table, and each operation comes in two forms: one takes the
 * caller's Connection and leaves it open, the other gets a connection from
 * Database.getConnection(), delegates, and closes it. Text columns pass through EncodeString with
 * mode 1 on write and mode 0 on read. Rows flow from dfsdl to yfsdl through MoveSmSent, and
 * processed rows flow from jsdl to jsdl2 through MoveSmReceived. Failed-send reports go to a
 * separate receivefailed table.
 */
package com.alteto.meip2.db;

import com.alteto.meip2.Server;
import com.alteto.meip2.beans.SendFailedMsgBean;
import com.alteto.meip2.beans.SmReceived;
import com.alteto.meip2.beans.SmSent;
import com.alteto.meip2.beans.SmToBeSent;
import com.alteto.meip2.main.Main;
import com.alteto.meip2.thread.SendMsgThread;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Static helpers only; the synchronized methods lock on this class, so those calls run one at a
 * time within a single JVM.
 */
public class SmDatabase extends Database
{

    /**
     * Table selectors passed as the which argument; any other value makes the add, delete and
     * status methods fall back to jsdl or skip rows, as each method describes.
     */
    public static final int RECEIVED = 1;
    public static final int TOBESENT = 2;
    public static final int SENT = 4;

    /**
     * Each public add, delete and list method for one table is a thin wrapper that fixes the which
     * argument and passes through either the caller's connection or none.
     */
    public static int AddSmReceived(Connection conn, Vector sms) throws SQLException {
        return AddSms(conn, RECEIVED, sms);
    }
    public static int AddSmReceived(Vector sms) throws Exception {
        return AddSms(RECEIVED, sms);
    }

    //返回该短消息的状态
    //-1表示数据库中不存在这条短消息
    public static int getMessageStatus(Connection conn, SmToBeSent sm) throws SQLException
    {
        // Looks in yfsdl first, then in dfsdl, matching content, mobile and eid exactly after
        // encoding them the same way AddSms does, so a lookup only finds rows written through this
        // class.
        int status = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            if (conn==null || conn.isClosed())
                throw new SQLException("Database connection is unavailable.");
            // The cutoff is 24 hours before now, for example 09:00 today when called at 09:00
            // tomorrow; it limits yfsdl by sendtime and dfsdl by deadtime.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR, -24);
            Timestamp begin_t = new Timestamp(cal.getTime().getTime());
            cal = null;
            String sql = "SELECT status FROM yfsdl WHERE content=? AND mobile=? AND eid=? AND sendtime>=?";
            ps = conn.prepareStatement(sql);
            ps.setString(1, EncodeString(sm.content,1));
            ps.setString(2, sm.mobile);
            ps.setString(3, EncodeString(sm.eid,1));
            ps.setTimestamp(4, begin_t);
            rs = ps.executeQuery();
            // If several rows match, only the status of the first row the database returns is
            // used.
            if (rs.next()){
                status = rs.getInt("status");
            }
            else
            {
                // The first statement and result set are closed before the dfsdl query reuses the
                // same variables, so the finally block closes at most the second pair.
                rs.close();
                rs = null;
                ps.close();
                ps = null;
                // A waiting row counts here only if its deadline is no earlier than 24 hours ago;
                // a row whose deadline passed more than a day ago gives -1.
                sql = "SELECT status FROM dfsdl WHERE content=? AND mobile=? AND eid=? AND deadtime>=?";
                ps = conn.prepareStatement(sql);
                ps.setString(1, EncodeString(sm.content,1));
                ps.setString(2, sm.mobile);
                ps.setString(3, EncodeString(sm.eid,1));
                ps.setTimestamp(4, begin_t);
                rs = ps.executeQuery();
                if (rs.next()){
                    status = rs.getInt("status");
                }
                rs.close();
                rs = null;
                ps.close();
                ps = null;
            }
        }
        finally
        {
            try { if (rs != null) rs.close(); }
            catch (Exception ep){}
            try { if (ps != null) ps.close(); }
            catch (Exception ep) {}
            ps = null;
            rs = null;
        }
        return status;
    }

    /*
     * which需要添加到的数据表,取值为RECEIVED,TOBESENT和SENT
     */
    synchronized private static int AddSms(int which, Collection sms) throws Exception
    {
        // The connection is opened here and closed in finally even when the insert throws, so
        // callers of this form never see or own it.
        Connection conn = null;
        try
        {
            conn = getConnection();
            return AddSms(conn, which, sms);
        }
        finally
        {
            try { if (conn != null) conn.close(); }
            catch (Exception ep){}
        }
    }

    /**
     * Inserts every non-null element of sms into the chosen table in a single transaction and
     * returns the total count of rows inserted. Elements must be SmReceived, SmSent or SmToBeSent
     * to match which, or the cast fails. It assigns ids itself from MAX(id)+1 and relies on the
     * class lock to stop two callers in this process from reading the same maximum.
     */
    synchronized public static int AddSms(Connection conn, int which, Collection sms) throws SQLException
    {
        // A null or empty collection returns 0 before the connection is even checked.
        if (sms == null || sms.size()==0) return 0;
        int maxid = 1;
        int ar = 0;
        String tablename = "jsdl";
        if (which == RECEIVED) tablename = "jsdl";
        else if (which == SENT) tablename = "yfsdl";
        else if (which == TOBESENT) tablename = "dfsdl";
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = null;

        try
        {
            if (conn==null || conn.isClosed())
                throw new SQLException("Database connection is unavailable.");

            // On an empty table MAX(id) is SQL NULL, which getInt reads as 0, so numbering then
            // starts at 0 instead of the initial 1.
            sql = new StringBuffer("SELECT MAX(id)+1 FROM ").append(tablename).toString();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            if (rs.next()){
                maxid = rs.getInt(1);
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;

            // Autocommit is turned off so that all inserts commit together or roll back together;
            // finally turns it back on for the caller's connection.
            conn.setAutoCommit(false);

            // The positional INSERT assumes eight columns in this order: id, mobile, content,
            // time, status, eid, userid, password.
            sql = new StringBuffer("INSERT INTO ").append(tablename).append(" VALUES(?,?,?,?,?,?,?,?)").toString();
            int status = 0;
            Object sm = null;
            String eid = null;
            String userid = null;
            String password = null;
            String mobile = null;
            String content = null;
            Timestamp date = null;
            Calendar cal = null;

            ps = conn.prepareStatement(sql);
            for (Iterator it = sms.iterator(); it.hasNext();)
            {
                sm = it.next();
                if (sm == null) continue;
                // Ids are consecutive from maxid; for example with MAX(id) at 41, three messages
                // get 42, 43 and 44. A skipped null element does not use up an id.
                ps.setInt(1, maxid++);
                if (which == RECEIVED)
                {
                    mobile = ((SmReceived)sm).mobile;
                    content = EncodeString(((SmReceived)sm).content,1);
                    // A received message without recetime is stamped with the current time.
                    cal = ((SmReceived)sm).recetime;
                    if (cal==null) cal=Calendar.getInstance();
                    date = new Timestamp(cal.getTime().getTime());
                    status = ((SmReceived)sm).status;
                    eid = ((SmReceived)sm).eid;
                    // The stored status for received rows is always 0, whatever the bean held;
                    // userid and password stay null for jsdl and yfsdl rows.
                    status = 0;
                }
                else if (which == SENT)
                {
                    mobile = ((SmSent)sm).mobile;
                    content = EncodeString(((SmSent)sm).content,1);
                    // Sent messages need a non-null sendtime; unlike the other two cases there is
                    // no fallback here.
                    date = new Timestamp(((SmSent)sm).sendtime.getTime().getTime());
                    status = ((SmSent)sm).status;
                    eid = ((SmSent)sm).eid;
                }
                else if (which == TOBESENT)
                {
                    mobile = ((SmToBeSent)sm).mobile;
                    content = EncodeString(((SmToBeSent)sm).content,1);
                    cal = ((SmToBeSent)sm).deadtime;
                    // A waiting message without a deadline gets now plus SMS_AVAILABLE_TIME hours,
                    // 12 being passed as the default; for example a message queued at 10:00 with
                    // 12 gets a deadline of 22:00.
                    if (cal==null)
                    {
                        cal = Calendar.getInstance();
                        cal.add(Calendar.HOUR,Main.getCfg().readInt("SMS_AVAILABLE_TIME", 12));
                    }
                    date = new Timestamp(cal.getTime().getTime());
                    status = ((SmToBeSent)sm).status;
                    eid = ((SmToBeSent)sm).eid;
                    userid = ((SmToBeSent)sm).userid;
                    password = ((SmToBeSent)sm).password;
                }
                else{
                    // With an unrecognised which every element is skipped, so nothing is inserted
                    // and the method commits and returns 0.
                    continue;
                }

                ps.setString(2, mobile);
                ps.setString(3, content);
                ps.setTimestamp(4, date);
                ps.setInt(5, status);
                ps.setString(6, EncodeString(eid,1));
                ps.setString(7, EncodeString(userid,1));
                ps.setString(8, EncodeString(password,1));

                // The return value sums executeUpdate results, normally one per inserted message.
                ar += ps.executeUpdate();
            }
            conn.commit();
            date = null;
        }
        catch (SQLException sqle)
        {
            // Any failure rolls back the inserts already made in this call, then rethrows to the
            // caller.
            conn.rollback();
            throw sqle;
        }
        finally
        {
            try { if (rs != null) rs.close(); }
            catch (Exception ep){}
            try { if (ps != null) ps.close(); }
            catch (Exception ep){}
            try { conn.setAutoCommit(true); }
            catch (Exception ep){}
            rs = null;
            ps = null;
            conn = null;
        }
        return ar;
    }

    public static int AddSmSent(Connection conn, Vector sms) throws Exception
    {
        return AddSms(conn, SENT, sms);
    }

    public static int AddSmSent(Vector sms) throws Exception
    {
        return AddSms(SENT, sms);
    }

    public static int AddSmToBeSent(Connection conn, Collection sms) throws SQLException
    {
        return AddSms(conn, TOBESENT, sms);
    }

    public static int AddSmToBeSent(Vector sms) throws Exception
    {
        return AddSms(TOBESENT, sms);
    }

    public static int DeleteSmReceived(int[] ids) throws Exception
    {
        return DeleteSms(RECEIVED, ids);
    }

    public static int DeleteSmReceived(Connection conn, int[] ids) throws SQLException
    {
        return DeleteSms(conn, RECEIVED, ids);
    }

    /**
     * Opens its own connection, deletes the given ids from the chosen table and closes the
     * connection in finally.
     */
    synchronized public static int DeleteSms(int which, int[] ids) throws Exception
    {
        Connection conn = null;
        try
        {
            conn = getConnection();
            return DeleteSms(conn, which, ids);
        }
        finally
        {
            try { if (conn != null) conn.close(); }
            catch (Exception ep){}
        }
    }

    /**
     * Deletes the given ids from the chosen table with one DELETE statement and returns the row
     * count the database reports. Autocommit is left as it is, so the delete commits only if the
     * connection commits.
     */
    synchronized public static int DeleteSms(Connection conn, int which, int[] ids) throws SQLException
    {
        // A null array returns 0 without touching the connection.
        if (ids == null) return 0;
        String tablename = "jsdl";
        if (which == RECEIVED) tablename = "jsdl";
        else if (which == SENT) tablename = "yfsdl";
        else if (which == TOBESENT) tablename = "dfsdl";

        PreparedStatement ps = null;
        String sql = null;
        try
        {
            if (conn==null || conn.isClosed())
                throw new SQLException("Database connection is unavailable.");
            // The ids are joined with commas into the statement text, for example {3, 7, 9} gives
            // DELETE FROM jsdl WHERE id IN (3,7,9).
            String idss = "";
            for (int i = 0; i < ids.length; i++)
            {
                if (idss.length() > 0)
                    idss = new StringBuffer(idss).append(",").toString();
                idss = new StringBuffer(idss).append(ids[i]).toString();
            }
            sql = new StringBuffer("DELETE FROM ").append(tablename).append(" WHERE id IN (").append(idss).append(")").toString();
            ps = conn.prepareStatement(sql);
            return ps.executeUpdate();
        }
        finally {
            try { ps.close(); }
            catch(Exception e){}
            ps = null;
        }
    }

    public static int DeleteSmSent(int[] ids) throws Exception
    {
        return DeleteSms(SENT, ids);
    }

    public static int DeleteSmSent(Connection conn, int[] ids) throws Exception
    {
        return DeleteSms(conn, SENT, ids);
    }

    public static int DeleteSmToBeSent(int[] ids) throws Exception
    {
        return DeleteSms(TOBESENT, ids);
    }

    public static int DeleteSmToBeSent(Connection conn, int[] ids) throws SQLException
    {
        return DeleteSms(conn, TOBESENT, ids);
    }

    // 根据状态获取接收短消息列表
    synchronized public static Vector ListSmReceived(int status) throws Exception
    {
        Connection conn = null;
        try
        {
            conn = getConnection();
            return ListSmReceived(conn, status);
        }
        finally
        {
            try { if (conn != null) conn.close(); }
            catch (Exception ep){}
        }
    }

    // 根据状态获取接收短消息列表
    public static Vector ListSmReceived(Connection conn, int status) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = null;
        Vector sms = null;
        try
        {
            if (conn == null || conn.isClosed())
                throw new SQLException("Database connection is unavailable.");

            sql = "SELECT * FROM jsdl WHERE status=?";
            ps = conn.prepareStatement(sql);
            ps.setInt(1, status);
            // Reads every jsdl row with the given status into SmReceived beans; the result is
            // null, not an empty Vector, when no row matches.
            if (ps.execute())
            {
                rs = ps.getResultSet();
                while (rs.next())
                {
                    if (sms == null) sms = new Vector();
                    SmReceived sm = new SmReceived();
                    sm.id = rs.getInt("id");
                    sm.mobile = rs.getString("mobile");
                    sm.content = EncodeString(rs.getString("content"),0);
                    // This fills the bean's existing recetime object rather than assigning a new
                    // Calendar.
                    sm.recetime.setTime(rs.getTimestamp("recetime"));
                    sm.status = status;
                    String eid = rs.getString("eid");
                    if (eid != null)
                    {
                        // The eid column may hold two values split at the first '|': "abc|12"
                        // gives eid "abc" and ecode "12"; without a '|' the whole value becomes
                        // eid and ecode is left unchanged.
                        int idx = eid.indexOf('|');
                        if (idx != -1)
                        {
                            sm.eid = eid.substring(0,idx);
                            sm.ecode = eid.substring(idx+1);
                        }
                        else sm.eid = eid;
                    }
                    sms.addElement(sm);
                }
            }
        }
        finally
        {
            try { if (rs != null) rs.close();}
            catch (Exception ep) {}
            try { ps.close(); }
            catch (Exception ep) {}
            // After reading, a commit is issued on the caller's connection, with any error from it
            // ignored.
            try { if (conn != null) conn.commit(); }
            catch (Exception ep) {}
        }
        return sms;
    }

    //根据状态获取接发短消息列表
    public static Vector ListSmSent(int status) throws Exception
    {
        Connection conn = null;
        try
        {
            conn = getConnection();
            return ListSmSent(conn, status);
        }
        finally
        {
            try { if (conn != null) conn.close(); }
            catch (Exception ep){}
        }
    }

    /**
     * Reads every yfsdl row with the given status into SmSent beans; the result is null when no
     * row matches, and eid is copied as stored, without EncodeString or any '|' splitting.
     */
    public static Vector ListSmSent(Connection conn, int status) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = null;
        Vector sms = null;
        try
        {
            if (conn==null || conn.isClosed())
                throw new SQLException("Database connection is unavailable.");
            sql = "SELECT * FROM yfsdl WHERE status=?";
            ps = conn.prepareStatement(sql);
            ps.setInt(1, status);
            rs = ps.executeQuery();
            while (rs.next())
            {
                if (sms == null) sms = new Vector();
                SmSent sm = new SmSent();
                sm.id = rs.getInt("id");
                sm.mobile = rs.getString("mobile");
                sm.content = EncodeString(rs.getString("content"),0);
                sm.sendtime.setTime(rs.getTimestamp("sendtime"));
                sm.status = status;
                sm.eid = rs.getString("eid");
                sms.addElement(sm);
            }
        }
        finally
        {
            try
            {
                if (rs != null) rs.close();
            }
            catch (Exception ep) {}
            try
            {
                if (ps != null) ps.close();
            }
            catch (Exception ep) {}
        }
        return sms;
    }


    /**
     * Returns null when ListSmToBeSent found no rows; the connection is closed before the result
     * is returned.
     */
    public static Collection ListSmToBeSent(int status) throws Exception
    {
        Connection conn = null;
        Collection res = null;
        try
        {
            conn = getConnection();
            res = ListSmToBeSent(conn, status);
        }
        finally
        {
            try { if (conn != null) conn.close(); }
            catch (Exception ep){}
        }
        return res;
    }

    //根据状态获取待发短消息列表
    public static Collection ListSmToBeSent(Connection conn, int status) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = null;
        Collection sms_list = null;
        String lastUser=null;
        try
        {
            if (conn==null || conn.isClosed())
                throw new SQLException("Database connection is unavailable.");
            // Rows are limited to userids in the list from Server.getAllUidString(), which is
            // placed into the SQL text inside IN( ), so it must already be a valid comma-separated
            // list of SQL values.
            String aUid=Server.getAllUidString();
            sql = "SELECT * FROM dfsdl WHERE status=?";

            sql=new StringBuffer(sql).append(" and userid in(").append(aUid).append(")").toString();
            // The ordering groups rows with the same eid, userid, password and content next to
            // each other, which the per-user stop below depends on.
            sql=new StringBuffer(sql).append(" ORDER BY EID,USERID,PASSWORD,CONTENT ").toString();
            ps = conn.prepareStatement(sql);
            ps.setInt(1, status);
            rs = ps.executeQuery();
            int count =0;
            while (rs.next())
            {
                if (sms_list == null) sms_list = new ArrayList();

                SmToBeSent sm = new SmToBeSent();
                sm.id = rs.getInt("id");
                sm.mobile = rs.getString("mobile");
                if (sm.mobile!=null) sm.mobile=sm.mobile.trim();
                sm.content = EncodeString(rs.getString("content"),0);
                sm.deadtime = Calendar.getInstance();
                sm.deadtime.setTime(rs.getTimestamp("deadtime"));
                sm.status = status;
                sm.eid=EncodeString(rs.getString("eid"),0);
                sm.userid=EncodeString(rs.getString("userid"),0);
                sm.password=EncodeString(rs.getString("password"),0);

                // Unless SendMsgThread.isSingleUser is set, the batch ends at the first row whose
                // userid differs from the previous row; for example with userids a, a, b the batch
                // holds only the two a rows and the b row is left for a later call.
                if(!SendMsgThread.isSingleUser && lastUser!=null && !lastUser.equals(sm.userid)){
                    //其他用户上一用户的数据信息,先发送完此同类信息,再换其他用户
                    break;
                }
                lastUser=sm.userid;

                sms_list.add(sm);
                count++;
                // No more than SendMsgThread.maxSend rows are returned per call; with maxSend 50
                // and 80 matching rows for one user, the first 50 are returned.
                if(count>=SendMsgThread.maxSend)
                break;
            }
        }finally{
            try { if (rs != null) rs.close(); }
            catch (Exception ep){}
            try { if (ps != null) ps.close(); }
            catch (Exception ep) {}
        }
        return sms_list;
    }

    // 将已接收的短消息转移到jsdl2表
    public static int MoveSmReceived() throws Exception
    {
        SQLException excp = null;
        Connection conn = null;
        try
        {
            conn = getConnection();
            return MoveSmReceived(conn);
        }
        finally
        {
            try { if (conn != null) conn.close(); }
            catch (Exception ep) {}
        }
    }

    /**
     * Moves every jsdl row with a non-zero status into jsdl2 inside one transaction and returns
     * the number of rows moved. INSERT ... SELECT * requires jsdl2 to have the same column layout
     * as jsdl.
     */
    public static int MoveSmReceived(Connection conn) throws SQLException
    {
        int ar = 0;
        int dr = 0;
        PreparedStatement ps = null;
        String sql = null;
        try
        {
            if (conn == null || conn.isClosed())
                throw new SQLException("Database connection is unavailable.");

            // Autocommit is off so that the copy and the delete commit together; finally turns it
            // back on.
            conn.setAutoCommit(false);

            sql = "INSERT INTO jsdl2 SELECT * FROM jsdl WHERE status<>0";
            ps = conn.prepareStatement(sql);
            ar = ps.executeUpdate();
            ps.close();
            ps = null;

            sql = "DELETE FROM jsdl WHERE status<>0";
            ps = conn.prepareStatement(sql);
            dr = ps.executeUpdate();
            ps.close();
            ps = null;

            // If the delete removed a different number of rows than the copy inserted, for example
            // because rows changed status between the two statements, both steps roll back and 0
            // is returned.
            if (ar != dr)
            {
                conn.rollback();
                return 0;
            }
            conn.commit();
        }
        catch (SQLException sqle)
        {
            conn.rollback();
            throw sqle;
        }
        finally
        {
            try
            {
                if (ps != null) ps.close();
            }
            catch (Exception ep)
            {
            }
            try
            {
                conn.setAutoCommit(true);
            }
            catch (Exception ep)
            {
            }
            ps = null;
        }
        return ar;
    }


    //将已发送的短消息从dfsdl表中移到yfsdl表中
    public static int MoveSmSent() throws Exception
    {
        Connection conn = null;
        try
        {
            conn = getConnection();
            return MoveSmSent(conn);
        }
        finally
        {
            try
            {
                if (conn != null) conn.close();
            }
            catch (Exception ep)
            {
            }
        }
    }

    //将已发送的短消息从dfsdl表中移到yfsdl表中
    public static int MoveSmSent(Connection conn) throws SQLException
    {
        int ar = 0;
        int dr = 0;
        PreparedStatement ps = null;
        String sql = null;
        try
        {
            if (conn == null || conn.isClosed())
                throw new SQLException("Database connection is unavailable.");

            conn.setAutoCommit(false);

            // One cutoff, 24 hours before now, is computed once and bound to both statements so
            // that the copy and the delete select the same rows.
            Timestamp time = new Timestamp(System.currentTimeMillis() - 24 * 60 * 60000);

            // A waiting row moves to yfsdl when its status is non-zero or its deadline is more
            // than 24 hours past; INSERT ... SELECT * requires both tables to share the same
            // column layout.
            sql = "INSERT INTO yfsdl SELECT * FROM dfsdl WHERE status<>0 OR deadtime<?";
            ps = conn.prepareStatement(sql);
            ps.setTimestamp(1, time);
            ar = ps.executeUpdate();
            ps.close();
            ps = null;

            sql = "DELETE FROM dfsdl WHERE status<>0 OR deadtime<?";
            ps = conn.prepareStatement(sql);
            ps.setTimestamp(1, time);
            dr = ps.executeUpdate();
            ps.close();
            ps = null;

            // As with received messages, a count mismatch between copy and delete rolls both back
            // and returns 0, so rows are never deleted without being copied.
            if (ar != dr)
            {
                conn.rollback();
                return 0;
            }
            conn.commit();
        }
        catch (SQLException sqle)
        {
            try { conn.rollback(); }
            catch (Exception ep) {}
            throw sqle;
        }
        finally
        {
            try { if (ps != null) ps.close(); }
            catch (Exception ep) {}
            try { conn.setAutoCommit(true); }
            catch (Exception ep){}
            ps = null;
        }
        return ar;
    }

    //发送短消息
    public static int SendMsg(SmToBeSent sm) throws Exception
    {
        // Queues one message into dfsdl through its own connection; a null message, content or
        // mobile returns 0 and writes nothing.
        if (sm == null || sm.content == null || sm.mobile == null)
            return 0;
        Vector sms = new Vector();
        sms.addElement(sm);
        return (AddSmToBeSent(sms));
    }

    public static int SendMsg(Connection conn, SmToBeSent sm) throws Exception
    {
        if (sm == null || sm.content == null || sm.mobile == null)
            return 0;
        Vector sms = new Vector();
        sms.addElement(sm);
        int ar = 0;
        // A missing or closed connection does not fail: the message is then queued through a new
        // connection that AddSmToBeSent opens and closes.
        if (conn == null || conn.isClosed())
            ar = (AddSmToBeSent(sms));
        else
            ar = (AddSmToBeSent(conn, sms));
        return ar;
    }

    /**
     * Opens its own connection, updates one row's status and closes the connection in finally.
     */
    synchronized public static int SetSmStatus(int which, int id, int status) throws Exception
    {
        SQLException excp = null;
        Connection conn = null;
        try
        {
            conn = getConnection();
            return SetSmStatus(conn, which, id, status);
        }
        finally
        {
            try
            {
                if (conn != null) conn.close();
                conn = null;
            }
            catch (Exception ep){}
        }
    }

    public static int SetSmStatus(Connection conn, int which, int id, int status) throws SQLException
    {
        PreparedStatement ps = null;
        String sql = null;
        try
        {
            if (conn==null || conn.isClosed())
                throw new SQLException("Database connection is unavailable.");

            String tablename = "jsdl";
            if (which == RECEIVED) tablename = "jsdl";
            else if (which == SENT) tablename = "yfsdl";
            else if (which == TOBESENT) tablename = "dfsdl";
            // For dfsdl the update also sets deadtime to now, which keeps the row inside
            // getMessageStatus's 24-hour window and outside MoveSmSent's expiry test for about a
            // day; other tables change status only.
            if (which != TOBESENT)
                sql = new StringBuffer("UPDATE ").append(tablename).append(" SET status=? WHERE id=?").toString();
            else
                sql = new StringBuffer("UPDATE ").append(tablename).append(" SET status=?,deadtime=? WHERE id=?").toString();

            ps = conn.prepareStatement(sql);
            ps.setInt(1, status);
            if (which != TOBESENT)
            {
                ps.setInt(2, id);
            }
            else
            {
                ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                ps.setInt(3, id);
            }
            // Returns the number of rows updated, 0 when no row has that id.
            return (ps.executeUpdate());
        }
        finally
        {
            try { if (ps != null) ps.close(); }
            catch (Exception ep) {}
        }
    }

    /**
       保存获取回的状态报告(存入数据库的Receivefailed表中)
       @param vtsms SendFailedMsgBean 列表
     */
    public static void saveSendFailedMsg(Vector vtsms) {
        // The fifth column is always written as an empty string; mobile, content, send time and
        // state come from each SendFailedMsgBean in order.
        String sql = "insert into receivefailed values(?,?,?,?,'')";
        Connection conn = null;
        PreparedStatement ps = null;
        Exception ep = null;
        SendFailedMsgBean sfmb = null;
        try {
            conn = Database.getConnection();
            // All rows go in one transaction, and any exception, including a ClassCastException
            // from an element that is not a SendFailedMsgBean, makes finally roll back every row
            // of this call.
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(sql);
            // A null or empty Vector inserts nothing and commits nothing; the connection is still
            // opened and closed.
            if (vtsms != null && vtsms.size() > 0) {
                for (int i = 0; i < vtsms.size(); i++) {
                    sfmb = (SendFailedMsgBean) vtsms.get(i);
                    ps.setString(1, sfmb.getMobile());
                    ps.setString(2, sfmb.getContent());
                    ps.setString(3, sfmb.getSendtime());
                    ps.setInt(4, sfmb.getState());
                    ps.executeUpdate();
                }
                conn.commit();
            }
        }
        catch (Exception e) {
            // Errors are printed and kept only to trigger the rollback; nothing is thrown to the
            // caller, who cannot tell whether the rows were saved.
            ep = e;
            e.printStackTrace();
        }
        finally {
            try {
                if (ep != null) {
                    conn.rollback();
                }
                conn.setAutoCommit(true);
                if (ps != null) {
                    ps.close();
                }
                if (conn != null) {
                    conn.close();
                }
                ps = null;
                conn = null;
            }
            catch (Exception e) {}
        }
    }

}

/*
 * Runs a background loop that periodically borrows a pooled connection, executes
 * DatabaseManager.dbCheckSql, and publishes the result in the static dbStatus flag and dbErrorDesc
 * text, which other code reads through the static accessors. When the check fails with certain
 * driver error codes for the configured DBType, it unbinds the pool with DatabaseManager.uninit
 * and rebinds it with pureInit. Once per day, during the hour set by JDBC_CLEAR, it also unbinds
 * and rebinds the pool. The loop runs until the inherited stop flag is set, and
 * DatabaseManager.init starts one instance after binding the pool.
 */
package com.alteto.meip2.db;

import com.alteto.meip.util.lang.ThreadBase;
import com.alteto.meip.util.log.TraceFactory;
import com.alteto.meip2.main.Main;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

/**
 * 维护线程
 */
public class ConnMaintainThread extends ThreadBase
{

    /**
     * 上次清理数据库的日期
     */
    private int lastClearDay = 0;

    /**
     * 日志前缀
     */
    private final static String PN = "[数据库管理] ";

    /**
     * 存放数据库标志
     */
    public static boolean dbStatus = true;

    /**
     * 存放数据库错误信息
     */
    public static String dbErrorDesc = "";

    public static String getDbErrorDesc()
    {
        return dbErrorDesc;
    }

    public static void setDbErrorDesc(String dbErrorDesc)
    {
        ConnMaintainThread.dbErrorDesc = dbErrorDesc;
    }

    public static boolean isDbStatus()
    {
        return dbStatus;
    }

    public static void setDbStatus(boolean _dbStatus)
    {
        dbStatus = _dbStatus;
    }

    public ConnMaintainThread()
    {
        super("CMT");
    }

    /**
     * 线程执行
     */
    public void run()
    {
        // The logged interval is read with default 10, separately from the interval actually used
        // below, which defaults to 100 when the key is absent.
        TraceFactory.getTrace().trace(getName() + " 维护数据库线程启动. _t: " + Main.getCfg().readInt("JDBC_CheckTime", 10), 2);
        // These defaults apply if reading the configuration throws, because the catch below is
        // empty.
        int clearHour = 4;
        int dbCheckTime = 10;
        try
        {
            clearHour = Main.getCfg().readInt("JDBC_CLEAR", 4);
            dbCheckTime = Main.getCfg().readInt("JDBC_CheckTime", 100);
            // Intervals are in seconds and must lie between 5 and 600. For example, 100 is kept,
            // while 3 or 1000 become 20.
            if (dbCheckTime < 5 || dbCheckTime > 600)
            {
                dbCheckTime = 20;
            }
        }
        catch (Exception esd)
        {
        }
        while (!this.isStop())
        {
            // The check result overwrites the shared static flag each pass, so readers see only
            // the latest check.
            this.dbStatus = checkDBStatus();
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // lastClearDay starts at 0 and DAY_OF_MONTH is 1 to 31, so the first pass inside the
            // clear hour always triggers a clear. For example, with JDBC_CLEAR 4, a pass at 04:10
            // on day 12 sets lastClearDay to 12, and later passes in that hour skip the clear.
            int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            if (hour == clearHour && lastClearDay != curDay)
            {
                // 清理连接池
                lastClearDay = curDay;
                // lastClearDay is set before this block, so a failed clear is not retried until
                // the next day.
                try
                {
                    Thread.sleep(10000);
                    TraceFactory.getTrace().trace(this.getName() + " 数据库清理中 ... ");
                    // uninit resets DatabaseManager's ready flag, which is what lets pureInit
                    // below bind the pool again instead of returning at once.
                    DatabaseManager.uninit();
                    Thread.sleep(2000);
                    DatabaseManager.pureInit();
                    TraceFactory.getTrace().trace(this.getName() + " 数据库清理并启动启动完毕.");
                    updateStatistics();
                    TraceFactory.getTrace().trace(this.getName() + " 数据库Update Statistics完毕.");
                }
                catch (Exception esb)
                {
                    TraceFactory.getTrace().trace(this.getName() + ": " + esb, 8);
                    TraceFactory.getTrace().trace(esb, 8);
                }
            }
            try
            {
                // Exceptions from the sleep are swallowed so the loop keeps going until the stop
                // flag is set.
                this.sleep(dbCheckTime * 1000, 300);
            }
            catch (Exception esc)
            {}
        }
    }

    public void updateStatistics()
    {
    }

    /**
     * 检查数据库连接是否正常
     */
    public boolean checkDBStatus()
    {
        // Returns true only when a connection is obtained, is open, and the check SQL executes
        // without an exception. Every failure path sets dbErrorDesc and returns false.
        Connection conn = null;
        Statement st = null;
        boolean result = true;
        String dbType = DatabaseManager.dbType;
        try
        {
            TraceFactory.getTrace().trace(PN + "DB Checking...", 1);
            // getConnection calls pureInit first, so this call can also rebind a pool that a
            // previous clear or recovery left unbound.
            conn = DatabaseManager.getConnection();
            if (conn == null || conn.isClosed())
            {
                dbErrorDesc = "数据连接池获取数据库连接异常";
                result = false;
            }
            else
            {
                st = conn.createStatement();
                st.execute(DatabaseManager.dbCheckSql);
                // A successful check clears any earlier error text.
                dbErrorDesc = "";
            }
        }
        catch (SQLException esql)
        {
            result = false;
            dbErrorDesc = "数据库异常，errorCode: " + esql.getErrorCode();
            // Each recovery branch below swallows its own exceptions, so a failed rebind only
            // shows up as a failure on the next check.
            if (esql.getErrorCode() == -99999 && dbType.equalsIgnoreCase("db2"))
            {
                try
                {
                    DatabaseManager.uninit();
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (Exception e)
                    {
                    }
                    DatabaseManager.pureInit();
                }
                catch (Exception er)
                {
                }
            }
            // For DBType oracle, any SQLException rebuilds the pool here, whatever its error code.
            if (dbType.equalsIgnoreCase("oracle"))
            {
                try
                {
                    DatabaseManager.uninit();
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (Exception e)
                    {
                    }
                    DatabaseManager.pureInit();
                }
                catch (Exception er)
                {
                }
            }
            else if ((esql.getErrorCode() == -79716 || esql.getErrorCode() == -908) && dbType.equalsIgnoreCase("informix"))
            {

                try
                {
                    // Informix error codes -79716 and -908 rebuild the pool in the same unbind,
                    // wait one second, rebind sequence.
                    DatabaseManager.uninit();
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (Exception e)
                    {
                    }
                    DatabaseManager.pureInit();
                }
                catch (Exception er)
                {
                }
            }
            // 初始化失败重复3次
            else if (esql.getErrorCode() == 17002 && dbType.equalsIgnoreCase("oracle"))
            {
                // Tries the rebind up to three times. A successful pureInit breaks out of the
                // loop, and only a failed pureInit counts as an attempt.
                int i = 0;
                while (i < 3)
                {
                    try
                    {
                        DatabaseManager.uninit();
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        DatabaseManager.pureInit();
                        break;
                    }
                    catch (Exception ee)
                    {
                        i++;
                    }
                }
            }
            // Logged after any recovery attempt, so the trace shows the SQL that failed.
            TraceFactory.getTrace().trace(PN + "数据库检查异常sql [" + DatabaseManager.dbCheckSql + "], SqlExp：" + esql, 8);
        }
        catch (Exception esd)
        {
            result = false;
            // A non-SQL failure keeps any non-blank text already present from an earlier check,
            // and falls back to the generic pool message only when there is none.
            if (dbErrorDesc == null || dbErrorDesc.trim().length() == 0)
            {
                dbErrorDesc = "数据连接池获取数据库连接异常";
            }
            TraceFactory.getTrace().trace(PN + "数据库检查异常Exp：" + esd, 8);
            TraceFactory.getTrace().trace(esd, 8);
        }
        finally
        {
            if (st != null)
            {
                try
                {
                    st.close();
                }
                catch (Exception ess)
                {
                }
            }
            if (conn != null)
            {
                try
                {
                    // Commit and close each have their own catch, so a failed commit still lets
                    // the connection be closed and returned.
                    conn.commit();
                }
                catch (Exception ess)
                {
                }
                try
                {
                    conn.close();
                }
                catch (Exception ess)
                {
                }
            }
        }
        return result;
    }

}

/*
 * Manages one named connection pool. It reads JDBC settings from the Main configuration into a
 * ConnectionParam, binds them through ConnectionFactory under a fixed name, and hands out
 * connections from the DataSource that lookup returns. The static ready flag records whether the
 * pool is bound: init and pureInit set it, uninit clears it, and getConnection rebinds lazily when
 * it is clear. init also loads the check SQL and DBType that ConnMaintainThread reads, and starts
 * that thread. Helpers run a table-creation script and format timestamps as SQL literals for the
 * configured DBType.
 */
package com.alteto.meip2.db;

import com.alteto.meip.util.db.pool.ConnectionFactory;
import com.alteto.meip.util.db.pool.ConnectionParam;
import com.alteto.meip.util.log.TraceFactory;
import com.alteto.meip2.main.Main;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.sql.DataSource;

/**
 * 数据库连接管理类，负责数据库连接池的创建、关闭以及创建数据库表.
*/
public class DatabaseManager {

    /**
     * Both fields are public statics that init overwrites from configuration. ConnMaintainThread
     * and getTimestampSqlString read them.
     */
    public static String dbCheckSql = "select typeid from etype where typeid=5";
    public static String dbType = "";
    /**
     * 连接池名称
     */
    private static final String POOL_NAME = "Meip2C_DB";
    /**
     * 连接池参数
     */
    private static ConnectionParam _param = new ConnectionParam();
    /**
     * 初始化状态
     */
    private static boolean ready = false;

    /**
     * 初始化连接管理器,并启动维护线程
     *
     * @throws Exception  所有异常
     */
    final public static void init() throws Exception {
        DatabaseManager.dbCheckSql = Main.getCfg().readString("check_sql", "select * from dfsdl");
        DatabaseManager.dbType = Main.getCfg().readString("DBType", "Access");
        // 从配置读取连接池参数
        _param = getConnectionParam();
        try {
            System.out.println("[DBM] database ds binding ...");
            ConnectionFactory.bind(POOL_NAME, _param);
        } catch (final SQLException esql) {
            System.out.println("SQL E: " + esql);
            System.out.println("SQL Code: " + esql.getErrorCode());
            throw esql;
        }
        // ready is set only after the bind succeeds. A bind SQLException is rethrown before the
        // maintenance thread is started.
        ready = true;
        // 数据库自动维护线程
        try {
            // Each call to init starts another maintenance thread.
            new ConnMaintainThread().start();
        } catch (final Exception e) {
            TraceFactory.getTrace().trace("[DataManager] Create Conn Auto Manage Exception.", 8);
            TraceFactory.getTrace().trace(e, 8);
        }
    }

    /**
     * 启动初始化.
     *
     * @throws Exception  所有异常
     */
    public static void pureInit() throws Exception {
        // getConnection calls this on every request, so once the pool is bound it costs only a
        // flag check. It re-reads configuration each time it binds.
        if (!ready) {
            _param = getConnectionParam();
            ConnectionFactory.bind(POOL_NAME, _param);
            ready = true;
        }
    }

    /**
     * 刷新连接池参数配置
     */
    public static void refreshConfig() {
        // Only replaces the stored parameters. The bound pool keeps its settings, and pureInit
        // reads its own copy when it rebinds.
        _param = getConnectionParam();
    }

    /**
     * 从配置文件获取连接参数
     *
     * @return 数据库连接参数
     */
    private static ConnectionParam getConnectionParam() {
        final ConnectionParam param = new ConnectionParam();
        param.setDriver(Main.getCfg().readString("JDBC_DRIVER", ""));
        param.setUrl(Main.getCfg().readString("JDBC_URL", ""));
        param.setUser(Main.getCfg().readString("JDBC_USERNAME", ""));
        param.setPassword(Main.getCfg().readString("JDBC_PASSWORD", ""));
        param.setWaitTime(Main.getCfg().readInt("JDBC_WAIT_TIME", 80000));
        param.setTimeoutValue(Main.getCfg().readInt("JDBC_TIME_OUT", 60000));
        param.setMinConnection(Main.getCfg().readInt("JDBC_MIN_CONNECTION", 1));
        param.setMaxConnection(Main.getCfg().readInt("JDBC_MAX_CONNECTION", 5));
        param.setLockWaitTime(Main.getCfg().readInt("JDBC_LOCK_WAIT", 30));
        // True only when the value trims to "true" in any case. For example, " TRUE " gives true,
        // while "yes" gives false.
        param.setCoding(Main.getCfg().readString("LOCALDB_CHARACTER_ENCODE", "false").trim().equalsIgnoreCase("true"));
        param.setDbType(Main.getCfg().readString("DBType", "Access"));
        return param;
    }

    /**
     * 获取数据库连接
     *
     * @return 数据库连接
     * @throws Exception  所有异常
     */
    final public static synchronized Connection getConnection() throws Exception {
        Connection con;
        // A bind failure inside pureInit propagates to the caller as its exception.
        pureInit();
        if (ready) {
            final DataSource ds = ConnectionFactory.lookup(POOL_NAME);
            con = ds.getConnection();
            return con;
        } else
            throw new SQLException("Connection Pool unavailabled.");
    }

    /**
     * 释放数据库连接池
     *
     * @throws Exception  所有异常
     */
    final public static void uninit() throws Exception {
        // ready is cleared only if unbind returns normally.
        ConnectionFactory.unbind(POOL_NAME);
        ready = false;
    }

    /**
     * 系统退出时，停止数据库连接池
     */
    public static void onTerminal() {
        try {
            System.out.println("[DM] ---------------------------");
            System.out.println("[DM] Stopping connections ... ");
            uninit();
        } catch (final Exception e) {
            ;
        }
    }

    /**
     * 判断数据库连接池是否已建立
     *
     * @return true:数据库连接池已建立
     */
    public static boolean isReady() {
        return ready;
    }

    /**
     * 执行脚本创建数据库表
     *
     * @param conn 数据库连接
     * @throws SQLException  SQL异常
     * @throws IOException IO异常
     */
    public static void createExecuteTables(final Connection conn) throws SQLException, IOException {
        // Reads the script one line at a time and executes each non-blank line not starting with
        // '#' or '-' as its own statement, so a statement cannot span lines.
        // RandomAccessFile.readLine turns each byte into one char without charset decoding. A
        // missing file is silently ignored, and a failing statement is printed and skipped.
        final String scriptName = "execut.sql";
        RandomAccessFile raf = null;
        PreparedStatement ps = null;
        try {
            String line;
            final String filename = "c:/meip2/scripts/" + scriptName;
            raf = new RandomAccessFile(filename, "r");
            // read
            do {
                line = raf.readLine();
                if (line == null) {
                    break;
                }
                line = line.trim();
                if (line.length() == 0) {
                    // 空行
                    continue;
                }
                if (line.startsWith("#") || line.startsWith("-")) {
                    // 注释
                    continue;
                }
                line = line.trim();
                // 执行建表语句
                TraceFactory.getTrace().trace("\n[excute]execute SQL: " + line, 2);
                // The previous statement is closed before the next one is prepared, so at most one
                // is open at a time.
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (final Exception e) {}
                }
                ps = conn.prepareStatement(line);
                try {
                    ps.executeUpdate();
                } catch (final Exception exp) {
                    System.out.println("ee:" + exp);
                }
            } while (line != null);
        } catch (final java.io.FileNotFoundException e) {
            ; // 忽略文件不存在
        } catch (final Exception e) {
            System.out.println("e:" + e);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (final Exception e) {}
                ps = null;
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (final Exception e1) {
                    ;
                }
            }
        }
    }

    public void createNewDbsources(final String pname) throws Exception {
        try {
            System.out.println("[DBM] database ds new binding <" + pname + "> ...");
            // Binds an extra pool under the given name with the current _param, which is whatever
            // init, pureInit or refreshConfig stored last.
            ConnectionFactory.bind(pname, _param);
        } catch (final SQLException esql) {
            System.out.println("SQL E: " + esql);
            System.out.println("SQL Code: " + esql.getErrorCode());
            throw esql;
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, and this shared instance is used only inside the
     * synchronized getTimestampSqlString.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static synchronized String getTimestampSqlString(Date time)
    {
        // A null time yields the NULL keyword padded with spaces, so it can be concatenated into
        // SQL directly.
        if (time == null)
        {
            return " NULL ";
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            // Oracle gets a to_date call whose HH24:mi:ss pattern matches the formatter's 24-hour
            // output. Other types get a plain quoted string.
            if (dbType.equalsIgnoreCase("oracle"))
            {
                sb.append(" to_date('");
                sb.append(sdf.format(new Date(time.getTime())));
                sb.append("', 'yyyy-MM-dd HH24:mi:ss')");
            }
            else
            {
                sb.append("'");
                sb.append(sdf.format(new Date(time.getTime())));
                sb.append("'");
            }
            return sb.toString();
        }
    }
}

/*
 * Holds shared constants and static helpers for database subclasses: an optional charset
 * conversion controlled by configuration, a pass-through to DatabaseManager's pool, and a table or
 * view existence check built on JDatabase.EnumTables.
 */
package com.alteto.meip2.db;

import com.alteto.meip2.main.Main;

import java.sql.Connection;
import java.util.Vector;

/**
 * 数据库常量配置和方法，具体业务逻辑操作需要到子类实现.
*/
public class Database {

    /**
     * 本地数据库连接
     */
    public static final int LOCAL = 0;

    /**
     * INFO 查询
     */
    public static final int INFO = 1;

    /**
     * 数据库连接失败信息
     */
    public static final String CONNECT_FAILED_MESSAGE = "Database connection is unavailable.";

    /**
     * 编码转换
     *
     * @param param  字符串
     * @param code_method  转换方式（LOCAL或INFO）
     * @return 转码后的字符串
     */
    protected static String EncodeString(final String param, final int code_method) {
        String result = null;
        byte[] bytes = null;
        // When LOCALDB_CHARACTER_ENCODE is false, the input is returned unchanged for every method
        // code.
        if (!Main.getCfg().readBoolean("LOCALDB_CHARACTER_ENCODE"))
            return param;
        try {
            // LOCAL encodes the string as ISO-8859-1 bytes and decodes them with the platform
            // default charset, and INFO does the reverse. Any other code returns the input
            // unchanged. A thrown exception, such as one from a null param, makes the result null.
            if (code_method == LOCAL) {
                bytes = param.getBytes("8859_1");
                result = new String(bytes);
            } else if (code_method == INFO) {
                bytes = param.getBytes();
                result = new String(bytes, "8859_1");
            } else {
                result = param;
            }
        } catch (Exception e) {
            ; // DO NOTHING
        }
        return result;
    }

    /**
     * 获取数据库连接
     *
     * @return 数据库连接
     * @throws Exception 所有异常
     */
    public static Connection getConnection() throws Exception {
        return DatabaseManager.getConnection();
    }

    /**
     * 判断表或视图是否存在
     *
     * @param con  数据库连接
     * @param nItem  类型（TABLE或VIEW）
     * @param tablename  表名称
     * @return 如果存在，返回true
     */
    public static boolean isExist(final Connection con, final int nItem, final String tablename) {
        // nItem must be JDatabase.TABLE or VIEW, not this class's LOCAL or INFO. Any other value
        // makes EnumTables throw, and the exception is swallowed here as false. The name is passed
        // as a getTables pattern, so '%' and '_' act as wildcards.
        Vector items = null;
        boolean exist = false;
        try {
            items = JDatabase.EnumTables(con, nItem, tablename);
            if (items.size() > 0)
                exist = true;
        } catch (Exception e) {
            ; // DO NOTHING
        }
        return exist;
    }
}

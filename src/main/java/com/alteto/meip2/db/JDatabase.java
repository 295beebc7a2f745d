/*
 * Lists the names of tables or views visible through a JDBC connection by calling
 * DatabaseMetaData.getTables with no catalog or schema filter and collecting the TABLE_NAME column
 * from each row.
 */
package com.alteto.meip2.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * 底层数据库操作类.
*/
public class JDatabase {

    /**
     * TABLE查询
     */
    public static final int TABLE = 1000;
    /**
     * VIEW查询
     */
    public static final int VIEW = 1001;

    /**
     * 枚举表或视图
     *
     * @param conn  数据库连接
     * @param nItem  TABLE或VIEW
     * @param tableName  表名称
     * @return 表名列表
     * @throws SQLException SQL异常
     */
    public static Vector EnumTables(final Connection conn, final int nItem, final String tableName) throws SQLException {
        if (conn == null || conn.isClosed()){
            throw new SQLException("Unavailable database connection");
        }

        Vector items = null;
        final DatabaseMetaData dmd = conn.getMetaData();
        String catalog = null; // / 不使用CATALOG
        String schemaPattern = null; // / 不使用SCHEMA
        // The name is a LIKE-style pattern for getTables. A null name is replaced by the empty
        // string.
        final String tableNamePattern = tableName == null ? "" : tableName;
        String[] types = null;
        switch (nItem) {
        case TABLE:
            types = new String[] {"TABLE"};
            break;
        case VIEW:
            types = new String[] {"VIEW"};
            break;
        default:
            // Only TABLE and VIEW are accepted. Any other code throws before metadata is queried.
            throw new SQLException("Unsupport type " + nItem);
        }
        final ResultSet rs = dmd.getTables(catalog, schemaPattern, tableNamePattern, types);
        items = new Vector();
        // Column 3 of the getTables result is TABLE_NAME, per the JDBC metadata layout.
        while (rs.next()) {
            // 第3列为表名
            items.add(rs.getString(3));
        }
        return items;

    }

}

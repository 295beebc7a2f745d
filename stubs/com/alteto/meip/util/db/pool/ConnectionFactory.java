// Stand-in for com.alteto.meip.util.db.pool.ConnectionFactory from the maker's utility library (not published):
// named pools over DriverManager. Closing a pooled connection hands it back; at most maxConnection are open,
// a caller waits up to waitTime ms for one.
package com.alteto.meip.util.db.pool;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Logger;
import javax.sql.DataSource;

public class ConnectionFactory {
    private static final Map<String, Pool> POOLS = new HashMap<String, Pool>();

    public static synchronized void bind(String name, ConnectionParam p) throws SQLException {
        try {
            if (p.driver != null && p.driver.length() > 0)
                Class.forName(p.driver);
        } catch (ClassNotFoundException e) {
            throw new SQLException("JDBC driver not found: " + p.driver, e);
        }
        Pool pool = new Pool(p);
        for (int i = 0; i < p.minConnection; i++)
            pool.idle.add(pool.open());
        Pool old = POOLS.put(name, pool);
        if (old != null)
            old.closeAll();
    }

    public static synchronized DataSource lookup(String name) {
        return POOLS.get(name);
    }

    public static synchronized void unbind(String name) {
        Pool pool = POOLS.remove(name);
        if (pool != null)
            pool.closeAll();
    }

    static class Pool implements DataSource {
        final ConnectionParam p;
        final LinkedList<Connection> idle = new LinkedList<Connection>();
        int open = 0;
        boolean closed = false;

        Pool(ConnectionParam p) {
            this.p = p;
        }

        Connection open() throws SQLException {
            Connection c = DriverManager.getConnection(p.url, p.user, p.password);
            open++;
            return c;
        }

        public synchronized Connection getConnection() throws SQLException {
            long end = System.currentTimeMillis() + Math.max(p.waitTime, 0);
            while (true) {
                if (closed)
                    throw new SQLException("Connection pool closed");
                while (!idle.isEmpty()) {
                    Connection c = idle.removeFirst();
                    if (c.isValid(5))
                        return wrap(c);
                    open--;
                    try { c.close(); } catch (SQLException e) { }
                }
                if (open < Math.max(p.maxConnection, 1))
                    return wrap(open());
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    throw new SQLException("No free connection in the pool");
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    throw new SQLException("Interrupted while waiting for a connection");
                }
            }
        }

        synchronized void giveBack(Connection c) {
            if (closed) {
                open--;
                try { c.close(); } catch (SQLException e) { }
            } else {
                try {
                    if (!c.getAutoCommit())
                        c.rollback();
                    c.setAutoCommit(true);
                    idle.add(c);
                } catch (SQLException e) {
                    open--;
                    try { c.close(); } catch (SQLException e2) { }
                }
            }
            notifyAll();
        }

        synchronized void closeAll() {
            closed = true;
            for (Connection c : idle) {
                try { c.close(); } catch (SQLException e) { }
                open--;
            }
            idle.clear();
            notifyAll();
        }

        private Connection wrap(final Connection c) {
            return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] {Connection.class},
                new java.lang.reflect.InvocationHandler() {
                    boolean done = false;

                    public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("close") && m.getParameterCount() == 0) {
                            if (!done) {
                                done = true;
                                giveBack(c);
                            }
                            return null;
                        }
                        if (m.getName().equals("isClosed") && m.getParameterCount() == 0)
                            return done || c.isClosed();
                        // After hand-back isValid throws here too, whereas java.sql.Connection
                        // returns false for a closed connection.
                        if (done)
                            throw new SQLException("Connection already handed back");
                        try {
                            return m.invoke(c, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
        }

        /**
         * Ignores the user and password and returns a connection for the configured account;
         * javax.sql.DataSource has this overload connect as the given user.
         */
        public Connection getConnection(String user, String password) throws SQLException {
            return getConnection();
        }

        public PrintWriter getLogWriter() { return null; }
        public void setLogWriter(PrintWriter out) { }
        /**
         * Stores nothing, so getLoginTimeout gives 0 whatever was set, unlike the DataSource
         * contract.
         */
        public void setLoginTimeout(int seconds) { }
        public int getLoginTimeout() { return 0; }
        public Logger getParentLogger() { return Logger.getGlobal(); }
        /**
         * Throws even for DataSource.class, which this pool implements; java.sql.Wrapper has
         * unwrap return the object itself then.
         */
        public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLException("not a wrapper"); }
        public boolean isWrapperFor(Class<?> iface) { return false; }
    }
}

/*
 * Keeps a list of idle JDBC connections and a count of every connection it has opened, and never
 * opens more than maxSize at once. Setters or initialize must run before init or getConnection,
 * because both read the driver, URL and credentials from the fields. getConnection reuses a valid
 * idle connection or opens a new one, and hands it out wrapped in a proxy whose close puts it back
 * on the idle list.
 */
package cn.org.ralrivel.db;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * JDBC connection pool over DriverManager. Configured from a properties file (initialize) or, as
 * a Spring bean, through the setters of the same names: driver, url, user, password, initialSize
 * (connections opened by initialize/init), maxSize (most connections open at once).
 * Closing a handed-out connection gives it back to the pool.
 */
public class ConnectionPool {
	static Logger logger = Logger.getLogger(ConnectionPool.class);
	private String driver, url, user, password;
	private int initialSize = 1, maxSize = 10;
	private final LinkedList<Connection> idle = new LinkedList<Connection>();
	/**
	 * Counts connections opened and not yet closed by the pool, idle or in use.
	 */
	private int open;
	private boolean driverLoaded;

	public ConnectionPool() {
	}

	public void initialize(String propertiesFile) throws IOException, ClassNotFoundException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(propertiesFile);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		driver = p.getProperty("driver");
		url = p.getProperty("url");
		user = p.getProperty("user");
		password = p.getProperty("password");
		// A missing key keeps the current value; spaces around the number are trimmed before
		// parsing.
		initialSize = Integer.parseInt(p.getProperty("initialSize", "" + initialSize).trim());
		maxSize = Integer.parseInt(p.getProperty("maxSize", "" + maxSize).trim());
		init();
	}

	/** Loads the driver and opens initialSize connections. */
	public synchronized void init() throws ClassNotFoundException {
		loadDriver();
		// Stops at the first failed connect, so a database that is down leaves fewer idle
		// connections instead of an error.
		while (open < Math.min(initialSize, maxSize)) {
			Connection c = open();
			if (c == null) break;
			idle.add(c);
		}
	}

	private void loadDriver() throws ClassNotFoundException {
		// The flag is set even when no driver is named, so Class.forName runs at most once per
		// pool.
		if (!driverLoaded && driver != null) Class.forName(driver);
		driverLoaded = true;
	}

	private Connection open() {
		try {
			Connection c = DriverManager.getConnection(url, user, password);
			open++;
			return c;
		} catch (SQLException ex) {
			logger.warn("cannot connect to " + url + ": " + ex.getMessage());
			return null;
		}
	}

	/** A connection from the pool, or null when none can be had (pool full or database down). */
	public synchronized Connection getConnection() {
		try {
			loadDriver();
		} catch (ClassNotFoundException ex) {
			logger.warn("JDBC driver not found: " + driver);
			return null;
		}
		Connection c = null;
		while (c == null && !idle.isEmpty()) {
			c = idle.removeFirst();
			try {
				// Each idle connection gets up to 2 seconds to answer; a dead one is closed and
				// uncounted so a new one can replace it.
				if (!c.isValid(2)) {
					open--;
					c.close();
					c = null;
				}
			} catch (SQLException ex) {
				c = null;
			}
		}
		if (c == null) {
			// E.g. with maxSize 10, no usable idle connection and open at 10, the call returns
			// null instead of opening an eleventh.
			if (open >= maxSize) {
				logger.warn("ConnectionPool: all " + maxSize + " connections in use");
				return null;
			}
			c = open();
			if (c == null) return null;
		}
		return wrap(c);
	}

	private Connection wrap(final Connection c) {
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class[] { Connection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						// Only the no-argument close is intercepted; other calls are forwarded,
						// and the target's own exception is rethrown rather than the reflection
						// wrapper.
						if (m.getName().equals("close") && m.getParameterCount() == 0) {
							release(c);
							return null;
						}
						try {
							return m.invoke(c, args);
						} catch (InvocationTargetException ex) {
							throw ex.getCause();
						}
					}
				});
	}

	private synchronized void release(Connection c) {
		// The contains check stops a connection from being queued twice when its proxy is closed
		// more than once.
		if (!idle.contains(c)) idle.add(c);
	}

	/** Closes the idle connections. */
	public synchronized void destroy() {
		// Only idle connections are closed here; ones still handed out stay counted in open.
		for (Connection c : idle) {
			try {
				c.close();
			} catch (SQLException ex) {
			}
			open--;
		}
		idle.clear();
	}

	public void setDriver(String driver) { this.driver = driver; }
	public void setUrl(String url) { this.url = url; }
	public void setUser(String user) { this.user = user; }
	public void setPassword(String password) { this.password = password; }
	public void setInitialSize(int initialSize) { this.initialSize = initialSize; }
	public void setMaxSize(int maxSize) { this.maxSize = maxSize; }
}

package cn.org.ralrivel.seis.db;

import cn.org.ralrivel.db.ConnectionPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The waveform (RTS) database: one connection pool per properties file (driver, url, user,
 * password), shared by every caller that names the same file until shutDownDatabase.
 */
public class WFDataModule {
	private static final Map<String, WFDataModule> modules = new HashMap<String, WFDataModule>();
	private final String propsFile;
	private final ConnectionPool pool = new ConnectionPool();

	private WFDataModule(String propsFile) {
		this.propsFile = propsFile;
	}

	/**
	 * Synchronized so that two callers naming the same file get one pool.
	 */
	public static synchronized WFDataModule getDataModule(String propsFile) throws IOException, ClassNotFoundException {
		// The key is the file name exactly as given, so two spellings of one path get two pools.
		WFDataModule m = modules.get(propsFile);
		if (m == null) {
			m = new WFDataModule(propsFile);
			// The module is cached only after initialize succeeds. If initialize throws, the next
			// call tries again.
			m.pool.initialize(propsFile);
			modules.put(propsFile, m);
		}
		return m;
	}

	public ConnectionPool getConnectionPool() {
		return pool;
	}

	public void shutDownDatabase() {
		synchronized (WFDataModule.class) {
			modules.remove(propsFile);
		}
		// destroy runs outside the lock. Holders of this module keep the destroyed pool, while a
		// later getDataModule builds a new one.
		pool.destroy();
	}
}

/*
 * Checks that ConnectionPool's getConnection returns null rather than throwing when its properties
 * point at a database it cannot reach.
 */
package cn.org.ralrivel.db;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class ConnectionPoolTest {

	@Test
	public void getConnectionGivesNullWhenTheDatabaseCannotBeReached() throws Exception {
		File f = File.createTempFile("pool", ".properties");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		// Port 1 with a 500 ms connect timeout fails fast, and initialSize=0 means initialize
		// opens no connection.
		w.write("driver=com.mysql.jdbc.Driver\nurl=jdbc:mysql://localhost:1/none?connectTimeout=500\nuser=u\npassword=p\ninitialSize=0\nmaxSize=2\n");
		w.close();
		ConnectionPool pool = new ConnectionPool();
		pool.initialize(f.getPath());
		assertNull(pool.getConnection());
		pool.destroy();
	}
}

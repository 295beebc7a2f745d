package cn.org.ralrivel.seis.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import cn.org.ralrivel.db.ConnectionPool;

/** network.xml into the RTS database and out again (needs the rts database of run/RTS.properties). */
public class Xml2MysqlTest {

	private int count(String sql) throws Exception {
		ConnectionPool pool = new ConnectionPool();
		pool.initialize("run/RTS.properties");
		Connection c = pool.getConnection();
		ResultSet rs = c.createStatement().executeQuery(sql);
		rs.next();
		int n = rs.getInt(1);
		c.close();
		pool.destroy();
		return n;
	}

	@Test
	public void addListRemove() throws Exception {
		Xml2Mysql x = new Xml2Mysql();
		x.setConfig("run/RTS.properties");
		x.setNetwork(new File("run/network.xml"));
		x.setDelete(true);
		x.convert();
		assertEquals(2, count("SELECT count(*) FROM station WHERE net='XX'"));
		// 8 single-valued rows per channel plus one per pole and zero pair
		assertEquals(8 + 4 + 8 + 4 + 8 + 2, count("SELECT count(*) FROM channel WHERE net='XX'"));
		assertEquals(-90, count("SELECT value1 FROM channel WHERE sta='STA1' AND chan='BHZ' AND data_type='vAng'"));
		x.deleteStation("XX", "%");
		assertEquals(0, count("SELECT count(*) FROM channel WHERE net='XX'"));
		x.destory();
	}
}

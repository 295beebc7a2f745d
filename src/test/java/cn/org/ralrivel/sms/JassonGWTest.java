/*
 * Sends one message through JassonGW to two mobiles and checks the sm_send table for exactly two
 * rows with that content. It then sets an API code the gateway does not know and checks that send
 * returns -9 and writes no rows.
 */
package cn.org.ralrivel.sms;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/** JassonGW through the MAS stand-in on MariaDB (src/main/resources/sql/mas.sql, user mas/mas). */
public class JassonGWTest {
	/**
	 * Counts the sm_send rows whose content equals the given text. A count query always yields
	 * exactly one row, so the result of rs.next() is not checked.
	 */
	int rows(Connection c, String content) throws Exception {
		java.sql.PreparedStatement ps = c.prepareStatement("SELECT count(*) FROM sm_send WHERE content=?");
		ps.setString(1, content);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void sendsThroughMas() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:mysql://localhost/mas?useUnicode=true&characterEncoding=UTF-8", "mas", "mas");
		// The nanoTime suffix makes the content unique to this run, so rows left by earlier runs
		// never match the count.
		String msg = "测试 " + System.nanoTime();
		JassonGW g = new JassonGW();
		g.setGateway("localhost");
		g.setPassword("mas");
		g.setApiCode("SEIS01");
		assertEquals(2, g.send(new String[] { "13800000001", "13800000002" }, msg));
		assertEquals(2, rows(c, msg));
		g.setApiCode("NOPE"); // unknown API code: init fails, sendSM is refused
		assertEquals(-9, g.send(new String[] { "13800000001" }, msg + "x"));
		assertEquals(0, rows(c, msg + "x"));
		c.close();
	}
}

package cn.org.ralrivel.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/** VpnDM adds a pair; IPDiscoverServer (both from run/, database vpndns) answers IPDiscoverClient. */
public class IPDiscoverTest {
	/**
	 * Runs "java -cp <this JVM's class path> args" from run/, so the child reads that folder's
	 * configuration, and inheritIO sends its output to the test log.
	 */
	static Process run(String... args) throws Exception {
		String[] cmd = new String[args.length + 3];
		cmd[0] = "java"; cmd[1] = "-cp"; cmd[2] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, cmd, 3, args.length);
		return new ProcessBuilder(cmd).directory(new File("run")).inheritIO().start();
	}

	static String one(Connection c, String sql, String arg) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		ps.setString(1, arg);
		ResultSet rs = ps.executeQuery();
		return rs.next() ? rs.getString(1) : null;
	}

	@Test
	public void serverAnswersAndUpdatesDns() throws Exception {
		String host = "h" + System.currentTimeMillis();
		// Waiting for exit code 0 makes sure VpnDM has finished writing before the vpn table is
		// read.
		assertEquals(0, run("cn.org.ralrivel.vpn.VpnDM", host, host + "a.example.org.", host + "b.example.org.").waitFor());
		Connection c = DriverManager.getConnection("jdbc:mysql://localhost/vpndns", "seis", "seis");
		String sn = one(c, "SELECT sn FROM vpn WHERE hostname=?", host + "a.example.org.");
		assertNotNull(sn);
		Process server = run("cn.org.ralrivel.vpn.IPDiscoverServer");
		try {
			// The test waits a fixed 1.5 s for the server to start listening instead of polling
			// for it.
			Thread.sleep(1500);
			IPDiscoverClient client = new IPDiscoverClient();
			String[] unknown = client.getAddressPair("localhost", 5050, "12345678901234567890123456789012", host + "a.example.org.");
			assertEquals("", unknown[1]); // DNS update FAIL
			String[] pair = client.getAddressPair("localhost", 5050, sn, host + "a.example.org.");
			assertEquals("127.0.0.1", pair[0]);
			assertEquals(host + "a.example.org.", pair[1]);
			// The rr record is named by the hostname without the ".example.org." suffix, here host
			// + "a".
			assertEquals("127.0.0.1", one(c, "SELECT data FROM rr WHERE name=?", host + "a"));
			assertEquals("127.0.0.1", one(c, "SELECT ip FROM vpn WHERE sn=?", sn));
			// The pair's other host on the same address: no peer of another ip, still "ddns update OK".
			String snB = one(c, "SELECT sn FROM vpn WHERE hostname=?", host + "b.example.org.");
			assertEquals(host + "b.example.org.", client.getAddressPair("localhost", 5050, snB, host + "b.example.org.")[1]);
			// Asking again for the first host after the second still returns the first host's
			// name.
			assertEquals(host + "a.example.org.", client.getAddressPair("localhost", 5050, sn, host + "a.example.org.")[1]);
		} finally {
			server.destroy();
			c.close();
		}
	}
}

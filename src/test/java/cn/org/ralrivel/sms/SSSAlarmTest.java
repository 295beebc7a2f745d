/*
 * Starts a LissServer that knows the stations SHT, MEZ and QZN, plus a MgwGateway that collects
 * the messages it is given. It then runs SSSAlarm in a child JVM from run/, so the child reads
 * that folder's configuration. While SSSAlarm runs, the test keeps feeding SHT real-time records,
 * so only MEZ and QZN fall silent. The first message to reach the gateway must name those two
 * stations and not SHT.
 */
package cn.org.ralrivel.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissOutputStream;
import cn.org.ralrivel.liss.server.LissServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;

/** SSSAlarm from run/ (SSSAlarm.xml: SHT MEZ QZN, 2 silent stations raise the alarm) with SHT's records flowing. */
public class SSSAlarmTest {
	@Test
	public void silentStationsReachTheGatewayFlowingOneNot() throws Exception {
		LissServer server = new LissServer(5000, "admin", "admin");
		// monitorSeconds is private, so reflection sets it. It must be set before start() so the
		// server runs with the shorter period.
		Field period = LissServer.class.getDeclaredField("monitorSeconds");
		period.setAccessible(true);
		period.setInt(server, 1); // a 1 s monitor period: SSSAlarm's one-minute round takes 2 s
		for (String stn : new String[] { "SHT", "MEZ", "QZN" })
			server.addStation(stn);
		server.start();
		MgwGateway gw = new MgwGateway(9998, "SEISduty", "secret", "地震局"); // the account of run/cfg/sms.xml
		new Thread(gw).start();
		LissClient feeder = new LissClient();
		feeder.setHost("localhost");
		feeder.setUser("admin");
		feeder.setPassword("admin");
		feeder.init();
		LissOutputStream os = feeder.storeRealTimeStream(new String[] { "SHT" });
		byte[] rec = Files.readAllBytes(new File("src/test/resources/seed/test.mseed").toPath());
		// In a miniSEED fixed header the station code sits at bytes 8 to 12. Writing "SHT" there
		// makes each fed record belong to the fed station.
		System.arraycopy("SHT".getBytes(), 0, rec, 8, 3);
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"cn.org.ralrivel.sms.SSSAlarm").directory(new File("run")).inheritIO().start();
		try {
			// The loop ends once the gateway holds two messages, or after 300 rounds of 100 ms,
			// which is about 30 s.
			for (int i = 0; i < 300 && gw.received.size() < 2; i++) {
				os.write(rec, 0, 512);
				Thread.sleep(100);
			}
		} finally {
			// These steps sit in finally so that a timeout or a failure still kills the child JVM
			// and closes the stream, the server and the gateway.
			p.destroy();
			os.close();
			server.close();
			gw.close();
		}
		assertEquals(2, gw.received.size());
		String msg = gw.received.get(0);
		assertTrue(msg, msg.startsWith("13800000001 ") && msg.contains("broken link station: ")
				&& msg.contains("MEZ") && msg.contains("QZN") && !msg.contains("SHT"));
	}
}

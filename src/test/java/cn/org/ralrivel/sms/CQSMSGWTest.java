/*
 * Tests SMS sending against an MgwGateway started on port 9998 in its own thread for the whole
 * class, with received messages cleared before each test. SMSClient, run as a separate process,
 * must reach both numbers of its group. CQSMSGW with a wrong password must send nothing.
 */
package cn.org.ralrivel.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** SMSClient (run/cfg/sms.xml, run/SMSClient.xml) and CQSMSGW against the MGW gateway stand-in. */
public class CQSMSGWTest {
	static MgwGateway gw;

	@BeforeClass
	public static void start() throws Exception {
		gw = new MgwGateway(9998, "SEISduty", "secret", "地震局"); // the account of run/cfg/sms.xml
		new Thread(gw).start();
	}

	@Before
	public void clear() {
		gw.received.clear();
	}

	@AfterClass
	public static void stop() throws Exception {
		gw.close();
	}

	@Test
	public void smsClientSendsToTheGroup() throws Exception {
		// The child runs in run/ with this JVM's class path, so it reads the configuration files
		// there.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"cn.org.ralrivel.sms.SMSClient", "cqsmsGW").directory(new File("run")).inheritIO().start();
		assertEquals(0, p.waitFor());
		assertEquals(2, gw.received.size());
		assertTrue(gw.received.get(0), gw.received.get(0).startsWith("13800000001 (地震局)国家备份中心自动："));
		assertTrue(gw.received.get(1).startsWith("13800000002 "));
	}

	@Test
	public void wrongPasswordSendsNothing() {
		CQSMSGW c = new CQSMSGW();
		c.setGateway("localhost");
		c.setPort(gw.getPort());
		c.setEid("SEIS");
		c.setUid("duty");
		c.setPassword("wrong");
		assertEquals(0, c.send(new String[] { "13800000001" }, "test"));
		assertEquals(0, gw.received.size());
	}
}

/*
 * Starts an NtpServer on a free port and runs NtpTest against it. NtpTest's log is captured to
 * check the reported mode, stratum, round-trip delay and clock offset.
 */
package cn.org.ralrivel.seis.sntp;

import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/** NtpServer answering NtpTest over TCP. */
public class NtpServerTest {
	@Test
	public void serverAnswersWithItsTime() throws Exception {
		// Binding port 0 and closing the socket yields a port number for the server.
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		new NtpServer(port);
		StringWriter log = new StringWriter();
		Logger.getLogger(NtpTest.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		new NtpTest("localhost", port).test();
		assertTrue(log.toString(), log.toString().contains("mode=Server stratum=1"));
		// The offset may be negative.
		assertTrue(log.toString(), log.toString().matches("(?s).*roundtrip delay \\d+ ms, clock offset -?\\d+ ms.*"));
	}
}

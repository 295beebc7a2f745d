/*
 * Runs the LISS command-line and utility jobs against one LissServer on port 5000: CLI edits,
 * LissClientReader, DelayRecord, SendUDP relaying to ReceiveMiniSeedUDP, and CmdTest results
 * reaching a result reader. Helpers store records through a real-time stream and poll the server's
 * active-session listing, so each job is already reading before data is stored. Every test shares
 * the server together with its stations, users and profiles.
 */
package cn.org.ralrivel.liss.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.client.LissOutputStream;
import cn.org.ralrivel.liss.manager.CLI;
import cn.org.ralrivel.liss.message.Result;
import cn.org.ralrivel.liss.port.geotech.Smart24Test;
import cn.org.ralrivel.liss.server.LissServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The LISS client jobs against the server stand-in, on port 5000 where the tools have it fixed. */
public class LissJobsTest {
	/**
	 * This server is shared by the whole class, so stations and settings added in one test stay
	 * for the next.
	 */
	static LissServer server;
	/**
	 * The file holds three 512-byte records, which store relies on.
	 */
	static byte[] records;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new LissServer(5000, "admin", "pw");
		server.start();
		// The file is read by a path relative to the working directory.
		records = Files.readAllBytes(new File("src/test/resources/seed/test.mseed").toPath());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	static LissClient client() throws Exception {
		// The client comes from Smart24Test's helper, and init runs before it is handed out.
		LissClient c = Smart24Test.client(5000);
		c.init();
		return c;
	}

	/** Stores n records of XX/TST (the test file's three, over and over). */
	static void store(String stn, int n) throws Exception {
		LissClient c = client();
		LissOutputStream os = c.storeRealTimeStream(new String[] { stn });
		for (int i = 0; i < n; i++)
			os.write(records, (i % 3) * 512, 512);
		os.close();
		c.quit();
	}

	/** How many sessions of the server are doing what. */
	static int count(String what) throws Exception {
		LissClient c = client();
		// split treats what as a regex, and the -1 limit keeps trailing empty pieces, so a match
		// at the end still counts. For example, "a X b X" split on "X" gives 3 pieces, which is 2
		// matches.
		int n = c.stat_active().split(what, -1).length - 1;
		c.quit();
		return n;
	}

	/** Waits until n sessions are doing what. */
	static void await(String what, int n) throws Exception {
		// Polls up to 100 × 50 ms = 5 s, with a new login on each poll. It returns after that even
		// if the count was never reached.
		for (int i = 0; i < 100 && count(what) < n; i++)
			Thread.sleep(50);
	}

	@Test
	public void cliAddsAndListsStationsAndSetsProfiles() throws Exception {
		CLI cli = new CLI();
		cli.setLissClient(client());
		cli.ui(new String[] { "-Server", "-add", "-station", "GD/SHT" });
		cli.setLissClient(client());
		cli.ui(new String[] { "-Server2Server", "p1", "-socketBuffer", "sendBufferSize=65536" });
		cli.setLissClient(client());
		cli.ui(new String[] { "-Server", "-update", "-user", "admin", "-props", "maxConn=4" });
		LissClient c = client();
		assertTrue(Arrays.asList(c.getAllStationCode()).contains("GD/SHT"));
		assertTrue(c.getUser("admin"), c.getUser("admin").contains("maxConn=4"));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		c.getXmlConfig(xml);
		// The profile set with -Server2Server appears in the XML with its socket buffer option as
		// an attribute.
		assertTrue(xml.toString(), xml.toString().contains("<profile name=\"p1\"><socketbuffer sendBufferSize=\"65536\"/>"));
		c.quit();
		try {
			new LissClient("localhost", 5000).login("admin", "wrong");
			fail("wrong password accepted");
		} catch (LissException ex) {
			// A refused login reports the 530 reply code at the start of the message.
			assertTrue(ex.getMessage().startsWith("530"));
		}
	}

	@Test
	public void readerRecordsStoredRecordsInOrder() throws Exception {
		server.addStation("XX/TST");
		File data = File.createTempFile("reader", ".mseed"), head = File.createTempFile("reader", ".txt");
		// Counts readers before starting, so the wait looks for one more than any left running by
		// earlier tests.
		int n = count("reading XX/TST");
		Thread t = new Thread(new LissClientReader("localhost", "admin", "pw", data.getPath(), 2, "XX/TST", head.getPath()));
		t.start();
		await("reading XX/TST", n + 1);
		store("XX/TST", 3);
		Thread.sleep(2100);
		store("XX/TST", 1);
		// Waits up to 5 s for the reader to finish; the assertions run either way.
		t.join(5000);
		List<String> lines = Files.readAllLines(head.toPath());
		// One header line per stored record gives four in all.
		assertEquals(4, lines.size());
		// The first six characters of each line are a number that must rise by one from line to
		// line.
		for (int i = 1; i < 4; i++)
			assertEquals(Integer.parseInt(lines.get(i - 1).substring(0, 6)) + 1, Integer.parseInt(lines.get(i).substring(0, 6)));
		// All four records are written whole, 4 × 512 = 2048 bytes.
		assertEquals(4 * 512, data.length());
	}

	@Test
	public void delayRecordReadsAllStationsForStar() throws Exception {
		server.addStation("XX/TST");
		File log = File.createTempFile("delay", ".txt");
		// Any reading session is counted, since "*" reads every station.
		int n = count("reading");
		DelayRecord dr = new DelayRecord("localhost", "admin", "pw", log.getPath(), 1, "*");
		await("reading", n + 1);
		store("XX/TST", 2);
		Thread.sleep(300);
		dr.quit();
		List<String> lines = Files.readAllLines(log.toPath());
		// One log line per stored record.
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).contains(" / XX/TST/00/BHZ\t"));
	}

	@Test
	public void sendUdpRelaysRecordsToReceiver() throws Exception {
		server.addStation("XX/TST");
		DatagramSocket probe = new DatagramSocket(0);
		int udpPort = probe.getLocalPort();
		probe.close();
		// SendUDP must read this file in its constructor, since the file is deleted right after.
		File out = File.createTempFile("udp", ".mseed"), props = new File("SendUDP.properties");
		int n = count("reading XX/TST");
		ReceiveMiniSeedUDP receiver = new ReceiveMiniSeedUDP(udpPort, out.getPath());
		receiver.start();
		SendUDP sender;
		try (FileWriter w = new FileWriter(props)) {
			w.write("SendUDP.source.host=localhost\nSendUDP.source.port=5000\nSendUDP.source.user=admin\n"
					+ "SendUDP.source.password=pw\nSendUDP.cfg=XX/TST\nSendUDP.target.host=localhost\n"
					+ "SendUDP.target.port=" + udpPort + "\n");
			// Closed before the constructor runs so the text is flushed to disk.
			w.close();
			sender = new SendUDP();
		} finally {
			props.delete();
		}
		// Waits until SendUDP's session reads XX/TST before storing, so no record is missed.
		await("reading XX/TST", n + 1);
		store("XX/TST", 3);
		Thread.sleep(500);
		sender.quit();
		receiver.socket.close();
		byte[] got = Files.readAllBytes(out.toPath());
		// Three records of 512 bytes must reach the file.
		assertEquals(3 * 512, got.length);
		// Compares the third record from byte 6 on, leaving out the six-byte miniSEED sequence
		// number field.
		assertArrayEquals(Arrays.copyOfRange(records, 1024 + 6, 1536), Arrays.copyOfRange(got, 1024 + 6, 1536));
	}

	@Test
	public void cmdTestResultsReachResultReaders() throws Exception {
		LissClient rcv = client();
		InputStream in = rcv.retrieveResult("LOC");
		// Waits until the server lists this receiving session, so the results sent next have
		// somewhere to go.
		await("receiving LOC", 1);
		CmdTest cmdTest = new CmdTest();
		cmdTest.connectServer("localhost", 5000, "admin", "pw");
		cmdTest.test_sndr("N1");
		cmdTest.quit();
		// Two results of this type must come back from the single test_sndr call.
		assertEquals(65576, Result.buildResult(in).getType());
		assertEquals(65576, Result.buildResult(in).getType());
		rcv.abortRealTimeStreamTransport();
		rcv.quit();
	}
}

/*
 * Runs MiniSeed2Server over the test resource directory for station XX/TST. It checks that three
 * data records reach the LISS server's buffer, comparing the third with the file's third record.
 */
package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.port.geotech.Smart24Test;
import cn.org.ralrivel.liss.server.LissServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class MiniSeed2ServerTest {

	/** The data records of a directory reach the server's buffer of the station it adds. */
	@Test
	public void sendsDirectoryRecords() throws Exception {
		LissServer server = new LissServer(0, "admin", "pw");
		server.start();
		LissClient client = Smart24Test.client(server.getPort());
		MiniSeed2Server m2s = new MiniSeed2Server();
		m2s.setLissClient(client);
		m2s.setEventDirectory("src/test/resources/seed");
		// The station list gives the buffer name the records are read back from.
		m2s.setStnCodes(new String[] { "XX/TST" });
		m2s.run();
		client.init();
		String[] ids = client.getBufferInfo("XX/TST").getAllSeqNumber();
		assertEquals(3, ids.length);
		byte[] rec = client.getOneMiniSeedRecord(new String[] { "XX/TST" }, new String[] { ids[2] });
		byte[] file = Files.readAllBytes(new File("src/test/resources/seed/test.mseed").toPath());
		// Bytes from offset 6 on are compared, leaving out the leading sequence-number field; the
		// third 512-byte record starts at offset 1024.
		assertArrayEquals(Arrays.copyOfRange(file, 1024 + 6, 1536), Arrays.copyOfRange(rec, 6, 512));
		client.quit();
		server.close();
	}
}

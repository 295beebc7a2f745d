/*
 * Runs Event2Server over the test resource directory against a new LISS server. It checks that the
 * directory's SEED volume arrives as DZ/TST records whose decompressed samples equal the volume's
 * first time series.
 */
package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.port.geotech.Smart24Test;
import cn.org.ralrivel.liss.server.LissServer;
import cn.org.ralrivel.seis.evtformat.EvtData;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class Event2ServerTest {

	/**
	 * The SEED volume of a directory reaches the server as Steim-2 records of the default network; the other
	 * files of the directory (not an event) are skipped.
	 */
	@Test
	public void sendsEventFile() throws Exception {
		LissServer server = new LissServer(0, "admin", "pw");
		server.start();
		LissClient client = Smart24Test.client(server.getPort());
		Event2Server e2s = new Event2Server();
		e2s.setLissClient(client);
		e2s.setEventDirectory("src/test/resources/seed");
		// An empty station map leaves the station code TST as it is, while the network comes out
		// as the default DZ.
		e2s.setStationMap(new HashMap());
		e2s.setSleepMs(1);
		e2s.run();
		client.init();
		String[] ids = client.getBufferInfo("DZ/TST").getAllSeqNumber();
		// sent holds doubles; they are truncated to int below for comparison with the records'
		// integer samples.
		double[] sent = EvtData.readEvtData("src/test/resources/seed/test.seed").getTimeSeries(0).getSampData();
		int[] got = new int[0];
		for (String id : ids) {
			GenericMiniSeedRecord g = new GenericMiniSeedRecord(64, 512);
			g.setEncodeBuffer(client.getOneMiniSeedRecord(new String[] { "DZ/TST" }, new String[] { id }));
			g.decompress();
			// Every record must carry the default network DZ.
			assertEquals("DZ", g.getNetwork());
			int n = got.length;
			got = Arrays.copyOf(got, n + g.getUData().length);
			System.arraycopy(g.getUData(), 0, got, n, g.getUData().length);
		}
		int[] expected = new int[sent.length];
		for (int i = 0; i < sent.length; i++)
			expected[i] = (int) sent[i];
		assertArrayEquals(expected, got);
		client.quit();
		server.close();
	}
}

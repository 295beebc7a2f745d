/*
 * Feeds Database2Server two ways from the same data and checks that the LISS server receives the
 * stored samples. A host is built on new databases, and a dataless and network XX are registered
 * through SeedVolumeService. The three records of test.mseed are then written both as Waveform_con
 * rows and as Waveform_event rows of one event. Database2Server runs first over the event's time
 * window and then by catalog cause with the event id. Each run gets its own chain from
 * database2Server and its own server from send, and both runs must deliver the first 1200 stored
 * samples. The host is closed in finally.
 */
package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.assertArrayEquals;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.host.AppHost;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.jopens.service.ServicesHostTest;
import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.port.MiniSeedHeaderFilter;
import cn.org.ralrivel.liss.port.geotech.Smart24Test;
import cn.org.ralrivel.liss.server.LissServer;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolume;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolumeDatabasePlugin;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.PushbackInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.naming.InitialContext;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class Database2ServerTest {

	/**
	 * A time window of Waveform_con, and an event's waveforms (catalog mode), with the stations through
	 * SeedVolumeService of the host, reach the LISS server as the samples stored, under the default network.
	 */
	@Test
	public void sendsSeedWindowAndEvent() throws Exception {
		Properties env = ServicesHostTest.hostOnNewDatabases("jopens_rts");
		String url = env.getProperty("hibernate.connection.url");
		ConfigurableApplicationContext host = AppHost.start(env);
		try {
			SeedVolumeService service = (SeedVolumeService) new InitialContext().lookup("SeedVolumeServiceBean/remote");
			Dataless dl = new Dataless();
			dl.readSeedVolumeDataless(new PushbackInputStream(new FileInputStream("src/test/resources/seed/test.dataless"), 4096));
			NetworkInfo ni = new NetworkInfo();
			ni.setId("XX");
			ni.setSelf('Y');
			// The network's uni code is the value writeDataless returns, which ties XX to this
			// dataless.
			ni.setUniCode(service.writeDataless(dl));
			service.writeNetworkInfo(ni);

			// the three records of test.mseed as Waveform_con rows and as the waveforms of an event of that minute
			EventInfo ei = new EventInfo();
			ei.setEventId("XX.20070410120000");
			ei.setDataless(dl);
			ei.setCatalogs(new ArrayList<Catalog>());
			Connection c = DriverManager.getConnection(url, "jopens", "jopens");
			String columns = " (Active_flag, Net_code, Sta_code, Loc_id, Chn_code, Encode_format, Start_time, Start_time_frac,"
					+ " End_time, End_time_frac, Nsamples, Rec_lenth, Samp_rate, Serial_number, Waveform, Word_order, ";
			PreparedStatement con = c.prepareStatement("insert into Waveform_con" + columns
					+ "Channel_id) values (0,?,?,?,?,11,?,?,?,?,?,512,?,0,?,1,?)");
			PreparedStatement evt = c.prepareStatement("insert into Waveform_event" + columns
					+ "Event_id) values (0,?,?,?,?,11,?,?,?,?,?,512,?,0,?,1,?)");
			// Parameter 12 is bound once, before the loop. The loop binds only 1 to 11, and a
			// bound JDBC value stays for every later execute. So each continuous row gets a null
			// Channel_id and each event row the event id.
			con.setNull(12, java.sql.Types.BIGINT);
			evt.setString(12, ei.getEventId());
			DataInputStream in = new DataInputStream(new FileInputStream("src/test/resources/seed/test.mseed"));
			int[] stored = new int[0];
			for (int i = 0; i < 3; i++) {
				byte[] rec = new byte[512];
				in.readFully(rec);
				GenericMiniSeedRecord g = GenericMiniSeedRecord.buildMiniSeedRecord(rec);
				g.decompress();
				long st = g.getStartTime().getTime();
				long et = st + Math.round(g.getNumSamples() * 1000 / g.getSampleRate());
				if (i == 0) {
					ei.setStartTime(new Date(st));
					ei.setEndTime(new Date(st + 60000));
					// The event is written once, when the first record has fixed its window,
					// before any of its waveform rows are inserted.
					service.writeEventInfo(ei);
				}
				// Each record goes into both tables with the same values, so the window run and
				// the event run read identical data.
				for (PreparedStatement ps : new PreparedStatement[] { con, evt }) {
					ps.setString(1, g.getNetwork());
					ps.setString(2, g.getStation().trim());
					ps.setString(3, g.getLocID().trim());
					ps.setString(4, g.getChannel().trim());
					ps.setTimestamp(5, new Timestamp(st / 1000 * 1000));
					ps.setInt(6, (int) (st % 1000) * 10);
					ps.setTimestamp(7, new Timestamp(et / 1000 * 1000));
					ps.setInt(8, (int) (et % 1000) * 10);
					ps.setInt(9, g.getNumSamples());
					ps.setDouble(10, g.getSampleRate());
					ps.setBytes(11, rec);
					ps.executeUpdate();
				}
				int n = stored.length;
				stored = Arrays.copyOf(stored, n + g.getNumSamples());
				System.arraycopy(g.getUData(), 0, stored, n, g.getNumSamples());
			}
			in.close();
			c.close();
			// Only the first 1200 stored samples are expected from each run; if fewer were stored,
			// copyOf would pad with zeros and the comparison would fail.
			int[] minute = Arrays.copyOf(stored, 1200);

			// The plugin is given this data source for reading the waveform tables.
			DriverManagerDataSource store = new DriverManagerDataSource();
			store.setDriverClassName("com.mysql.jdbc.Driver");
			store.setUrl(url);
			store.setUsername("jopens");
			store.setPassword("jopens");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Database2Server d2s = database2Server(service, store);
			d2s.setStartTime(sdf.format(ei.getStartTime()));
			d2s.setEndTime(sdf.format(ei.getEndTime()));
			assertArrayEquals(minute, send(d2s));
			// the event's waveforms through SeedVolumeService
			d2s = database2Server(service, store);
			// The second run names the event instead of a window, so its waveforms come through
			// SeedVolumeService.
			d2s.setCatalogCause(ei.getEventId());
			assertArrayEquals(minute, send(d2s));
		} finally {
			host.close();
		}
	}

	/**
	 * Builds a new plugin, SeedVolume and Database2Server for each call, so no state is carried
	 * from one run into the next.
	 */
	private static Database2Server database2Server(SeedVolumeService service, DriverManagerDataSource store) {
		SeedVolumeDatabasePlugin plugin = new SeedVolumeDatabasePlugin();
		plugin.setSeedVolumeService(service);
		plugin.setWaveformDataStore(store);
		SeedVolume seedVolume = new SeedVolume();
		seedVolume.setSeedVolumePlugin(plugin);
		Database2Server d2s = new Database2Server();
		d2s.setMiniSeedHeaderFilter(new MiniSeedHeaderFilter());
		d2s.setSeedVolume(seedVolume);
		return d2s;
	}

	/** Runs d2s against a LISS server holding DZ/TST and returns the samples it received. */
	private static int[] send(Database2Server d2s) throws Exception {
		// Port 0 lets the server take a free port, which getPort reports to the client. DZ/TST is
		// the buffer the records arrive in under the default network.
		LissServer server = new LissServer(0, "admin", "pw");
		server.addStation("DZ/TST");
		server.start();
		LissClient client = Smart24Test.client(server.getPort());
		d2s.setLissClient(client);
		// The client is initialised only after run, to read back what the run sent.
		d2s.run();
		client.init();
		int[] got = new int[0];
		// Records are fetched one by one by sequence id, decompressed, and their samples appended
		// in the order the ids are listed.
		for (String id : client.getBufferInfo("DZ/TST").getAllSeqNumber()) {
			GenericMiniSeedRecord g = new GenericMiniSeedRecord(64, 512);
			g.setEncodeBuffer(client.getOneMiniSeedRecord(new String[] { "DZ/TST" }, new String[] { id }));
			g.decompress();
			int n = got.length;
			got = Arrays.copyOf(got, n + g.getUData().length);
			System.arraycopy(g.getUData(), 0, got, n, g.getUData().length);
		}
		client.quit();
		server.close();
		return got;
	}
}

package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.assertArrayEquals;

import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.host.AppHost;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.port.MiniSeedHeaderFilter;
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
import java.util.Arrays;
import java.util.Properties;

import javax.naming.InitialContext;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class Database2ServerTest {

	/**
	 * A time window of Waveform_con (stations through SeedVolumeService of the host) reaches the LISS server as
	 * the samples of the records stored, under the default network.
	 */
	@Test
	public void sendsSeedWindow() throws Exception {
		Properties env = new Properties();
		env.load(new FileInputStream("run/host.properties"));
		String url = env.getProperty("hibernate.connection.url").replace("/jopens?", "/jopens_rts?");
		env.setProperty("hibernate.connection.url", url);
		Connection c = DriverManager.getConnection(url, "jopens", "jopens");
		c.createStatement().execute("drop database if exists jopens_rts");
		c.createStatement().execute("create database jopens_rts character set utf8");
		c.close();
		ConfigurableApplicationContext host = AppHost.start(env);
		try {
			SeedVolumeService service = (SeedVolumeService) new InitialContext().lookup("SeedVolumeServiceBean/remote");
			Dataless dl = new Dataless();
			dl.readSeedVolumeDataless(new PushbackInputStream(new FileInputStream("src/test/resources/seed/test.dataless"), 4096));
			NetworkInfo ni = new NetworkInfo();
			ni.setId("XX");
			ni.setSelf('Y');
			ni.setUniCode(service.writeDataless(dl));
			service.writeNetworkInfo(ni);

			// the three records of test.mseed as Waveform_con rows
			c = DriverManager.getConnection(url, "jopens", "jopens");
			PreparedStatement ps = c.prepareStatement("insert into jopens_rts.Waveform_con (Active_flag, Net_code, Sta_code,"
					+ " Loc_id, Chn_code, Encode_format, Start_time, Start_time_frac, End_time, End_time_frac, Nsamples,"
					+ " Rec_lenth, Samp_rate, Serial_number, Waveform, Word_order) values (0,?,?,?,?,11,?,?,?,?,?,512,?,0,?,1)");
			DataInputStream in = new DataInputStream(new FileInputStream("src/test/resources/seed/test.mseed"));
			int[] stored = new int[0];
			long t0 = 0;
			for (int i = 0; i < 3; i++) {
				byte[] rec = new byte[512];
				in.readFully(rec);
				GenericMiniSeedRecord g = GenericMiniSeedRecord.buildMiniSeedRecord(rec);
				g.decompress();
				long st = g.getStartTime().getTime();
				if (i == 0)
					t0 = st;
				ps.setString(1, g.getNetwork());
				ps.setString(2, g.getStation().trim());
				ps.setString(3, g.getLocID().trim());
				ps.setString(4, g.getChannel().trim());
				long et = st + Math.round(g.getNumSamples() * 1000 / g.getSampleRate());
				ps.setTimestamp(5, new Timestamp(st / 1000 * 1000));
				ps.setInt(6, (int) (st % 1000) * 10);
				ps.setTimestamp(7, new Timestamp(et / 1000 * 1000));
				ps.setInt(8, (int) (et % 1000) * 10);
				ps.setInt(9, g.getNumSamples());
				ps.setDouble(10, g.getSampleRate());
				ps.setBytes(11, rec);
				ps.executeUpdate();
				int n = stored.length;
				stored = Arrays.copyOf(stored, n + g.getNumSamples());
				System.arraycopy(g.getUData(), 0, stored, n, g.getNumSamples());
			}
			in.close();
			c.close();

			LissServer server = new LissServer(0, "admin", "pw");
			server.addStation("DZ/TST");
			server.start();
			LissClient client = new LissClient();
			client.setHost("localhost");
			client.setPort(server.getPort());
			client.setUser("admin");
			client.setPassword("pw");
			DriverManagerDataSource store = new DriverManagerDataSource();
			store.setDriverClassName("com.mysql.jdbc.Driver");
			store.setUrl(url);
			store.setUsername("jopens");
			store.setPassword("jopens");
			SeedVolumeDatabasePlugin plugin = new SeedVolumeDatabasePlugin();
			plugin.setSeedVolumeService(service);
			plugin.setWaveformDataStore(store);
			SeedVolume seedVolume = new SeedVolume();
			seedVolume.setSeedVolumePlugin(plugin);
			Database2Server d2s = new Database2Server();
			d2s.setLissClient(client);
			d2s.setMiniSeedHeaderFilter(new MiniSeedHeaderFilter());
			d2s.setSeedVolume(seedVolume);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			int seconds = (int) (stored.length / 20);
			d2s.setStartTime(sdf.format(t0));
			d2s.setEndTime(sdf.format(t0 + seconds * 1000L));
			d2s.run();

			client.init();
			int[] got = new int[0];
			for (String id : client.getBufferInfo("DZ/TST").getAllSeqNumber()) {
				GenericMiniSeedRecord g = new GenericMiniSeedRecord(64, 512);
				g.setEncodeBuffer(client.getOneMiniSeedRecord(new String[] { "DZ/TST" }, new String[] { id }));
				g.decompress();
				int n = got.length;
				got = Arrays.copyOf(got, n + g.getUData().length);
				System.arraycopy(g.getUData(), 0, got, n, g.getUData().length);
			}
			assertArrayEquals(Arrays.copyOf(stored, seconds * 20), got);
			client.quit();
			server.close();
		} finally {
			host.close();
		}
	}
}

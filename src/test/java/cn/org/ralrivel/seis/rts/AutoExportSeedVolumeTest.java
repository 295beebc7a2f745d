/*
 * Drives AutoExportSeedVolume end to end against a running services host. The three 512-byte
 * miniSEED records of test.mseed are written to Waveform_con. An event covering the first minute
 * of them is stored through SeedVolumeService. The export program is then run through
 * ClientsTest.run for the event's day, and the SEED file it leaves is read back. The samples
 * decoded from that file must equal, in order, the samples decoded from the records as they were
 * inserted. The host is stopped in finally whatever fails.
 */
package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.jopens.client.ClientsTest;
import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.jopens.service.ServicesHostTest;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.TimeSeries;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class AutoExportSeedVolumeTest {

	/**
	 * Run by hand for 2007-04-10, the export writes the one event of that day as run/work/seed/event/<id>.seed,
	 * holding the Waveform_con records of test.mseed (XX.TST.00.BHZ) that fall in the event's window.
	 */
	@Test
	public void exportsTheDaysEventByHand() throws Exception {
		ServicesHostTest.startHost();
		try {
			SeedVolumeService service = (SeedVolumeService) ServicesHostTest.lookup("SeedVolumeServiceBean");
			Connection c = DriverManager.getConnection("jdbc:mysql://localhost/jopens_host", "jopens", "jopens");
			// The constant columns fix the flags, the 512-byte record length and the encoding
			// fields. The eleven placeholders carry each record's identifiers, times, sample
			// count, rate and raw bytes.
			PreparedStatement ps = c.prepareStatement("insert into Waveform_con (Active_flag, Net_code, Sta_code, Loc_id,"
					+ " Chn_code, Encode_format, Start_time, Start_time_frac, End_time, End_time_frac, Nsamples, Rec_lenth,"
					+ " Samp_rate, Serial_number, Waveform, Word_order) values (0,?,?,?,?,11,?,?,?,?,?,512,?,0,?,1)");
			DataInputStream in = new DataInputStream(new FileInputStream("src/test/resources/seed/test.mseed"));
			EventInfo ei = new EventInfo();
			int[] stored = new int[0];
			for (int i = 0; i < 3; i++) {
				byte[] rec = new byte[512];
				in.readFully(rec);
				GenericMiniSeedRecord g = GenericMiniSeedRecord.buildMiniSeedRecord(rec);
				g.decompress();
				long st = g.getStartTime().getTime();
				// End time is start plus the record's duration; for example, 400 samples at 20 Hz
				// give 400*1000/20 = 20000 ms.
				long et = st + Math.round(g.getNumSamples() * 1000 / g.getSampleRate());
				// The first record sets the event window: its start, plus 60000 ms.
				if (i == 0) {
					ei.setStartTime(new Date(st));
					ei.setEndTime(new Date(st + 60000));
				}
				ps.setString(1, g.getNetwork());
				ps.setString(2, g.getStation().trim());
				ps.setString(3, g.getLocID().trim());
				ps.setString(4, g.getChannel().trim());
				// Times are split into a whole-second Timestamp and a fraction in units of 0.1 ms;
				// a start 123 ms past the second stores fraction 1230.
				ps.setTimestamp(5, new Timestamp(st / 1000 * 1000));
				ps.setInt(6, (int) (st % 1000) * 10);
				ps.setTimestamp(7, new Timestamp(et / 1000 * 1000));
				ps.setInt(8, (int) (et % 1000) * 10);
				ps.setInt(9, g.getNumSamples());
				ps.setDouble(10, g.getSampleRate());
				ps.setBytes(11, rec);
				ps.executeUpdate();
				// stored grows by each record's samples, so it ends as the three records' samples
				// in file order.
				stored = Arrays.copyOf(stored, stored.length + g.getNumSamples());
				System.arraycopy(g.getUData(), 0, stored, stored.length - g.getNumSamples(), g.getNumSamples());
			}
			in.close();
			c.close();
			ei.setEventId("XX.20070410120000");
			ei.setDataless(ServicesHostTest.dataless());
			ei.setCatalogs(new ArrayList<Catalog>());
			service.writeEventInfo(ei);

			File seed = new File("run/work/seed/event/XX.20070410120000.seed");
			// Any file from an earlier run is removed first, so the read below sees only what this
			// export wrote.
			seed.delete();
			seed.getParentFile().mkdirs();
			System.out.print(ClientsTest.run("cn.org.ralrivel.seis.rts.AutoExportSeedVolume", "2007-04-10.00:00:00"));
			TimeSeries ts = EvtData.readEvtData(seed.getPath()).getTimeSeries(0);
			assertEquals("XX.TST.00.BHZ", ts.getNetworkCode() + "." + ts.getStationCode() + "." + ts.getAuxId() + "."
					+ ts.getChannelCode());
			int[] got = new int[ts.getSamples()];
			for (int i = 0; i < got.length; i++)
				got[i] = (int) ts.getSampData()[i];
			assertArrayEquals(stored, got);
		} finally {
			ServicesHostTest.stopHost();
		}
	}
}

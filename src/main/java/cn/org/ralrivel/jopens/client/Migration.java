/*
 * Imports a SEED volume from a stream into storage through SeedVolumeService. importIt reads the
 * dataless part first and indexes its channels by network/station/location/channel. It builds one
 * EventInfo spanning the volume's start and end times, attaches each miniSEED record pulled by
 * getNextMiniSeedData as a WaveformEvent, and writes everything in one call. The record reader
 * keeps unconsumed bytes in buf, with trIdx counting them, so bytes read past one record stay
 * there for the next call. seedVolumeService must be set before importIt.
 */
package cn.org.ralrivel.jopens.client;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.WaveformEvent;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.EventInfoUtils;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;
import edu.valrotra.miniseedutils.steim.MiniseedFormatException;
import edu.valrotra.miniseedutils.steim.UnrecognizedBlocketteException;
import edu.valrotra.miniseedutils.steim.UnrecognizedFormatException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class Migration {
	static Logger logger = Logger.getLogger(Migration.class);
	public static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	private Dataless dataless = null;
	/**
	 * Staging buffer for data records; a header length above its 8192 bytes is treated as invalid,
	 * and that block is skipped.
	 */
	private byte[] buf = new byte[8192];
	/**
	 * unresolved tail index
	 * */
	private int trIdx = 0;

	private SeedVolumeService seedVolumeService;
	
	public boolean importIt(InputStream in) throws IOException {
		boolean success = false;

		// Each call replaces the Dataless held from any previous import.
		dataless = new Dataless();
		// the data records follow what the dataless reader read ahead and pushed back
		PushbackInputStream pin = new PushbackInputStream(in, 4096);
		success = dataless.readSeedVolumeDataless(pin);

		// If the dataless part cannot be read, nothing is written and false is returned.
		if(!success) {
			return success;
		}

		HashMap<String, Channel> maps = new HashMap<String, Channel>(512);
		for (Station sta : dataless.getSeedConfig().getStation()) {
			for (Channel chn : sta.getChannel()) {
				// The key must match the string form of WaveformEvent's channel locator used
				// below; a later channel with the same key replaces an earlier one.
				String cl = sta.getBlockette050().getNetworkCode() + "/"
						+ sta.getBlockette050().getStation();
				cl += "/" + chn.getBlockette052().getLocation() + "/"
						+ chn.getBlockette052().getChannel();

				maps.put(cl, chn);
			}
		}

		EventInfo eventInfo = new EventInfo();
		eventInfo.setEventId(EventInfoUtils.getEventId(dataless.getVolumeIndex().getBlockette010()
				.getStartTime(), seedVolumeService.findNetworkInfoSelf().getId(), seedVolumeService));
		eventInfo.setStartTime(dataless.getVolumeIndex().getBlockette010()
				.getStartTime());
		eventInfo.setEndTime(dataless.getVolumeIndex().getBlockette010()
				.getEndTime());
		eventInfo.setDataless(dataless);
		// writeEventInfo walks the catalogs: none for an imported volume
		eventInfo.setCatalogs(new LinkedList<Catalog>());

		// Because this is a set, waveform events that are equal under WaveformEvent's equals are
		// kept only once.
		Set<WaveformEvent> waveformSet = new HashSet<WaveformEvent>();
		eventInfo.setWaveformEvents(waveformSet);

		GenericMiniSeedRecord gmsr = null;
		while ((gmsr = getNextMiniSeedData(pin)) != null) {
			WaveformEvent wfe = new WaveformEvent(gmsr);
			// A record whose locator has no entry in the dataless map gets a null channel.
			wfe.setChannel(maps.get(wfe.getChannelLocator().toString()));
			wfe.setEventInfo(eventInfo);

			waveformSet.add(wfe);
		}
		

		long ct = System.currentTimeMillis();
		seedVolumeService.writeEventInfo(eventInfo);
		// Integer division prints whole seconds; for example, 2500 ms shows as 2.
		System.out.println("insert time: " + (System.currentTimeMillis() - ct)/1000);

		return success;
	}

	/**
	 * Returns the next decodable record, or null at end of stream or on an IO error. Records are
	 * assumed to start on 512-byte boundaries. When a header gives an impossible length or
	 * decoding fails, the first 512 buffered bytes are dropped, the rest is shifted to the front,
	 * and the search repeats.
	 */
	private GenericMiniSeedRecord getNextMiniSeedData(InputStream in) {
		int blkSize = 512;
		int recLen = blkSize;
		int realRecSize = 0;
		GenericMiniSeedRecord gmsr = null;
		while (gmsr == null) {
			try {
				// Reads until at least one 512-byte block is buffered; a read may return fewer
				// bytes, and trIdx may end above 512 but at most at 1023.
				while (trIdx < blkSize) {
					realRecSize = in.read(buf, trIdx, blkSize);
					if (realRecSize == -1) {
						logger.warn("God, reach the end of Stream");
						return null;
					}
					trIdx += realRecSize;
				}
				recLen = GenericMiniSeedRecord.getRecordLength(buf);
				if (recLen <= 0 || recLen > buf.length) {
					trIdx -= blkSize;
					System.arraycopy(buf, blkSize, buf, 0, trIdx);
					continue;
				}
				// Reads until the whole record is buffered, never past the end of buf; for
				// example, recLen 4096 with 700 bytes buffered keeps reading until trIdx is at
				// least 4096.
				while (trIdx < recLen) {
					realRecSize = in.read(buf, trIdx, Math.min(blkSize, buf.length - trIdx));
					if (realRecSize == -1) {
						logger.warn("God, reach the end of Stream");
						return null;
					}
					trIdx += realRecSize;
				}

				// on a malformed record this throws, and the block is skipped below
				gmsr = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
				if (gmsr != null) {
					// Consumes exactly recLen bytes: with trIdx 4200 and recLen 4096, the 104
					// leftover bytes move to the front and trIdx becomes 104.
					trIdx -= recLen;
					System.arraycopy(buf, recLen, buf, 0, trIdx);
				} else {
					trIdx -= blkSize;
					System.arraycopy(buf, blkSize, buf, 0, trIdx);
				}
			} catch (NegativeArraySizeException nse) {
				trIdx -= blkSize;
				System.arraycopy(buf, blkSize, buf, 0, trIdx);
				gmsr = null;
			} catch (MiniseedFormatException msfEx) {
				trIdx -= blkSize;
				System.arraycopy(buf, blkSize, buf, 0, trIdx);
				gmsr = null;
			} catch (UnrecognizedBlocketteException ubEx) {
				trIdx -= blkSize;
				System.arraycopy(buf, blkSize, buf, 0, trIdx);
				gmsr = null;
			} catch (UnrecognizedFormatException ufEx) {
				trIdx -= blkSize;
				System.arraycopy(buf, blkSize, buf, 0, trIdx);
				gmsr = null;
			} catch (IOException ioEx) {
				// An IO error ends the record stream like end of input, and the buffered bytes
				// stay in buf.
				logger.warn(ioEx.getMessage(), ioEx);
				return null;
			}
		}

		return gmsr;
	}

	/**
	 * Test entry point: builds the service from JOPENS-service-test.xml in the working directory
	 * and imports one SEED file from a fixed local path.
	 */
	public static void main(String[] args) throws Exception {
		Resource res = new FileSystemResource("JOPENS-service-test.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);
		SeedVolumeService service = (SeedVolumeService) factory
				.getBean("seedVolumeService");

		Migration importer = new Migration();
		importer.setSeedVolumeService(service);
		
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				"/home/user/tmp/seed/sample.seed"), 8192);
		
		importer.importIt(in);
		in.close();
	}

	public SeedVolumeService getSeedVolumeService() {
		return seedVolumeService;
	}

	public void setSeedVolumeService(SeedVolumeService seedVolumeService) {
		this.seedVolumeService = seedVolumeService;
	}
}

/*
 * Reads a SEED volume from a stream and stores it through the injected SeedVolumeMgrService.
 * importIt first parses the dataless header (network, stations, channels), writes it and reloads
 * the stored copy, then indexes its channels by "net/sta/loc/chan". It then pulls miniSEED records
 * one by one from getNextMiniSeedData, wraps each in a WaveformEvent attached to a single
 * EventInfo, and writes that event in one call. The fields buf and trIdx hold bytes already read
 * but not yet consumed, and they carry over from one getNextMiniSeedData call to the next. The
 * service must be set before importIt or clearStationAndEvent is called.
 */
package cn.org.ralrivel.jopens.client;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogI;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.WaveformEvent;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.service.SeedVolumeMgrService;
import cn.org.ralrivel.seis.EventInfoUtils;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;
import edu.valrotra.miniseedutils.steim.MiniseedFormatException;
import edu.valrotra.miniseedutils.steim.UnrecognizedBlocketteException;
import edu.valrotra.miniseedutils.steim.UnrecognizedFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class SeedVolumeImporter {
	static Logger logger = Logger.getLogger(SeedVolumeImporter.class);

	/**
	 * SEED卷中描述网络、台站、通道的头文件
	 */
	private Dataless dataless = null;

	/**
	 * Sixteen 512-byte blocks (8192 bytes); a record whose declared length exceeds this is skipped
	 * as unrecognised.
	 */
	private byte[] buf = new byte[512 * 16];

	/**
	 * Number of valid bytes at the start of buf; anything past this index is left over from
	 * earlier reads.
	 */
	private int trIdx = 0;

	private SeedVolumeMgrService seedVolumeMgrService;

	public void clearStationAndEvent() {
		seedVolumeMgrService.clearStationAndEvent();
	}

	/**
	 * Builds a catalog carrying only the given id, the network code and the name "imported".
	 */
	public Catalog generateDefaultCatalog(String catalogId, String eventId, String netCode) {
		Catalog c = new CatalogI();
		c.setId(catalogId);
		c.setNetCode(netCode);
		c.setCataName("imported");
		return c;
	}

	/**
	 * 从输入Stream中读出数据，存入数据库中
	 * 
	 * @param in
	 *            the InputStream
	 * @throws IOException
	 */
	public boolean importIt(InputStream in) throws IOException {
		boolean success = false;
		dataless = new Dataless();
		// The pushback wrapper lets the dataless reader look ahead and push bytes back. The record
		// loop below reads from the same wrapper, so it starts with the pushed-back bytes.
		PushbackInputStream pin = new PushbackInputStream(in, 4096);
		// A false result makes importIt return at once, before anything is written.
		success = dataless.readSeedVolumeDataless(pin);

		if (!success) {
			return success;
		}

		// The stored copy returned for the new id replaces the parsed one, so the channel map
		// below is built from the stored copy. If no self NetworkInfo exists yet, one is created
		// under id "GD" and linked to the dataless id.
		long id = seedVolumeMgrService.writeDataless(dataless);
		Dataless remoteDataless = seedVolumeMgrService.findDatalessById(id);
		if (remoteDataless != null) {
			dataless = remoteDataless;
			NetworkInfo ni = seedVolumeMgrService.findNetworkInfoSelf();
			if (ni == null) {
				ni = new NetworkInfo();
				ni.setId("GD");
				ni.setUniCode(dataless.getId());
				ni.setSelf('Y');
				seedVolumeMgrService.writeNetworkInfo(ni);
			}

		}

		// Keys look like "GD/ABCD/00/BHZ" and must match WaveformEvent's channel locator text; a
		// record with no matching key gets a null channel from maps.get.
		HashMap<String, Channel> maps = new HashMap<String, Channel>(512);
		for (Station sta : dataless.getSeedConfig().getStation()) {
			for (Channel chn : sta.getChannel()) {
				String cl = sta.getBlockette050().getNetworkCode() + "/";
				cl += sta.getBlockette050().getStation() + "/";
				cl += chn.getBlockette052().getLocation() + "/";
				cl += chn.getBlockette052().getChannel();
				maps.put(cl, chn);
			}
		}

		EventInfo eventInfo = new EventInfo();
		// The event id is derived from the volume start time and network "GD". The first catalog
		// id appends ".I.0001" to it.
		String eventId = EventInfoUtils.getEventId(dataless.getVolumeIndex().getBlockette010().getStartTime(), "GD", seedVolumeMgrService);
		eventInfo.setEventId(eventId);
		eventInfo.setStartTime(dataless.getVolumeIndex().getBlockette010().getStartTime());
		eventInfo.setEndTime(dataless.getVolumeIndex().getBlockette010().getEndTime());
		eventInfo.setDataless(dataless);

		// 注：此ID需有外界添加，如果为null，则不添加到联合事件中
		eventInfo.setUniEventId(null);

		List<Catalog> catalogs = new LinkedList<Catalog>();

		eventInfo.setCatalogs(catalogs);
		catalogs.add(generateDefaultCatalog(eventId + ".I.0001", eventId, "GD"));

		// Records go into a HashSet, so WaveformEvents that are equal by their own equals collapse
		// into one entry.
		Set<WaveformEvent> waveformSet = new HashSet<WaveformEvent>();
		eventInfo.setWaveformEvents(waveformSet);
		GenericMiniSeedRecord gmsr = null;
		// The loop ends when getNextMiniSeedData returns null, which happens at end of stream or
		// on an IOException.
		while ((gmsr = getNextMiniSeedData(pin)) != null) {
			WaveformEvent wfe = new WaveformEvent(gmsr);
			wfe.setChannel(maps.get(wfe.getChannelLocator().toString()));
			wfe.setEventInfo(eventInfo);
			waveformSet.add(wfe);
		}

		long ct = System.currentTimeMillis();
		seedVolumeMgrService.writeEventInfo(eventInfo);
		// Integer division gives whole seconds, so a 900 ms write prints 0.
		System.out.println("insert time: " + (System.currentTimeMillis() - ct) / 1000);
		return success;
	}

	/**
	 * Fills buf to at least 512 bytes, reads the record length from the header, then reads until
	 * that many bytes are present and parses them. Any length, parse or format failure drops the
	 * first 512 bytes and retries, resynchronising on the next block boundary. On success the
	 * surplus is moved to the front. For example, with 1024 bytes buffered and recLen 512, 512
	 * bytes remain and trIdx becomes 512.
	 */
	private GenericMiniSeedRecord getNextMiniSeedData(InputStream in) {
		int blkSize = 512;
		int recLen = blkSize;
		int realRecSize = 0;
		GenericMiniSeedRecord gmsr = null;
		while (gmsr == null) {
			try {
				// 读入512个字节
				while (trIdx < blkSize) {
					// Each read asks for up to 512 bytes at trIdx. trIdx is below 512 here, so the
					// end stays under 1024, well inside buf. A short read just repeats the loop.
					realRecSize = in.read(buf, trIdx, blkSize);
					// Bytes already buffered but not yet used stay in buf when the stream ends.
					if (realRecSize == -1) {
						logger.warn("God, reach the end of Stream");
						return null;
					} else
						trIdx += realRecSize;
				}
				recLen = GenericMiniSeedRecord.getRecordLength(buf);
				// For example, 4096 is accepted, while 0 or 16384 discard one block.
				if (recLen <= 0 || recLen > buf.length) {
					// 无法识别的记录长度，跳过一个块
					trIdx = trIdx - blkSize;
					System.arraycopy(buf, blkSize, buf, 0, trIdx);
					continue;
				}
				// 读入recLen个字节
				while (trIdx < recLen) {
					// Each read is capped at 512 bytes and at the space left in buf.
					realRecSize = in.read(buf, trIdx, Math.min(blkSize, buf.length - trIdx));
					if (realRecSize == -1) {
						logger.warn("God, reach the end of Stream");
						return null;
					} else
						trIdx += realRecSize;
				}
				gmsr = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
				if (gmsr != null) {
					trIdx = trIdx - recLen;
					System.arraycopy(buf, recLen, buf, 0, trIdx);
				} else {
					// 无法识别的记录，跳过一个块
					trIdx = trIdx - blkSize;
					System.arraycopy(buf, blkSize, buf, 0, trIdx);
				}
			} catch (NegativeArraySizeException nse) {
				trIdx = trIdx - blkSize;
				System.arraycopy(buf, blkSize, buf, 0, trIdx);
				gmsr = null;
				continue;
			} catch (MiniseedFormatException msfEx) {
				trIdx = trIdx - blkSize;
				System.arraycopy(buf, blkSize, buf, 0, trIdx);
				gmsr = null;

				continue;
			} catch (UnrecognizedBlocketteException ubEx) {
				trIdx = trIdx - blkSize;
				System.arraycopy(buf, blkSize, buf, 0, trIdx);
				gmsr = null;
				continue;
			} catch (UnrecognizedFormatException ufEx) {
				trIdx = trIdx - blkSize;
				System.arraycopy(buf, blkSize, buf, 0, trIdx);
				gmsr = null;
				continue;
			} catch (IOException ioEx) {
				logger.warn(ioEx.getMessage(), ioEx);
				return null;
			}
		}
		return gmsr;
	}

	/**
	 * Loads the service from SeedVolumeMgrService.xml in the working directory and only calls
	 * clearStationAndEvent; no volume is imported.
	 */
	public static void main(String[] args) throws Exception {
		Resource res = new FileSystemResource("SeedVolumeMgrService.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);
		SeedVolumeMgrService service = (SeedVolumeMgrService) factory.getBean("seedVolumeMgrService");
		long ct = System.currentTimeMillis();
		SeedVolumeImporter importer = new SeedVolumeImporter();
		importer.setSeedVolumeMgrService(service);
		importer.clearStationAndEvent();

		System.out.println("insert time: " + (System.currentTimeMillis() - ct) / 1000);
	}

	public SeedVolumeMgrService getSeedVolumeMgrService() {
		return seedVolumeMgrService;
	}

	public void setSeedVolumeMgrService(SeedVolumeMgrService seedVolumeMgrService) {
		this.seedVolumeMgrService = seedVolumeMgrService;
	}

}

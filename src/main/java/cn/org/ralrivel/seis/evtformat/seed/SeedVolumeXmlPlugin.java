/*
 * Reads a SEED volume from a file through one pushback stream. setSource opens the stream, and
 * getDataless parses the dataless header from its front. Repeated getNextMiniSeedData calls then
 * pull MiniSEED records, resynchronising in 512-byte steps past data that does not parse. Both
 * readers consume the same stream, so the header must be read before the records, and
 * cleanUpSource closes it.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.seis.ChannelLocator;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;
import edu.valrotra.miniseedutils.steim.MiniSeedRecord;
import edu.valrotra.miniseedutils.steim.MiniseedFormatException;
import edu.valrotra.miniseedutils.steim.UnrecognizedBlocketteException;
import edu.valrotra.miniseedutils.steim.UnrecognizedFormatException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.List;

import org.apache.log4j.Logger;

public class SeedVolumeXmlPlugin implements SeedVolumePlugin {
	static Logger logger = Logger.getLogger(SeedVolumeXmlPlugin.class);
	private File file;
	private InputStream in;
	/**
	 * Holds bytes read but not yet consumed; trIdx counts the valid bytes at its front.
	 */
	private byte buf[] = new byte[8192];
	private int trIdx = 0;
	private MiniSeedRecord msr = null;

	public SeedVolumeXmlPlugin() {
		int[] data = new int[65536];
		msr = new MiniSeedRecord();
		msr.setData(data);
	} 

	/**
	 * The source must be a File; a missing file is only logged and leaves the stream unset.
	 */
	public void setSource(Object source, Object extra) {
		file = (File) source;
		try {
			in = new PushbackInputStream(new BufferedInputStream(new FileInputStream(file), 8192), 4096);
		} catch (FileNotFoundException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	public void cleanUpSource() {
		try {
			in.close();
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	public boolean accept(ChannelLocator cl, double sampRate) {
		return true;
	}
	
	public Dataless getDataless(){
		boolean success = false;
		Dataless dl;
		try {
			dl = new Dataless();
			// Relies on the stream built by setSource being a PushbackInputStream.
			success = dl.readSeedVolumeDataless((PushbackInputStream) in);
			if (!success) {
				return null;
			}
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return null;
		}
		return dl;
	}

	public List<MiniSeedRecord> getNextChannel() {
		return null;
	}

	/**
	 * Keeps leftover bytes in buf between calls, so a record can straddle two reads. Returns null
	 * at end of stream or on an I/O error.
	 */
	public MiniSeedRecord getNextMiniSeedData() {
		int blkSize = 512, recLen = blkSize, realRecSize = 0;
		GenericMiniSeedRecord gmsr = null;

		while (gmsr == null) {
			try {
				// At least one 512-byte block must be buffered before the record length can be
				// read.
				while (trIdx < blkSize) {
					realRecSize = in.read(buf, trIdx, blkSize);
					if (realRecSize == -1) {
						logger.warn("God, reach the end of Stream");
						return null;
					}
					trIdx += realRecSize;
				}
				recLen = GenericMiniSeedRecord.getRecordLength(buf);
				// A length outside 1..8192 cannot fit the buffer, so the first block is discarded
				// and the rest shifted down for a rescan.
				if (recLen <= 0 || recLen > buf.length) {
					trIdx -= blkSize;
					System.arraycopy(buf, blkSize, buf, 0, trIdx);
					continue;
				}
				// A 4096-byte record with 512 bytes buffered is topped up in reads of at most 512
				// bytes.
				while (trIdx < recLen) {
					realRecSize = in.read(buf, trIdx, Math.min(blkSize, buf.length - trIdx));
					if (realRecSize == -1) {
						logger.warn("God, reach the end of Stream");
						return null;
					}
					trIdx += realRecSize;
				}
				gmsr = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
				if (gmsr != null) {
					// Bytes past the record move to the front; with 1024 buffered and a 512-byte
					// record, 512 remain for the next call.
					trIdx -= recLen;
					System.arraycopy(buf, recLen, buf, 0, trIdx);
					break;
				}
				trIdx -= blkSize;
				System.arraycopy(buf, blkSize, buf, 0, trIdx);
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
				logger.warn(ioEx.getMessage(), ioEx);
				return null;
			}
		}

		return MiniSeedRecord.build(gmsr);
	}


	public void setChannelFilter(String filter) {
	}

	public void setPreFetchSize(int preFetchSize) {
	}
}

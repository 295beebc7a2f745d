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
import java.io.PushbackInputStream;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * SEED文件本地格式的读取plugin
 */
public class SeedVolumeNativePlugin implements SeedVolumePlugin {
	
	static Logger logger = Logger.getLogger(SeedVolumeNativePlugin.class);
	
	private File file;
	
	private PushbackInputStream in;
	
	private byte[] buf = new byte[8192];
	
	private MiniSeedRecord msr = null;
	
	private int trIdx = 0;
	
	public SeedVolumeNativePlugin() {
		super();
		int[] data = new int[65536];
		this.msr = new MiniSeedRecord();
		this.msr.setData(data);
	}

	public void setSource(Object source, Object extra) {
		if(source instanceof File){
			this.file = (File)source;
			try {
				this.in = new PushbackInputStream(new BufferedInputStream(new FileInputStream(file),8192),4096);
			} catch (FileNotFoundException e) {
				logger.warn(e.getMessage(), e);
			}
		}else{
			new IllegalArgumentException("arg should be File");
		}
	}

	public void cleanUpSource() {
		try {
			if(this.in != null)this.in.close();
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	public boolean accept(ChannelLocator cl, double sampRate) {
		return true;
	}

	public Dataless getDataless() {
		boolean success = false;
		try {
			Dataless dl = new Dataless();
			success = dl.readSeedVolumeDataless(this.in);			
			if(!success) return null;
			return dl;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
		return null;
	}

	public List<MiniSeedRecord> getNextChannel() {
		return null;
	}

	/**
	 * 略去未知类型的块
	 */
	public MiniSeedRecord getNextMiniSeedData() {
		int blkSize = 512;
		int recLen = blkSize;
		int realRecSize = 0;
		GenericMiniSeedRecord gmsr = null;
		while(gmsr == null){
			try {
				while(trIdx < blkSize){
					realRecSize = in.read(buf,trIdx,blkSize);
					if(realRecSize == -1) {
						logger.warn("God, reach the end of Stream");
						return null;
					}
					trIdx += realRecSize;
				}
				recLen = GenericMiniSeedRecord.getRecordLength(buf);
				if(recLen <= 0 || recLen > buf.length){
					trIdx -= blkSize;
					System.arraycopy(buf, blkSize, buf, 0, trIdx);
					continue;
				}
				while(trIdx < recLen){
					realRecSize = in.read(buf, trIdx, Math.min(blkSize, buf.length - trIdx));
					if(realRecSize == -1) {
						logger.warn("God, reach the end of Stream");
						return null;
					}
					trIdx += realRecSize;
				}
				gmsr = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
				if(gmsr != null){
					trIdx -= recLen;
					System.arraycopy(buf,recLen, buf, 0, trIdx);
				}else{
					trIdx -= blkSize;
					System.arraycopy(buf,blkSize, buf, 0, trIdx);
				}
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

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
		try {
			this.in = new PushbackInputStream(new BufferedInputStream(new FileInputStream(file),8192),4096);
		} catch (FileNotFoundException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	public void setChannelFilter(String filter) {
		
	}

	public void setPreFetchSize(int preFetchSize) {
		
	}
	
}

/*
 * Buffers live MiniSEED records pushed by an SSS port, keeping one list per channel key capped at
 * maxSize records. getTimeWindow cuts a sample array for one channel and time span out of those
 * lists. setSource snapshots every buffered record into a flat list, and getNextMiniSeedData then
 * walks that list. init must run after setSssPort so events arrive at all. The lock object is
 * shared by the event callback and window reads so neither sees a list mid-update.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.liss.port.event.MiniSeedAction;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import cn.org.ralrivel.liss.port.sss.SSSPort;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.evtformat.TimeWindow;
import cn.org.ralrivel.signal.Numeric;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;
import edu.valrotra.miniseedutils.steim.MiniSeedRecord;
import edu.valrotra.miniseedutils.steim.MiniSeedRecordDouble;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class SeedVolumeSSSPlugin implements SeedVolumePlugin,
		MiniSeedPortEventListener, TimeWindow {
	static Logger logger = Logger.getLogger(SeedVolumeSSSPlugin.class);
	/**
	 * Keys are built as "net/sta/loc/chan" in miniSeedEvent, while getTimeWindow looks them up
	 * with ChannelLocator.toString(), so both must produce the same text for a window to be found.
	 */
	private Hashtable<String, List<MiniSeedRecord>> wfHash = new Hashtable<String, List<MiniSeedRecord>>();
	private List<MiniSeedRecord> wfList = Collections
			.synchronizedList(new LinkedList<MiniSeedRecord>());
	private Iterator<MiniSeedRecord> wfIterator;
	/**
	 * Limit counts records per channel list, not samples or seconds.
	 */
	private int maxSize = 1024;
	/**
	 * Default look-back in seconds, used by setSource when no length is passed.
	 */
	private int bufferLength = 1200;

	private SeedVolumeService seedVolumeService = null;
	private SSSPort sssPort = null;
	private Dataless dl = null;

	private Object lock = new Object();
	private MiniSeedAction miniSeedAction;


	/**
	 * Returns null when the channel has no list or no record starts or ends inside [start, end];
	 * otherwise samples are placed by time offset into a fresh double array.
	 */
	public MiniSeedRecordDouble getTimeWindow(ChannelLocator cl,
			double start, double end) {
		MiniSeedRecordDouble msr = new MiniSeedRecordDouble();
		msr.setNetwork(cl.getNetCode());
		msr.setStation(cl.getStationCode());
		msr.setLocID(cl.getLocID());
		msr.setChannel(cl.getChanCode());
		msr.setStartTime(start);
		msr.setEndTime(end);

		String key = cl.toString();
		LinkedList<MiniSeedRecord> wlist = new LinkedList<MiniSeedRecord>();
		synchronized (lock) {

			List<MiniSeedRecord> list = this.wfHash.get(key);
			if (list == null) {
				return null;
			}
			for (MiniSeedRecord m : list) {
				if (m.getStartTime() >= msr.getStartTime()
						&& m.getStartTime() <= msr.getEndTime()) {
					wlist.add(m);
					continue;
				}
				if (m.getEndTime() >= msr.getStartTime()
						&& m.getEndTime() <= msr.getEndTime()) {
					wlist.add(m);
					continue;
				}
			} 
		} 
		if (wlist.size() == 0) {
			return null;
		}

		// large chan data will be truncated
		double sr = wlist.get(0).getSampleRate();
		msr.setSampleRate(sr);
		// For example, a 20 s window at 100 Hz gives 2000 samples.
		int nsamp = (int) Math.round((end - start) * sr);
		msr.setNumSamples(nsamp);
		double[] data = new double[nsamp];
		msr.setData(data);

		// Sorting uses the records' natural ordering; where records overlap, later-sorted ones
		// overwrite earlier samples.
		Collections.sort(wlist);
		double es = wlist.get(0).getEndTime();
		int n = 0;
		int st;
		for (MiniSeedRecord m : wlist) {
			// 0.00001s continuity tolerance
			if (n++ > 0 && !(Math.abs(m.getStartTime() - es) > 1.0 / 100000)) {
				es = m.getEndTime();
			}
			// A record starting 0.5 s after start at 100 Hz lands at index 50; samples falling
			// before 0 or past nsamp are dropped.
			st = (int) Math.round((m.getStartTime() - start) * sr);
			int[] mdat = m.getData();
			for (int i = 0; i < mdat.length; i++, st++) {
				if (st >= 0 && st < nsamp) {
					data[st] = mdat[i];
				}
			}
		}

		// Slots no record reached still hold 0.0 when handed to linearFillGaps.
		Numeric.linearFillGaps(data);
		return msr;
	}

	/**
	 * Requests a 20 s window beginning 60 s before now and discards the result.
	 */
	void testGTW(ChannelLocator cl) {
		double st = System.currentTimeMillis()/1000L - 60;
		double ed = st + 20;
		
		this.getTimeWindow(cl, st, ed);
	}

	/**
	 * Records that fail to build are logged and dropped; the action callback runs inside the lock,
	 * so window reads wait until it returns.
	 */
	public void miniSeedEvent(MiniSeedPortEvent mspEvent) {
		GenericMiniSeedRecord g = mspEvent.getGenericMiniSeedRecord();
		MiniSeedRecord m = MiniSeedRecord.build(g);
		if (m == null) {
			logger.warn("MiniSeedRecord should not be null: " + g);
			return;
		}
		String cl = g.getNetwork() + "/" + g.getStation() + "/" + g.getLocID()
				+ "/" + g.getChannel();
		List<MiniSeedRecord> list = wfHash.get(cl);
		if (list == null) {
			list = Collections.synchronizedList(new LinkedList<MiniSeedRecord>());
			wfHash.put(cl, list);
		}
		synchronized (this.lock) {
			list.add(m);

			// Trimming drops the oldest records so the buffer stays bounded.
			while (list.size() > maxSize) {
				list.remove(0);
			}
			if (this.miniSeedAction != null) {
				this.miniSeedAction.action(m);
				
			}
		}
	}

	public SeedVolumeSSSPlugin() {
	}

	/**
	 * Requires setSssPort beforehand; without it only a warning is logged and nothing is ever
	 * buffered.
	 */
	public void init() throws Exception {
		if (sssPort != null) {
			sssPort.addMiniSeedPortEventListener(this);
		} else {
			logger.warn("sssPort is null!");
		}
	}

	/**
	 * The source must be a Date, and extra an Integer of seconds or null. With the default 1200,
	 * the volume spans the 20 minutes before that date. wfList is not cleared here, so
	 * cleanUpSource must run between uses or records are copied twice.
	 */
	@SuppressWarnings("unused")
	public void setSource(Object source, Object extra) {
		Date current = (Date) source;
		int length = (extra != null) ? (Integer) extra : bufferLength;
		Dataless dl = this.getDataless();
		dl.getVolumeIndex().getBlockette010().setStartTime(
				new Timestamp(current.getTime() - length * 1000L));
		dl.getVolumeIndex().getBlockette010().setEndTime(
				new Timestamp(current.getTime()));

		Enumeration<List<MiniSeedRecord>> enu = wfHash.elements();
		while (enu.hasMoreElements()) {
			wfList.addAll(enu.nextElement());
		} 
		wfIterator = wfList.iterator();
	}

	public void cleanUpSource() {
		wfList.clear();
		wfIterator = null;
	}
	
	public boolean accept(ChannelLocator cl, double sampRate) {
		return true;
	}
	
	/**
	 * Loaded once from seedVolumeService, which must be set first, then cached for later calls.
	 */
	public Dataless getDataless() {
		if (dl == null) {
			long ct = System.currentTimeMillis();
			dl = seedVolumeService.findDefaultDataless();
			logger.info("load dataless time: " + (System.currentTimeMillis() - ct));
		}
		return dl;
	}

	public List<MiniSeedRecord> getNextChannel() {
		return null;
	}

	/**
	 * Requires setSource to have run first; returns null once the snapshot is exhausted.
	 */
	public MiniSeedRecord getNextMiniSeedData() {
		if (wfIterator.hasNext()) {
			return wfIterator.next();
		}
		return null;
	}
	
	
	public void setChannelFilter(String filter) {
	}

	public void setPreFetchSize(int preFetchSize) {
	}
	
	
	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * Takes effect on the next incoming record, when trimming runs.
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public SeedVolumeService getSeedVolumeService() {
		return seedVolumeService;
	}

	public void setSeedVolumeService(SeedVolumeService seedVolumeService) {
		this.seedVolumeService = seedVolumeService;
	}

	public SSSPort getSssPort() {
		return sssPort;
	}

	public void setSssPort(SSSPort sssPort) {
		this.sssPort = sssPort;
	}

	public int getBufferLength() {
		return bufferLength;
	}

	public void setBufferLength(int bufferLength) {
		this.bufferLength = bufferLength;
	}

	public void setMiniSeedAction(MiniSeedAction miniSeedAction) {
		this.miniSeedAction = miniSeedAction;
	}

}

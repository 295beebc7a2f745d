/*
 * Prepares each MiniSEED record passed to filter before it is forwarded. When correctStartTime is
 * set, the record's start time is first rounded to a precision that depends on the sample rate.
 * The record then gets a sequence number from a counter selected by orderBy. Counters live in tbl
 * and persist for the life of the instance, so records that share a key get consecutive numbers
 * across calls. channelMapping and the two default mapping fields are only stored and returned
 * here.
 */
package cn.org.ralrivel.liss.port;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;
import edu.valrotra.timeutils.TimeStamp;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * 矫正start time
 */
public class MiniSeedHeaderFilter {
    static Logger logger = Logger.getLogger(MiniSeedHeaderFilter.class);
    public static final int ORDER_BY_NONE = 0;
    public static final int ORDER_BY_CHANNEL = 1;
    public static final int ORDER_BY_CHANNEL_BAUD = 2;
    public static final int ORDER_BY_LOC_ID = 3;
    public static final int ORDER_BY_STATION = 4;
    public static final int ORDER_BY_NETWORK = 5;
    public static final int ORDER_BY_ALL = 6;
    
	private boolean correctStartTime = false;
	/**
	 * Maps a grouping key string to its Sequence counter; the key's form depends on orderBy.
	 */
	private Hashtable tbl = new Hashtable();
	private int orderBy = ORDER_BY_NONE;
	private Hashtable channelMapping = null;
    private String defaultMappingNetwork = null;
    private String defaultMappingLocID = null;
	
	public GenericMiniSeedRecord filter(GenericMiniSeedRecord gmsr) {
		if(correctStartTime)
			correctStartTime(gmsr);
		orderBy(gmsr);
		return gmsr;
	}
	
	private void correctStartTime(GenericMiniSeedRecord gmsr) {
		// 矫正开始时间
		int wei = (int)Math.ceil(Math.log(gmsr.getSampleRate()) / Math.log(10)) + 1;
    	int ex = 9 - wei;
    	long sec = gmsr.getStartTime().getTime() / 1000;
		double fracSec = (double)gmsr.getStartTime().getNanoSecs() / 1000000000;
		// Continuing the 100 Hz case, a fraction of 0.1234567 s becomes round(123.4567) = 123,
		// times 10^6 = 123000000 ns.
		int ns = (int)(Math.round(fracSec * Math.pow(10, wei)) * Math.pow(10, ex));
		// Rounding up can reach a whole second, e.g. 0.9996 s at 3 digits gives 1000 * 10^6, so
		// carry it into sec.
		if(ns == 1000000000) {
			sec ++;
			ns = 0;
		}
		if(ns < 0 || ns > 999999999)
			logger.warn(new StringBuffer("ns=").append(ns)
				.append(" is invalid!, do not correct Start Time, ignore!").toString());
		
		// Whole seconds go back to milliseconds, and the sub-second part comes only from ns.
		TimeStamp ts = new TimeStamp(sec * 1000);
		ts.setNanos(ns);
		gmsr.setStartTime(ts);
	}
	
	private void orderBy(GenericMiniSeedRecord gmsr) {
	    // The full key is network/station/locID/channel; String.valueOf turns a null network into
	    // the text "null" instead of failing.
	    String temp = new StringBuffer(String.valueOf(gmsr.getNetwork()))
    		.append("/").append(gmsr.getStation())
    		.append("/").append(gmsr.getLocID())
    		.append("/").append(gmsr.getChannel()).toString();
	    int len = temp.length();
		String key = "";
		switch(orderBy) {
			case ORDER_BY_NONE: return;
			case ORDER_BY_CHANNEL: key = temp; break;
			// Drops the last two characters of the full key, e.g. "XX/ABC/00/BHZ" becomes
			// "XX/ABC/00/B", so channels that differ only in those characters share one counter.
			case ORDER_BY_CHANNEL_BAUD: key = temp.substring(0, len - 2); break;
			case ORDER_BY_LOC_ID: key = new StringBuffer(String.valueOf(gmsr.getNetwork()))
									.append("/").append(gmsr.getStation())
									.append("/").append(gmsr.getLocID()).toString();
									break;
			case ORDER_BY_STATION: key = new StringBuffer(String.valueOf(gmsr.getNetwork()))
									.append("/").append(gmsr.getStation()).toString();
									break;
			case ORDER_BY_NETWORK: key = gmsr.getNetwork(); break;
			default:
				// 其他取值（包括ORDER_BY_ALL）共用同一个序列
				break;
		}
		// An unseen key starts a new counter at 0, so the first record for it gets sequence 0.
		Sequence s = (Sequence)tbl.get(key);
		if(s == null) {
			s = new Sequence();
			tbl.put(key, s);
		}
		// Assigns the current value before incrementing, so numbers are handed out as 0, 1, 2 and
		// so on.
		gmsr.setSequenceNumber(s.seq);
		s.incSeq();
	}

	private static class Sequence {
		public int seq = 0;
		
	    public void incSeq() {
	    	// Wraps after six digits: 999999 goes back to 0.
	    	seq = (seq + 1) % 1000000;
	    }
	}

	public Hashtable getChannelMapping() {
    	return channelMapping;
    }

	public boolean isCorrectStartTime() {
    	return correctStartTime;
    }

	public String getDefaultMappingLocID() {
    	return defaultMappingLocID;
    }

	public String getDefaultMappingNetwork() {
    	return defaultMappingNetwork;
    }

	public int getOrderBy() {
    	return orderBy;
    }
	
	public void setChannelMapping(Hashtable channelMapping) {
    	this.channelMapping = channelMapping;
    }
	
	public void setCorrectStartTime(boolean correctStartTime) {
    	this.correctStartTime = correctStartTime;
    }
	
	public void setDefaultMappingLocID(String defaultMappingLocID) {
    	this.defaultMappingLocID = defaultMappingLocID;
    }
	
	public void setDefaultMappingNetwork(String defaultMappingNetwork) {
    	this.defaultMappingNetwork = defaultMappingNetwork;
    }
	
	public void setOrderBy(int orderBy) {
    	this.orderBy = orderBy;
    }
}

/*
 * Reads station metadata (a Dataless) and waveform records for either one event id or a time
 * window, decoding stored mini-SEED data into records for a SEED volume writer. Waveforms come
 * either from a list returned by SeedVolumeService or, through JDBC, from a result set on the
 * waveform DataSource. A source is chosen by setSource, setEventId or the start/end setters, which
 * run the query at once. getNextMiniSeedData is then called until it returns null, and
 * cleanUpSource closes everything. Each call fills and returns the same MiniSeedRecord, so a
 * caller must use a record before asking for the next.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.service.SeedCache;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.ChannelLocator;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;
import edu.valrotra.miniseedutils.steim.MiniSeedRecord;
import edu.valrotra.timeutils.TimeStamp;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * SEED文件数据库格式的读取plugin
 */
public class SeedVolumeDatabasePlugin implements SeedVolumePlugin {
	
	static Logger logger = Logger.getLogger(SeedVolumeDatabasePlugin.class);
	
	private SeedVolumeService seedVolumeService;
	
	/**
	 * When non-null, getDataless picks the Dataless by this event and overwrites its volume start
	 * and end times with the event's time span.
	 */
	private String eventId = null;
	
	private Date startTime;
	private Date endTime;
	
	/**
	 * wfs, waveformSize and count form a cursor over the service list. A waveformSize of zero with
	 * a DataSource set sends reads to the JDBC result set instead.
	 */
	private List<Waveform> wfs;
	private int waveformSize = 0;
	private int count = 0;
	/**
	 * Chooses the query in initDataStore: Waveform_con by time window when true, Waveform_event by
	 * event id when false.
	 */
	private boolean useTimeSpan = false;
	
	/**
	 * Seconds subtracted from the window start in the time-span query. The default 1200 moves a
	 * 10:00:00 start back to 09:40:00, so records that begin earlier but overlap the window are
	 * also read.
	 */
	private int preFetchSize = 1200;
	
	private DataSource waveformDataStore;
	private Connection waveformConnection;
	private Dataless dl = null;
	
	/**
	 * When true, every query goes straight to the DataSource and the service list is never loaded.
	 */
	private boolean useWaveformDataStore = false;
	
	private Statement stmt = null;
	private ResultSet rs = null;
	
	/**
	 * Produces the 14-digit text that the time-span SQL compares against Start_time.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	
	/**
	 * Decoders reused for every 512-byte and every 4096-byte record.
	 */
	private GenericMiniSeedRecord g_512 = new GenericMiniSeedRecord(64, 512);
	private GenericMiniSeedRecord g_4096 = new GenericMiniSeedRecord(64, 4096);
	private MiniSeedRecord msr = null;
	/**
	 * Appended verbatim after the WHERE condition, so a filter must begin with a space, for
	 * example " AND ...". The default single space adds nothing.
	 */
	private String channelFilter = " ";
	
	/**
	 * Optional. When null, the Dataless and SeedConfig are always fully loaded from the service.
	 */
	private SeedCache seedCache = null;
	
	public SeedVolumeDatabasePlugin() {
		super();
		this.msr = new MiniSeedRecord();
	}

	/**
	 * There are three source forms: (String, null) reads by event id, (Date, Date) reads a time
	 * window, and (String, String) reads by event id using the window stored in that event's
	 * Dataless. The second String is not read.
	 */
	public void setSource(Object source, Object extr) {
		if(source instanceof String && extr == null){
			this.eventId = (String)source;
			// Run before the waveform query so dl matches the new event id.
			this.getDataless();
			this.useTimeSpan = false;
			if(this.useWaveformDataStore){
				try {
					this.initDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
					this.waveformSize = 0;
				}
			}else{
				long now_ms = System.currentTimeMillis();
				this.wfs = this.seedVolumeService.getWaveform(this.eventId);
				this.waveformSize = wfs.size();
				logger.info("waveform size:" + this.waveformSize);
				logger.info("waveform query time: " + (System.currentTimeMillis()-now_ms));
				this.count = 0;
				// An empty service result falls back to the database table when a DataSource is
				// configured.
				if(this.waveformSize == 0 && this.waveformDataStore != null){
					try {
						this.initDataStore();
					} catch (SQLException ex) {
						logger.warn(ex.getMessage(), ex);
						this.waveformSize = 0;
					}
				}
			}
		}else if(source instanceof Date && extr instanceof Date){
			this.useTimeSpan = true;
			this.getDataless();
			this.startTime = (Date)source;
			this.eventId = null;
			// Sets startTime before setEndTime, because setEndTime only queries once both times
			// are non-null.
			this.waveformSize = 0;
			// fetches the window's waveforms as setStartTime/setEndTime do
			this.setEndTime((Date)extr);
		}else if(source instanceof String && extr instanceof String){
			this.eventId = (String)source;
			this.getDataless();
			this.useTimeSpan = true;
			// These times were just overwritten by getDataless with the event's time info, so the
			// window is the event's span.
			this.startTime = this.dl.getVolumeIndex().getBlockette010().getStartTime();
			this.endTime = this.dl.getVolumeIndex().getBlockette010().getEndTime();
			if(this.useWaveformDataStore){
				try {
					this.initDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
					this.waveformSize = 0;
				}
			}else{
				if(this.waveformSize == 0 && this.waveformDataStore != null){
					try {
						this.initDataStore();
					} catch (SQLException ex) {
						logger.warn(ex.getMessage(), ex);
						this.waveformSize = 0;
					}
				}
			}
		}else{
			new IllegalArgumentException("arg should be Long or Date");
		}
	}

	/**
	 * Also drops dl, so the next getDataless loads metadata again for the next source.
	 */
	public void cleanUpSource() {
		if(this.wfs != null){
			this.wfs.clear();
			this.wfs = null;
		}
		this.waveformSize = 0;
		this.count = 0;
		this.eventId = null;
		this.endTime = null;
		this.startTime = null;
		try {
			if(this.rs != null){
				this.rs.close();
				this.rs = null;
			}
			if(this.stmt != null){
				this.stmt.close();
				this.stmt = null;
			}
			if(this.waveformConnection != null){
				this.waveformConnection.close();
				this.waveformConnection = null;
			}
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
		this.dl = null;
	}

	public boolean accept(ChannelLocator cl, double sampRate) {
		return true;
	}

	/**
	 * 获取最新版本的台站简介
	 */
	public Dataless getDataless() {
		// Memoised: the metadata is loaded only once per source until cleanUpSource clears dl.
		if(this.dl != null) return this.dl;
		long now_ms = new Date().getTime();
		long datalessId = -1;
    	if(this.eventId == null){
    		datalessId = this.seedVolumeService.findNetworkInfoSelf().getUniCode();
    	}else{
    		datalessId = this.seedVolumeService.findDatalessIdByEventId(this.eventId);
    	}
    	logger.info("Dataless Id: " + datalessId);
    	// The first load passes false flags and is used only to read the id and save times for the
    	// cache check below.
    	this.dl = this.seedVolumeService.findDatalessById(datalessId, false, false);
    	if(this.dl == null) return null;
    	// Missing save times are stamped with the current time and written back, so the cache
    	// comparison below has timestamps to compare.
    	if(this.dl.getSaveTime() == null ||this.dl.getSeedConfig().getSaveTime() == null ){
    		this.dl.setSaveTime(new Timestamp(new Date().getTime()));
    		this.dl.getSeedConfig().setSaveTime(new Timestamp(new Date().getTime()));
    		this.seedVolumeService.writeDataless(this.dl);
    	}
    	
    	Dataless cacheDl = null;
		// The cached copy is used only if both its id and its save time equal the stored ones to
		// the millisecond. Otherwise the full Dataless is loaded with the true flag and the cache
		// is refreshed.
		if(this.seedCache != null && (cacheDl = this.seedCache.getDataless(datalessId)) != null 
				&& cacheDl.getId() == this.dl.getId() 
				&& cacheDl.getSaveTime().getTime() == this.dl.getSaveTime().getTime()){
			this.dl = cacheDl;
			logger.info("Using client side cache Dataless: " + this.dl.getId());
		}else{
			this.dl = this.seedVolumeService.findDatalessById(datalessId, true, false);
			if(this.seedCache != null) this.seedCache.updateDataless(this.dl);
		}
		long scId = this.dl.getSeedConfig().getId();
		SeedConfig cacheSC = null;
		// The same id-and-save-time check is applied to the SeedConfig, which is then attached to
		// dl whichever copy wins.
		if(this.seedCache != null && (cacheSC = this.seedCache.getSeedConfig(scId)) != null 
				&& cacheSC.getId() == this.dl.getSeedConfig().getId() 
				&& cacheSC.getSaveTime().getTime() == this.dl.getSeedConfig().getSaveTime().getTime()){
			this.dl.setSeedConfig(cacheSC);
			logger.info("Using client side cache SeedConfig: " + cacheSC.getId());
		}else{
			cacheSC = this.seedVolumeService.findSeedConfig(scId);
			this.dl.setSeedConfig(cacheSC);
			if(this.seedCache != null) this.seedCache.updateSeedConfig(cacheSC);
		}
    	
    	if(this.eventId != null){
    		//设置为地震相关
    		EventInfo ei = this.seedVolumeService.getTimeInfo(this.eventId);
    		dl.getVolumeIndex().getBlockette010().setStartTime(new Timestamp(ei.getStartTime().getTime()));
			dl.getVolumeIndex().getBlockette010().setEndTime(new Timestamp(ei.getEndTime().getTime()));
    	}
    	long n_now_ms = new Date().getTime();
		logger.info("Station Query Time :" + (n_now_ms - now_ms));
    	return this.dl;
	}
	
	public Dataless getDataless0() {
    	long id = -1;
    	if(this.eventId == null){
    		id = this.seedVolumeService.findNetworkInfoSelf().getUniCode();
    	}else{
    		id = this.seedVolumeService.findDatalessIdByEventId(this.eventId);
    	}
    	logger.info("Dataless Id: " + id);
    	if(this.dl != null && id == this.dl.getId()){
    		if(this.eventId != null){
    			//设置为地震相关
    			EventInfo ei = this.seedVolumeService.getTimeInfo(this.eventId);
    			this.dl.getVolumeIndex().getBlockette010().setStartTime(new Timestamp(ei.getStartTime().getTime()));
    			this.dl.getVolumeIndex().getBlockette010().setEndTime(new Timestamp(ei.getEndTime().getTime()));
        	}
    		return this.dl;
    	}
    	
    	long now_ms = new Date().getTime();
    	if(this.eventId != null){
    		this.dl = this.seedVolumeService.findDatalessByEventId(this.eventId);
    	}else{
    		this.dl = this.seedVolumeService.findDefaultDataless();
    	}
    	long n_now_ms = new Date().getTime();
		logger.info("Station Query Time :" + (n_now_ms - now_ms));
		return this.dl;
	}

	public List<MiniSeedRecord> getNextChannel() {
		return null;
	}
	
	/**
	 * Closes in reverse order of opening and nulls all three fields even when a close fails, so
	 * initDataStore can reopen afterwards.
	 */
	private void closeDataStore(){
		try {
			if(this.rs != null) this.rs.close();
			if(this.stmt != null) this.stmt.close();
		} catch (SQLException ex) {
			logger.warn(ex.getMessage(), ex);
		}
		try {
			if(this.waveformConnection != null) this.waveformConnection.close();
		} catch (SQLException ex) {
			logger.warn(ex.getMessage(), ex);
		}
		this.rs = null;
		this.stmt = null;
		this.waveformConnection = null;
	}
	
	private void initDataStore() throws SQLException{
		long now_ms = System.currentTimeMillis();
		// Any earlier cursor is released before a new connection is taken.
		this.closeDataStore();
		try {
			this.waveformConnection = this.waveformDataStore.getConnection();
			if(this.useTimeSpan){
				this.stmt = this.waveformConnection.createStatement();
				String start_time = sdf.format(new Date(this.startTime.getTime() - preFetchSize * 1000L));
				String end_time = sdf.format(this.endTime);
				// The ORDER BY keeps all records of one channel together and in time order.
				String sqlStr = "select * from Waveform_con where Start_time >= '" + start_time + "' AND Start_time <= '" + end_time + "'" + this.channelFilter + " order by Net_code, Sta_code, Loc_id, Chn_code, Start_time, Start_time_frac";
				this.rs = stmt.executeQuery(sqlStr);
			}else{
				// The event id is bound as a parameter. channelFilter is still concatenated into
				// the text.
				String sqlStr = "select * from Waveform_event where Event_id=?" + this.channelFilter + " order by Net_code, Sta_code, Loc_id, Chn_code, Start_time, Start_time_frac";
				PreparedStatement ps = this.waveformConnection.prepareStatement(sqlStr);
				this.stmt = ps;
				ps.setString(1, this.eventId);
				this.rs = ps.executeQuery();
			}
		} catch (SQLException ex) {
			// Releases a half-opened connection or statement before rethrowing. Callers log the
			// error and set waveformSize to 0.
			this.closeDataStore();
			throw ex;
		}
		logger.info("waveform query time: " + (System.currentTimeMillis()-now_ms));
	}
	
	/**
	 * Requires rs opened by initDataStore. Returns null once the rows run out.
	 */
	private MiniSeedRecord getNextMiniSeedDataFromDataStore() throws SQLException{
		if(!this.rs.next()) return null;
		Blob waveform = this.rs.getBlob("waveform");
		
		int len = (int)waveform.length();
		// Blob.getBytes uses 1-based positions, so this reads the whole blob.
		byte[] buf = waveform.getBytes(1, len);
		if(buf.length != 4096 && buf.length != 512)
			logger.warn("Internal Error! " +"buf.length =" + buf.length);
		
		this.msr.setNetwork(rs.getString("Net_code"));
		this.msr.setStation(rs.getString("Sta_code"));
		this.msr.setLocID(rs.getString("Loc_id"));
		this.msr.setChannel(rs.getString("Chn_code"));
		// Times are in seconds, with the fraction column in units of 1/10000 s, so 1234 adds
		// 0.1234 s.
		double st = rs.getTimestamp("Start_time").getTime() / 1000.0 + rs.getInt("Start_time_frac") / 10000.0;
		this.msr.setStartTime(st);
		double ed = rs.getTimestamp("End_time").getTime() / 1000.0 + rs.getInt("End_time_frac") / 10000.0;
		this.msr.setEndTime(ed);
		this.msr.setSampleRate(rs.getDouble("Samp_rate"));
		this.msr.setRecordLength(rs.getInt("Rec_lenth"));
		// The sample count comes from the time span, for example 10.0 s at 100 Hz gives 1000
		// samples. A fresh zeroed array receives the decoded data.
		int nsamples = (int)Math.round((this.msr.getEndTime() - this.msr.getStartTime()) * this.msr.getSampleRate());
		this.msr.setNumSamples(nsamples);
		this.msr.setData(new int[nsamples]);
		// Any length other than 4096 is decoded as 512-byte records.
		if(this.msr.getRecordLength() == 4096)
			this.decodeMiniSeed(buf, 4096, g_4096, this.msr);
		else
			this.decodeMiniSeed(buf, 512, g_512, this.msr);
		return this.msr;
	}

	/**
	 * Order of sources: the DataSource when forced, the DataSource when the service list was
	 * empty, otherwise the next element of wfs. Query errors are logged and reported as null, the
	 * same as end of data.
	 */
	public MiniSeedRecord getNextMiniSeedData() {
		if(this.useWaveformDataStore){
			MiniSeedRecord gmsr = null;
			try {
				gmsr = this.getNextMiniSeedDataFromDataStore();
			} catch (SQLException ex) {
				logger.warn(ex.getMessage(), ex);
			}
			return gmsr;
		}else{
			if(this.waveformSize == 0 && this.waveformDataStore != null){
				MiniSeedRecord gmsr = null;
				try {
					gmsr = this.getNextMiniSeedDataFromDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
				}
				return gmsr;
			}else{
				if(this.count < this.waveformSize){
					// count advances before decoding, so each list element is returned exactly
					// once.
					Waveform w = wfs.get(this.count++);
					this.msr.setNetwork(w.getChannelLocator().getNetCode());
					this.msr.setStation(w.getChannelLocator().getStationCode());
					this.msr.setLocID(w.getChannelLocator().getLocId());
					this.msr.setChannel(w.getChannelLocator().getChanCode());
					double st = w.getStartTime().getTime() / 1000.0 + w.getStartTimeFrac() / 10000.0;
					this.msr.setStartTime(st);
					double ed = w.getEndTime().getTime() / 1000.0 + w.getEndTimeFrac() / 10000.0;
					this.msr.setEndTime(ed);
					this.msr.setSampleRate(w.getSampRate());
					this.msr.setRecordLength(w.getRecLenth());
					int nsamples = (int)Math.round((this.msr.getEndTime() - this.msr.getStartTime()) * this.msr.getSampleRate());
					this.msr.setNumSamples(nsamples);
					this.msr.setData(new int[nsamples]);
					if(this.msr.getRecordLength() == 4096)
						this.decodeMiniSeed(w.getWaveform(), 4096, g_4096, this.msr);
					else
						this.decodeMiniSeed(w.getWaveform(), 512, g_512, this.msr);
					return this.msr;
				}else{
					return null;
				}
			}
		}
	}
	
	/**
	 * Splits buf into mseedSize-byte records, which requires its length to be a multiple of
	 * mseedSize. Each record that decompresses is written into msr's data at the offset given by
	 * its own start time, so gaps stay zero.
	 */
	private void decodeMiniSeed(byte[] buf, int mseedSize, GenericMiniSeedRecord g, MiniSeedRecord msr){
		byte[] mbuf = new byte[mseedSize];
		int[] udata = null;
		int index = 0;
		long startMs = Math.round(msr.getStartTime() * 1000);
		TimeStamp gts = null;
		for (int i = 0; i < buf.length; i += mseedSize) {
			System.arraycopy(buf, i, mbuf, 0, mseedSize);
			g.setEncodeBuffer(mbuf);
			boolean success = false;
			success = g.decompress();
			if (success) {
				udata = g.getUData();
				gts = g.getStartTime();
				// Rebuilds a millisecond time from the whole seconds of getTime plus the
				// nanosecond part.
				long ms = gts.getTime()/1000 * 1000 + gts.getNanos()/1000000;
				// The offset in samples is (record start - msr start) × rate / 1000, so a record
				// starting 2.5 s later at 100 Hz lands at index 250.
				index = (int)(((ms - startMs)*msr.getSampleRate())/1000);
				// Records starting before msr's start are skipped, and those past the end are only
				// logged.
				if(index >= 0){
					if(index > msr.getData().length) {
						logger.info("bad packet: " + g) ;
					}else{
						// A record running past the array end is cut at the last slot.
						if (index + udata.length > msr.getData().length) {
							for (int k = 0; k < msr.getData().length - index; k++) {
								msr.getData()[index + k] = udata[k];
							}
						} else {
							System.arraycopy(udata, 0, msr.getData(), index, udata.length);
						}
					}
				}
			}
		}
	}

	public SeedVolumeService getSeedVolumeService() {
		return seedVolumeService;
	}

	public void setSeedVolumeService(SeedVolumeService seedVolumeService) {
		this.seedVolumeService = seedVolumeService;
	}

	public Date getEndTime() {
		return endTime;
	}

	/**
	 * Both time setters query only once both times are set. Setting start and then end therefore
	 * queries once, but a source that already holds both times queries again.
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
		if(this.startTime != null && this.endTime != null){
			this.useTimeSpan = true;
			if(this.useWaveformDataStore){
				try {
					this.initDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
					this.waveformSize = 0;
				}
			}else{
				long now_ms = System.currentTimeMillis();
				this.wfs = this.seedVolumeService.getWaveform(this.startTime, this.endTime);
				this.waveformSize = wfs.size();
				logger.info("waveform size:" + this.waveformSize);
				logger.info("waveform query time: " + (System.currentTimeMillis()-now_ms));
				this.count = 0;
				if(this.waveformSize == 0 && this.waveformDataStore != null){
					try {
						this.initDataStore();
					} catch (SQLException ex) {
						logger.warn(ex.getMessage(), ex);
						this.waveformSize = 0;
					}
				}
			}
		}
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
		if(this.startTime != null && this.endTime != null){
			this.useTimeSpan = true;
			if(this.useWaveformDataStore){
				try {
					this.initDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
					this.waveformSize = 0;
				}
			}else{
				long now_ms = System.currentTimeMillis();
				this.wfs = this.seedVolumeService.getWaveform(this.startTime, this.endTime);
				this.waveformSize = wfs.size();
				logger.info("waveform size:" + this.waveformSize);
				logger.info("waveform query time: " + (System.currentTimeMillis()-now_ms));
				this.count = 0;
				if(this.waveformSize == 0 && this.waveformDataStore != null){
					try {
						this.initDataStore();
					} catch (SQLException ex) {
						logger.warn(ex.getMessage(), ex);
						this.waveformSize = 0;
					}
				}
			}
		}
	}

	public String getEventId() {
		return eventId;
	}

	/**
	 * Changes only the waveform query. Any Dataless already loaded for another event is kept.
	 */
	public void setEventId(String eventId) {
		this.eventId = eventId;
		this.useTimeSpan = false;
		if(this.useWaveformDataStore){
			try {
				this.initDataStore();
			} catch (SQLException ex) {
				logger.warn(ex.getMessage(), ex);
				this.waveformSize = 0;
			}
		}else{
			long now_ms = System.currentTimeMillis();
			this.wfs = this.seedVolumeService.getWaveform(this.eventId);
			this.waveformSize = wfs.size();
			logger.info("waveform size:" + this.waveformSize);
			logger.info("waveform query time: " + (System.currentTimeMillis()-now_ms));
			this.count = 0;
			if(this.waveformSize == 0 && this.waveformDataStore != null){
				try {
					this.initDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
					this.waveformSize = 0;
				}
			}
		}
	}

	public DataSource getWaveformDataStore() {
		return waveformDataStore;
	}

	public void setWaveformDataStore(DataSource waveformDataStore) {
		this.waveformDataStore = waveformDataStore;
	}
	
	public void setChannelFilter(String filter){
		// A null filter is ignored, keeping the previous filter.
		if (filter != null) this.channelFilter = filter;
	}
	
	public void setPreFetchSize(int preFetchSize){
		this.preFetchSize = preFetchSize;
	}
	
	public void setSeedCache(SeedCache seedCache){
		this.seedCache = seedCache;
	}
	
}

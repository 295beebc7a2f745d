/*
 * Reads and writes seismic event records, SEED volume metadata, waveform index rows and earthquake
 * catalogs through Spring's JpaTemplate. Many reads call size() on lazy collections so that nested
 * phases, magnitudes and blockette lists are loaded before the entities leave the persistence
 * context. Dataless and SeedConfig graphs pass through cascadeDataless and cascadeSeedConfig.
 * These stamp a missing save time and reuse an optional SeedCache entry when its id and save time
 * match. Several writes and deletes run inside a JpaCallback so their steps share one
 * EntityManager, deleting dependent rows before the rows they reference. writeEventInfo,
 * updateEventInfo and replaceCatalog finish by registering a catalog's sequence name through
 * updateCatalogSequence.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.CaliInfo;
import cn.org.ralrivel.jopens.entity.CaliParam;
import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogC;
import cn.org.ralrivel.jopens.entity.CatalogSequence;
import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.OffLineInfo;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.Pick;
import cn.org.ralrivel.jopens.entity.ReirInfo;
import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.Sourceparameter;
import cn.org.ralrivel.jopens.entity.StationAmplitude;
import cn.org.ralrivel.jopens.entity.StationMagnitude;
import cn.org.ralrivel.jopens.entity.UniEventId;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.WaveformEvent;
import cn.org.ralrivel.jopens.entity.seed.Abbreviation;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.entity.seed.TimeSpan;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

import org.apache.log4j.Logger;
import org.hibernate.ReplicationMode;
import org.hibernate.Session;
import org.jboss.ejb3.entity.HibernateSession;
import org.springframework.orm.jpa.JpaCallback;
import org.springframework.orm.jpa.support.JpaDaoSupport;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean built on JpaDaoSupport. All data access goes through getJpaTemplate(),
 * which only works once the base class has been given an EntityManagerFactory or a template.
 */
@Repository
public class SeedVolumeJPAService extends JpaDaoSupport implements SeedVolumeService {
	
	/**
	 * Shared by all instances. It logs cache hits, missing-save-time repairs and the timing of the
	 * long reads and writes.
	 */
	static Logger logger = Logger.getLogger(SeedVolumeJPAService.class);
	
	/**
	 * Optional cache of fully loaded Dataless and SeedConfig graphs. While it is null, the cascade
	 * methods skip both the cache check and the cache update and always load from the database.
	 */
	private SeedCache seedCache  = null;
	
	/**
	 * Copies the network record with Hibernate's native replicate. LATEST_VERSION overwrites an
	 * existing row only when the incoming version is newer. When the EntityManager is not the
	 * JBoss HibernateSession wrapper, nothing is written.
	 */
	@Override
	public void writeReplication(NetworkInfo ni) {
		EntityManager em = getJpaTemplate().getEntityManager();
		if(em instanceof HibernateSession) {
			HibernateSession hs = (HibernateSession)em;			
			Session session = hs.getHibernateSession();
			session.replicate(ni, ReplicationMode.LATEST_VERSION);
		}
	}
	
	/**
	 * Returns null for an unknown id. Otherwise it calls size() on phases and mags so both lazy
	 * collections are loaded before the caller gets the catalog.
	 */
	public Catalog findCatalog(String catalogId) {
		Catalog c = getJpaTemplate().find(Catalog.class, catalogId);
		if(c == null) {
			return null;
		}
		c.getPhases().size();
		c.getMags().size();
		return c;
	}
	
	/**
	 * The event must exist, because its catalog list is read without a null check. Each catalog's
	 * phases and mags are loaded, then the event's own catalog list is returned.
	 */
	public List<Catalog> findCatalogByEventId(String eventId) {
		EventInfo ei = getJpaTemplate().find(EventInfo.class, eventId);
		for(Catalog c : ei.getCatalogs()) {
			c.getPhases().size();
			c.getMags().size();
		}
		return ei.getCatalogs();
	}
	
	/**
	 * Loads a Dataless with its nested blockette lists, or returns the cached copy when the cache
	 * holds the same id with the same save time. A record with no save time first gets the current
	 * time and is merged, so the first cascaded read of such a record also writes to the database.
	 * Returns null when no row has the id.
	 */
	private Dataless cascadeDataless(long id) {
		Dataless dl = getJpaTemplate().find(Dataless.class, id);
		if(dl == null) {
			return dl;
		}
		
		//检验Dataless的记录是否比cache中的新
		if(dl.getSaveTime() == null) {
			dl.setSaveTime(new Timestamp(new Date().getTime()));
			// merge returns the managed instance, so dl is reassigned and the cache comparison
			// below uses that copy and its new stamp.
			dl = getJpaTemplate().merge(dl);
			logger.info("add Dataless savetime");
		}		
		Dataless cacheDl = null;
		// A cache hit needs an entry, an equal id and an equal save time in milliseconds. Example:
		// cache stamp 1000 and database stamp 1000 return the cached graph. A database stamp of
		// 2000 falls through, reloads the graph and replaces the cache entry.
		if(seedCache != null && (cacheDl=seedCache.getDataless(dl.getId())) != null && 
				cacheDl.getId() == dl.getId() &&
				cacheDl.getSaveTime().getTime() == dl.getSaveTime().getTime()) {
			logger.info("use server side cache Dataless: " + dl.getId());
			return cacheDl;
		}
		
		//强制读取volumeIndex内一层数据
		if(dl.getVolumeIndex().getBlockette011() != null) {
			// Blockettes 011 and 012 are optional, so their lists are touched only when present.
			dl.getVolumeIndex().getBlockette011().getPairs().size();
		}
		if(dl.getVolumeIndex().getBlockette012() != null) {
			dl.getVolumeIndex().getBlockette012().getSpans().size();
		}
		
		//强制读取b7x的数据
		for(TimeSpan ts : dl.getTimeSpan()) {
			// Blockette 071 may be absent on a time span. The 072 and 074 lists are loaded on
			// every span.
			if(ts.getBlockette071() != null) {
				ts.getBlockette071().getMagnitudes().size();
			}
			ts.getBlockette072().size();
			ts.getBlockette074().size();
		}
		
		//将数据更新到Cache中
		if(seedCache != null) {
			// Reached only on a cache miss, so after this the cache holds the freshly loaded graph
			// with its current save time.
			seedCache.updateDataless(dl);
		}

		return dl;
	}
	
	/**
	 * Same pattern as cascadeDataless, applied to SeedConfig. It stamps a missing save time and
	 * returns the cached graph on equal id and stamp. Otherwise it loads abbreviation blockettes
	 * 030 to 034, each station's 051 list and each channel's responses with their 058 history
	 * values, then stores the result in the cache.
	 */
	private SeedConfig cascadeSeedConfig(long id) {
		SeedConfig sc = getJpaTemplate().find(SeedConfig.class, id);
		if(sc == null) {
			return sc;
		}
		
		//检验SeedConfig的记录是否比cache中的新
		if(sc.getSaveTime() == null) {
			sc.setSaveTime(new Timestamp(new Date().getTime()));
			sc = getJpaTemplate().merge(sc);
			logger.info("add SeedConfig savetime");
		}
		SeedConfig cacheSC = null;
		if(seedCache != null && (cacheSC=seedCache.getSeedConfig(sc.getId()))!= null && 
				cacheSC.getId() == sc.getId() && 
				cacheSC.getSaveTime().getTime() == sc.getSaveTime().getTime()) {
			logger.info("use server side cache SeedConfig: " + sc.getId());
			return cacheSC;
		}
		
		//强制读取本层数据
		Abbreviation abbr = sc.getAbbreviation();
		// The abbreviation is dereferenced without a check, so a stored SeedConfig must have one.
		abbr.getBlockette030().size();
		abbr.getBlockette031().size();
		abbr.getBlockette032().size();
		abbr.getBlockette033().size();
		abbr.getBlockette034().size();
		for(Station sta : sc.getStation()) {
			sta.getBlockette051().size();
			
			for(Channel chn : sta.getChannel()) {
				// The response list is loaded first so that each response's optional blockette 058
				// can then be checked and loaded.
				chn.getResponse().size();
				for(Response rsp : chn.getResponse()) {
					if(rsp.getBlockette058() != null) {
						rsp.getBlockette058().getHistoryValues().size();
					}					
				}
			}
		}
		
		//将数据放入cache中
		if(seedCache != null) {
			seedCache.updateSeedConfig(sc);
		}
		
		return sc;
	}
	
	/**
	 * Runs in one callback so the event, its Dataless and its SeedConfig come from the same
	 * EntityManager. dlCascade swaps the event's Dataless for the fully loaded or cached one, and
	 * scCascade does the same for its SeedConfig. When the event has both start and end times,
	 * they are written into blockette 010 of the returned volume, so the header carries the event
	 * window. The event and its Dataless must exist.
	 */
	public Dataless findDatalessByEventId(
			final String eventId, 
			final boolean dlCascade, 
			final boolean scCascade) {
		
		return (Dataless)getJpaTemplate().execute(new JpaCallback() {
			public Object doInJpa(EntityManager em) throws PersistenceException {
				EventInfo ei = getJpaTemplate().find(EventInfo.class, eventId);
				if(dlCascade) {
					ei.setDataless(cascadeDataless(ei.getDataless().getId()));
				}
				if(scCascade) {
					ei.getDataless().setSeedConfig(cascadeSeedConfig(ei.getDataless().getSeedConfig().getId()));
				}
				if(ei.getStartTime() != null && ei.getEndTime() != null) {
					// New Timestamps are built from getTime() millis, so the blockette receives
					// its own objects rather than the event's Date instances.
					ei.getDataless().getVolumeIndex().getBlockette010().setStartTime(new Timestamp(ei.getStartTime().getTime()));
					ei.getDataless().getVolumeIndex().getBlockette010().setEndTime(new Timestamp(ei.getEndTime().getTime()));
				}
				return ei.getDataless();
			}
			
		}, true);
	}
	
	/**
	 * Cascades both levels, the volume blockettes and the seed configuration.
	 */
	public Dataless findDatalessByEventId(final String eventId) {
		return findDatalessByEventId(eventId, true, true);
	}
	
	/**
	 * Applies the same window copy as findDatalessByEventId but returns only the volume id. It
	 * neither loads the nested blockettes nor touches the cache.
	 */
	public long findDatalessIdByEventId(final String eventId) {
		return (Long)getJpaTemplate().execute(new JpaCallback() {

			public Object doInJpa(EntityManager em) throws PersistenceException {
				EventInfo ei = getJpaTemplate().find(EventInfo.class, eventId);
				if(ei.getStartTime() != null && ei.getEndTime() != null) {
					ei.getDataless().getVolumeIndex().getBlockette010().setStartTime(new Timestamp(ei.getStartTime().getTime()));
					ei.getDataless().getVolumeIndex().getBlockette010().setEndTime(new Timestamp(ei.getEndTime().getTime()));
				}
				return ei.getDataless().getId();
			}			
		}, true);
	}
	
	/**
	 * The default volume is the one whose id equals the self network's uniCode. Returns null when
	 * no network row is flagged self.
	 */
	public Dataless findDefaultDataless() {
		NetworkInfo ni = findNetworkInfoSelf();
		if(ni == null) {
			return null;
		}
		return findDatalessById(ni.getUniCode());
	}
	
	public Dataless findDatalessById(long id) {
		return findDatalessById(id, true, true);
	}
	
	/**
	 * With dlCascade, the found Dataless is replaced by cascadeDataless's result, which may be the
	 * cached instance rather than the one from this EntityManager. scCascade then swaps its
	 * SeedConfig the same way. An unknown id returns null and both flags are ignored.
	 */
	public Dataless findDatalessById(final long id, final boolean dlCascade, final boolean scCascade) {
		return (Dataless)getJpaTemplate().execute(new JpaCallback() {

			public Object doInJpa(EntityManager em) throws PersistenceException {
				Dataless dl = getJpaTemplate().find(Dataless.class, id);
				if(dl != null) {
					if(dlCascade) {
						dl = cascadeDataless(dl.getId());
					}
					if(scCascade) {
						dl.setSeedConfig(cascadeSeedConfig(dl.getSeedConfig().getId()));
					}
				}
				return dl;
			}
			
		}, true);
	}
	
	/**
	 * Reconciles the event's time window with its volume header. When the event has both times,
	 * they are copied into blockette 010. When either is missing, both event times are taken from
	 * blockette 010. Example: a start set with a null end takes both values from the header,
	 * overwriting the start.
	 */
	public EventInfo getTimeInfo(final String eventId) {
		return (EventInfo)getJpaTemplate().execute(new JpaCallback() {

			public Object doInJpa(EntityManager em) throws PersistenceException {
				EventInfo ei = getJpaTemplate().find(EventInfo.class, eventId);
				if(ei.getStartTime() != null && ei.getEndTime() != null) {
					ei.getDataless().getVolumeIndex().getBlockette010().setStartTime(new Timestamp(ei.getStartTime().getTime()));
					ei.getDataless().getVolumeIndex().getBlockette010().setEndTime(new Timestamp(ei.getEndTime().getTime()));
				}else {
					ei.setStartTime(ei.getDataless().getVolumeIndex().getBlockette010().getStartTime());
					ei.setEndTime(ei.getDataless().getVolumeIndex().getBlockette010().getEndTime());
				}
				return ei;
			}			
		}, true);
	}
	
	/**
	 * Matches self against 'Y' passed as a Character. When several rows match, the first one
	 * returned by the query is used. An empty result gives null.
	 */
	public NetworkInfo findNetworkInfoSelf() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("self", 'Y');
		List<NetworkInfo> niList = getJpaTemplate().findByNamedParams(
				"select e from NetworkInfo e where e.self= :self", map);
		
		if(niList.size() == 0) {
			return null;
		}
		return niList.get(0);
	}
	
	public NetworkInfo findNetworkInfo(String netCode) {
		return getJpaTemplate().find(NetworkInfo.class, netCode);
	}
	
	/**
	 * The managed copy returned by merge is dropped, so the caller's object stays detached.
	 */
	public void writeNetworkInfo(NetworkInfo ni) {
		getJpaTemplate().merge(ni);
	}

	/**
	 * Rows are ordered by network, station, location and channel, then by start time plus
	 * fractional start. Each channel's records therefore come out contiguous and in time order.
	 */
	public List<Waveform> getWaveform(String eventId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("eventId", eventId);		
		return getJpaTemplate().findByNamedParams(
				"select e from WaveformEvent e where e.eventInfo.eventId= :eventId order by e.channelLocator.netCode, e.channelLocator.stationCode," +
				" e.channelLocator.locId, e.channelLocator.chanCode, e.startTime, e.startTimeFrac", map);	
	}
	
	/**
	 * Restricts to one channel of the event. Since all four locator parts are fixed, ordering by
	 * start time alone is enough.
	 */
	public List<Waveform> getWaveform(String eventId, ChannelLocator cl) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("eventId", eventId);
		map.put("net", cl.getNetCode());
		map.put("sta", cl.getStationCode());
		map.put("locId", cl.getLocId());
		map.put("chan", cl.getChanCode());
		return getJpaTemplate().findByNamedParams("select e from WaveformEvent e where e.eventInfo.eventId= :eventId " +
				"and e.channelLocator.netCode= :net and e.channelLocator.stationCode= :sta and " +
				"e.channelLocator.locId= :locId and e.channelLocator.chanCode= :chan order by e.startTime, e.startTimeFrac" , map);	
	}
	
	/**
	 * Returns {length of the first matching record, number of matching records}, or null when none
	 * match. Example: three rows with recLenth 4096 give {4096, 3}. Only the first row's length is
	 * read. It goes through toString and parseInt, so it must print as a plain integer.
	 */
	public int[] getWaveformChunkSize(String eventId, ChannelLocator cl) {
		long now = System.currentTimeMillis();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("eventId", eventId);		
		map.put("net", cl.getNetCode());
		map.put("sta", cl.getStationCode());
		map.put("locId", cl.getLocId());
		map.put("chan", cl.getChanCode());
		List list = getJpaTemplate().findByNamedParams("select e.recLenth " +
				"from WaveformEvent e where e.eventInfo.eventId= :eventId " +
				"and e.channelLocator.netCode= :net and e.channelLocator.stationCode= :sta and " +
				"e.channelLocator.locId= :locId and e.channelLocator.chanCode= :chan ", map);
		if(list.size() == 0) {
			return null;
		}
		
		Object obj = list.get(0);
		int[] par = new int[2];
		par[0] = Integer.parseInt(obj.toString());
		par[1] = list.size();
		return par;
	}
	
	/**
	 * Same result shape as the event variant, taken over WaveformCon rows whose start time lies in
	 * the closed range from startTime to endTime. A record that begins before startTime is not
	 * counted even if it runs into the range.
	 */
	public int[] getWaveformChunkSize(Date startTime, Date endTime, ChannelLocator cl) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		map.put("net", cl.getNetCode());
		map.put("sta", cl.getStationCode());
		map.put("locId", cl.getLocId());
		map.put("chan", cl.getChanCode());
		List list = getJpaTemplate().findByNamedParams("select e.recLenth " +
				"from WaveformCon e where e.startTime >= :startTime and e.startTime <= :endTime " +
				"and e.channelLocator.netCode= :net and e.channelLocator.stationCode= :sta and " +
				"e.channelLocator.locId= :locId and e.channelLocator.chanCode= :chan ", map);
		if(list.size() == 0) {
			return null;
		}
		
		Object obj = list.get(0);		
		int[] par = new int[2];
		par[0] = Integer.parseInt(obj.toString());
		par[1] = list.size();
		return par;
	}
	
	/**
	 * Networks and stations are filtered by two independent IN lists, so any listed network pairs
	 * with any listed station. Example: nets {A, B} with stas {X} match A/X and B/X. The time
	 * filter uses start time only, inclusive at both ends.
	 */
	public List<Waveform> getWaveform(Date startTime, Date endTime, String[] nets, String[] stas) {
		Calendar c = new GregorianCalendar();
		c.setTime(startTime);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		map.put("nets", Arrays.asList(nets));
		map.put("stas", Arrays.asList(stas));
		
		StringBuffer sb = new StringBuffer();
		// The fixed WHERE text already ends in a condition, so each appended clause starts with
		// AND.
		sb.append(" AND e.channelLocator.netCode in (:nets) ");
		
		sb.append(" AND e.channelLocator.stationCode in (:stas) ");
		
		return getJpaTemplate().findByNamedParams("select e from WaveformCon e where e.startTime >= :startTime and e.startTime <= :endTime " +
				sb.substring(0) + " order by e.channelLocator.netCode, e.channelLocator.stationCode, " +
				"e.channelLocator.locId, e.channelLocator.chanCode, e.startTime, e.startTimeFrac", map);
	}
	
	/**
	 * Covers every channel in the range, ordered like the event query so each channel's records
	 * are grouped and in time order.
	 */
	public List<Waveform> getWaveform(Date startTime, Date endTime) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		return getJpaTemplate().findByNamedParams("select e from WaveformCon e where e.startTime >= :startTime and e.startTime <= :endTime " +
				"order by e.channelLocator.netCode, e.channelLocator.stationCode, e.channelLocator.locId, e.channelLocator.chanCode, " +
				"e.startTime, e.startTimeFrac", map);
	}
	
	public List<Waveform> getWaveform(Date startTime, Date endTime, ChannelLocator cl) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		map.put("net", cl.getNetCode());
		map.put("sta", cl.getStationCode());
		map.put("locId", cl.getLocId());
		map.put("chan", cl.getChanCode());
		return getJpaTemplate().findByNamedParams("select e from WaveformCon e where e.startTime >= :startTime and e.startTime <= :endTime " +
				"and e.channelLocator.netCode= :net and e.channelLocator.stationCode= :sta and " +
				"e.channelLocator.locId= :locId and e.channelLocator.chanCode= :chan order by e.startTime, e.startTimeFrac", map);
	}

	/**
	 * Returns null for an unknown id. Otherwise it loads the catalog list and each catalog's
	 * phases and mags.
	 */
	public EventInfo findEventInfo(String eventId) {
		EventInfo info = getJpaTemplate().find(EventInfo.class, eventId);
		if(info != null) {
			info.getCatalogs().size();
			for(Catalog c : info.getCatalogs()) {
				c.getPhases().size();
				c.getMags().size();
			}
			return info;
		}else {
			return info;
		}
	}

	/**
	 * Upserts an event's time window. A new event gets the default volume, which is null when no
	 * self network exists. An existing event only has its two times replaced. Both paths merge, so
	 * the call works with a detached or new instance.
	 */
	public void updateRtsEventInfo(String eventId, Date startTime, Date endTime) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("eventId", eventId);
		List<EventInfo> list = getJpaTemplate().findByNamedParams(
				"select e from EventInfo e where e.eventId= :eventId", map);
		
		boolean exist = list.size() == 0 ? false : true;
		
		if(!exist) {
			EventInfo info = new EventInfo();
			info.setEventId(eventId);
			info.setStartTime(startTime);
			info.setEndTime(endTime);
			Dataless dl = findDefaultDataless();
			info.setDataless(dl);
			getJpaTemplate().merge(info);
		}else {
			EventInfo info = list.get(0);
			info.setStartTime(startTime);
			info.setEndTime(endTime);
			getJpaTemplate().merge(info);
		}
	}
	
	/**
	 * Removes every event whose start time is earlier than now minus timeoutHours. Each one goes
	 * through deleteEventInfo so its dependents go first. Example: timeoutHours 24 sets deadTime
	 * to 86,400,000 ms before now.
	 */
	@SuppressWarnings("deprecation")
	public void deleteRtsEventInfo(int timeoutHours) {
		Date deadTime = new Date (new Date().getTime() - timeoutHours*3600*1000L);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("deadTime", deadTime);
		
		List<EventInfo> list = getJpaTemplate().findByNamedParams(
				"select e from EventInfo e where e.startTime <:deadTime", map);
		
		for(EventInfo info : list) {
			deleteEventInfo(info.getEventId(), true);
		}
	}

	/**
	 * Deletes an event and what hangs off it within one EntityManager, in dependency order. The
	 * order is: the UniEventId link, the waveform rows, each catalog's dependents and the catalog,
	 * the event itself, and finally its Dataless. An unknown id does nothing.
	 */
	public void deleteEventInfo(final String eventId, final boolean bRts) {		
		getJpaTemplate().execute(new JpaCallback() {

			public Object doInJpa(EntityManager em) throws PersistenceException {
				EventInfo info = em.find(EventInfo.class, eventId);
				if(info == null) {
					return null;
				}
				
				UniEventId uid = info.getUniEventId();
				if(uid != null) {
					// The event is taken out of the shared UniEventId first. The UniEventId itself
					// is deleted once no event refers to it.
					uid.getEventInfos().remove(info);
					em.merge(uid);
					if(uid.getEventInfos().size() == 0) {
						em.remove(uid);
					}	
				}
				
	
				// A bulk JPQL delete goes straight to the database without loading the waveform
				// rows into the persistence context.
				em.createQuery("delete from WaveformEvent w where w.eventInfo.eventId= :eventId")
				  .setParameter("eventId", info.getEventId()).executeUpdate();
				
				// Iterator.remove keeps the event's catalog list in step with the removals.
				// deleteCatalogForeignKey clears each catalog's dependent rows before the catalog
				// is removed.
				Iterator<Catalog> it = info.getCatalogs().iterator();
				while(it.hasNext()) {
					Catalog c = it.next();
					deleteCatalogForeignKey(em, c.getId());
					it.remove();
					em.remove(c);
				}
				
				
				em.remove(info);
				// Without a self network the method ends here, leaving the event's Dataless in
				// place.
				NetworkInfo ni = findNetworkInfoSelf();
				if(ni == null) {
					return null;
				}				
				Dataless ddl = em.find(Dataless.class, ni.getUniCode());
				Dataless dl = info.getDataless();
				// The event's Dataless is removed only when it differs from the default volume.
				// updateRtsEventInfo gives new events the default volume, so that volume can be
				// shared.
				if (dl != null && ddl != null && dl.getId() != ddl.getId()) {
					em.remove(dl);
				}
				
				return null;
			}			
		}, true);
		
	}

	/**
	 * Merges the event, then registers the sequence name of its first CatalogC. Catalogs are read
	 * from the passed-in object, not from the merged copy.
	 */
	public void updateEventInfo(final EventInfo info) {		
		getJpaTemplate().execute(new JpaCallback() {			
			public Object doInJpa(EntityManager em) throws PersistenceException {
				getJpaTemplate().merge(info);
				
				Catalog cata = null;
		        for(Catalog c1: info.getCatalogs()){
		        	if (c1 instanceof CatalogC) {
						cata = c1;
						break;
		        	}
		        }
		        
		        // cata stays null when no catalog is a CatalogC, and updateCatalogSequence then
		        // does nothing.
		        updateCatalogSequence(em, cata);
				return null;
			}			
		}, true);		
	}

	/**
	 * Full read of an event without a callback. Its volume and seed config are cascaded, possibly
	 * from the cache, and its waveform rows are loaded. Timings are logged in whole seconds by
	 * integer division, so a 900 ms step logs 0. The event, its Dataless and its SeedConfig must
	 * exist.
	 */
	public EventInfo readEventInfo(final String eventId) {		
		long ct = System.currentTimeMillis();
		EventInfo ei = getJpaTemplate().find(EventInfo.class, eventId);		
		logger.info("ei time(sec): " + (System.currentTimeMillis() - ct)/1000);		
		ct = System.currentTimeMillis();
		ei.setDataless(cascadeDataless(ei.getDataless().getId()));
		ei.getDataless().setSeedConfig(cascadeSeedConfig(ei.getDataless().getSeedConfig().getId()));		
		logger.info("ei time(sec): " + (System.currentTimeMillis() - ct)/1000);
		ct = System.currentTimeMillis();
		ei.getWaveformEvents().size();
		
		logger.info("waveform time(sec): " + (System.currentTimeMillis() - ct)/1000);
		return ei;
	}

	/**
	 * The Dataless is removed before its SeedConfig. An unknown id does nothing.
	 */
	public void deleteDataless(long id) {
		Dataless dl = getJpaTemplate().find(Dataless.class, id);
		if (dl != null) {
			getJpaTemplate().remove(dl);
			getJpaTemplate().remove(dl.getSeedConfig());
		}
	}

	/**
	 * The id is read from the merged copy, since that is where a newly generated id appears.
	 */
	public long writeDataless(Dataless dataless) {
		return getJpaTemplate().merge(dataless).getId();
	}

	/**
	 * Stores a whole event within one EntityManager. If the default volume exists, the event's
	 * volume is pointed at its SeedConfig. The waveform set is taken off the event before the
	 * merge, so the event is written without it. Each waveform is then persisted on its own, with
	 * a flush and clear every 50 to keep the context small. Nothing is written when no self
	 * network exists.
	 */
	public void writeEventInfo(final EventInfo eventInfo) {			
		getJpaTemplate().execute(new JpaCallback() {
			
			public Object doInJpa(EntityManager em) throws PersistenceException {
				long now_ms = System.currentTimeMillis();
				
				NetworkInfo ni = findNetworkInfoSelf();
				if(ni == null) {
					logger.warn("Could default NetworkInfo");
					return null;
				}
				
				Dataless dl = em.find(Dataless.class, ni.getUniCode());
				SeedConfig sc = null;
				// An event without a Dataless is stored as it is. One with a Dataless keeps its
				// own SeedConfig only when the default volume is missing.
				if(eventInfo.getDataless() != null) {
					if (dl != null) {
						sc = dl.getSeedConfig();
						eventInfo.getDataless().setSeedConfig(sc);
					} else {
						sc = eventInfo.getDataless().getSeedConfig();
					}	
				}			
				logger.info("Prepare time: " + (System.currentTimeMillis() - now_ms));
				
				
				now_ms = System.currentTimeMillis();				
				// The set is not put back afterwards, so the caller's eventInfo is left holding
				// null waveforms.
				Set<WaveformEvent> wfeSet = eventInfo.getWaveformEvents();
				eventInfo.setWaveformEvents(null);
				em.merge(eventInfo);
				logger.info("persist infoInfo time: " + (System.currentTimeMillis() - now_ms));
				
				now_ms = System.currentTimeMillis();					
				int c = 0;
				for(WaveformEvent wfe : wfeSet) {
					em.persist(wfe);
					++c;
					// Example: 120 waveforms are flushed and cleared after the 50th and 100th. The
					// last 20 reach the database through the flush after the loop.
					if (c%50 == 0) {
						em.flush();
						em.clear();
					}
				}
				logger.info("persist waveform time: " + (System.currentTimeMillis() - now_ms));	
				
				em.flush();
				
				Catalog cata = null;
		        // eventInfo is the caller's object, not the merged copy, so updateCatalogSequence
		        // looks the catalog up again by id inside this context.
		        for(Catalog c1: eventInfo.getCatalogs()){
		        	if (c1 instanceof CatalogC) {
						cata = c1;
						break;
		        	}
		        }
		        
		        updateCatalogSequence(em, cata);		        
				return null;
			}			
		}, true);
	}
	
	/**
	 * Template-based write path. It uses SeedConfig id 1 as the event volume's configuration when
	 * that row exists and persists the event without its waveforms. It then persists the
	 * waveforms, flushing every 1000, and finally puts the set back and merges the event so the
	 * association is written.
	 */
	public void writeEventInfo0(EventInfo eventInfo) {
		
		long now_ms = System.currentTimeMillis();
		
		SeedConfig sc = getJpaTemplate().find(SeedConfig.class, (long)1);
		if(sc != null) {
			eventInfo.getDataless().setSeedConfig(sc);
		}else {
			sc = eventInfo.getDataless().getSeedConfig();
		}
		
		// Keys channels as network/station/location/channel, joined with slashes from blockettes
		// 050 and 052.
		HashMap<String, Channel> maps = new HashMap<String, Channel>(512);
		String cl;
		for(Station sta : sc.getStation()) {			
			for(Channel chn : sta.getChannel()) {
				cl = sta.getBlockette050().getNetworkCode() + "/" + sta.getBlockette050().getStation();
				cl += "/" + chn.getBlockette052().getLocation() + "/" + chn.getBlockette052().getChannel();
				maps.put(cl, chn);
			}
		}
		
		logger.info("Prepare time: " + (System.currentTimeMillis() - now_ms));
		
		
		now_ms = System.currentTimeMillis();
		Set<WaveformEvent> wfeSet = eventInfo.getWaveformEvents();
		eventInfo.setWaveformEvents(null);
		getJpaTemplate().persist(eventInfo);		
		logger.info("persist infoInfo time: " + (System.currentTimeMillis() - now_ms));
		
		now_ms = System.currentTimeMillis();	
		int c = 0;
		for(WaveformEvent wfe : wfeSet) {
			getJpaTemplate().persist(wfe);
			++c;
			// Flushes without clearing, so every persisted waveform stays managed until the method
			// ends.
			if (c%1000 == 0) {
				getJpaTemplate().flush();
			}
		}
		logger.info("persist waveform time: " + (System.currentTimeMillis() - now_ms));	
		
		now_ms = System.currentTimeMillis();	
		eventInfo.setWaveformEvents(wfeSet);
		getJpaTemplate().merge(eventInfo);
		getJpaTemplate().flush();
		logger.info("merge eventinfo and waveform time: " + (System.currentTimeMillis() - now_ms));
	}

	public ReirInfo writeReirInfo(ReirInfo info) {		
		return getJpaTemplate().merge(info);
	}

	/**
	 * Returns null for an unknown id. The catalog's phases and mags are loaded only when a catalog
	 * is linked.
	 */
	public ReirInfo readReirInfo(long id) {
		ReirInfo info =  getJpaTemplate().find(ReirInfo.class,id);
		if(info != null && info.getCatalog() != null) {
			info.getCatalog().getPhases().size();
			info.getCatalog().getMags().size();			
		}
		return info;
	}

	public List<ReirInfo> findReirInfo() {
		// Ordered by receive time, newest first.
		return getJpaTemplate().find("select e from ReirInfo e ORDER BY e.recvTime DESC");
	}

	public MagType findMagTypeById(String id) {
		return getJpaTemplate().find(MagType.class, id);
	}

	public void addMagType(MagType magType) {
		getJpaTemplate().persist(magType);
	}

	public void removeMagType(String id) {
		getJpaTemplate().remove(findMagTypeById(id));
	}

	public void updateMagType(MagType magType) {
		getJpaTemplate().merge(magType);
	}
	
	/**
	 * Limits the query to one row, so only the event with the latest start time is loaded. Returns
	 * null when no events exist.
	 */
	public String findNewestEventId() {
		List<EventInfo> list = getJpaTemplate().executeFind(new JpaCallback() {
			public Object doInJpa(EntityManager em) throws PersistenceException {
				return em.createQuery("select e from EventInfo e order by e.startTime desc")
				  .setMaxResults(1).getResultList();
			}
		});
		
		if(list.size() == 0) {
			return null;
		}
		
		EventInfo info = list.get(0);
		return info.getEventId();
	}

	/**
	 * Searches CatalogR records not yet attached to any event within a box around the event's
	 * first catalog. The box spans origin time ± maxOriginDiff seconds, lat and lon ± maxLocDiff,
	 * and magnitude ± maxMagDiff, with all bounds exclusive. The local event's own catalogs are
	 * appended after the matches. The event must have at least one catalog.
	 */
	@SuppressWarnings("unchecked")
	public List<Catalog> findCatalogR(EventInfo localInfo, float maxOriginDiff, float maxLocDiff,
			float maxMagDiff) {
		Date otime = localInfo.getCatalogs().get(0).getOriginTime();
		// The cast truncates before scaling. Example: maxOriginDiff 2.7 gives (int)2.7 = 2, so the
		// window is 2000 ms on either side.
		Date minTime = new Date(otime.getTime() - (int)maxOriginDiff*1000L);
		Date maxTime = new Date(otime.getTime() + (int)maxOriginDiff*1000L);
		float lat = localInfo.getCatalogs().get(0).getLat();
		float minLat = lat - maxLocDiff;
		float maxLat = lat + maxLocDiff;
		float lon = localInfo.getCatalogs().get(0).getLon();
		float minLon = lon - maxLocDiff;
		float maxLon = lon + maxLocDiff;
		float m = localInfo.getCatalogs().get(0).getM();
		float minM = m - maxMagDiff;
		float maxM = m + maxMagDiff;
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("minTime", minTime);
		map.put("maxTime", maxTime);
		map.put("minLat", minLat);
		map.put("maxLat", maxLat);
		map.put("minLon", minLon);
		map.put("maxLon", maxLon);
		map.put("minM", minM);
		map.put("maxM", maxM);
		List<Catalog> r = getJpaTemplate().findByNamedParams(
				"select e from CatalogR e where e.originTime > :minTime and e.originTime < :maxTime and " +
				"e.lat > :minLat and e.lat < :maxLat and e.lon > :minLon and e.lon < :maxLon and " +
				"e.m > :minM and e.m < :maxM and e.eventInfo=null " +
				"order by e.netCode, e.originTime", map);
		
		r.addAll(localInfo.getCatalogs());
		
		return r;
	}

	/**
	 * Runs the same exclusive box search around a given catalog over every Catalog, loading phases
	 * and mags of each hit. When every tolerance is positive and the reference catalog is stored,
	 * it lies inside its own box and is returned too.
	 */
	public List<Catalog> findCatalog(Catalog c, float maxOriginDiff,
			float maxLocDiff, float maxMagDiff, boolean cascade) {
		Date otime = c.getOriginTime();
		Date minTime = new Date(otime.getTime() - (int)maxOriginDiff*1000L);
		Date maxTime = new Date(otime.getTime() + (int)maxOriginDiff*1000L);
		float lat = c.getLat();
		float minLat = lat - maxLocDiff;
		float maxLat = lat + maxLocDiff;
		float lon = c.getLon();
		float minLon = lon - maxLocDiff;
		float maxLon = lon + maxLocDiff;
		float m = c.getM();
		float minM = m - maxMagDiff;
		float maxM = m + maxMagDiff;
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("minTime", minTime);
		map.put("maxTime", maxTime);
		map.put("minLat", minLat);
		map.put("maxLat", maxLat);
		map.put("minLon", minLon);
		map.put("maxLon", maxLon);
		map.put("minM", minM);
		map.put("maxM", maxM);
		List<Catalog> cataList = getJpaTemplate().findByNamedParams(
				"select e from Catalog e where e.originTime > :minTime and e.originTime < :maxTime and " +
				"e.lat > :minLat and e.lat < :maxLat and e.lon > :minLon and e.lon < :maxLon and " +
				"e.m > :minM and e.m < :maxM order by e.netCode, e.originTime", map);
		
		for(Catalog cat : cataList) {
			cat.getPhases().size();
			cat.getMags().size();
		}
		
		return cataList;
	}
	
	/**
	 * Uses the same box around the event's first catalog. Results are ordered by the national
	 * event id of each catalog's event, then by network and origin time. Nested collections are
	 * not loaded here.
	 */
	public List<Catalog> findCatalog(EventInfo localInfo, float maxOriginDiff, float maxLocDiff,
			float maxMagDiff) {
		Date otime = localInfo.getCatalogs().get(0).getOriginTime();
		Date minTime = new Date(otime.getTime() - (int)maxOriginDiff*1000L);
		Date maxTime = new Date(otime.getTime() + (int)maxOriginDiff*1000L);
		float lat = localInfo.getCatalogs().get(0).getLat();
		float minLat = lat - maxLocDiff;
		float maxLat = lat + maxLocDiff;
		float lon = localInfo.getCatalogs().get(0).getLon();
		float minLon = lon - maxLocDiff;
		float maxLon = lon + maxLocDiff;
		float m = localInfo.getCatalogs().get(0).getM();
		float minM = m - maxMagDiff;
		float maxM = m + maxMagDiff;
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("minTime", minTime);
		map.put("maxTime", maxTime);
		map.put("minLat", minLat);
		map.put("maxLat", maxLat);
		map.put("minLon", minLon);
		map.put("maxLon", maxLon);
		map.put("minM", minM);
		map.put("maxM", maxM);
		return getJpaTemplate().findByNamedParams(
				"select e from Catalog e where e.originTime > :minTime and e.originTime < :maxTime and " +
				"e.lat > :minLat and e.lat < :maxLat and e.lon > :minLon and e.lon < :maxLon and " +
				"e.m > :minM and e.m < :maxM order by e.eventInfo.uniEventId.nationEventId, e.netCode, e.originTime", map);
	}

	/**
	 * Flushing right away sends the insert to the database before returning, so constraint errors
	 * surface in this call.
	 */
	public void writeUniEventId(UniEventId uniEvent) {
		getJpaTemplate().persist(uniEvent);
		getJpaTemplate().flush();
	}

	/**
	 * Attaches an event to an existing UniEventId, replacing any member event from the same
	 * network. Nothing happens when the id is unknown or the event has no catalogs. The network
	 * code of the event's first catalog is compared with every catalog of each member. On a match,
	 * that member is removed from the set, unlinked, deleted and flushed.
	 */
	public void updateUniEventId(String uniEventId, EventInfo eventInfo) {
		
		UniEventId uniEvent = getJpaTemplate().find(UniEventId.class, uniEventId);
		if (uniEvent == null) {
			return;
		}
		
		if (eventInfo.getCatalogs().isEmpty()) {
			return;
		}
		
		Catalog myCata = eventInfo.getCatalogs().get(0);
		
		Iterator<EventInfo> it = uniEvent.getEventInfos().iterator();
		while(it.hasNext()) {
			EventInfo ei = it.next();
			for(Catalog c : ei.getCatalogs()) {
				//如果网络编码相同，则删除旧事件
				if(c.getNetCode().equals(myCata.getNetCode())) {
					it.remove();
					ei.setUniEventId(null);
					getJpaTemplate().remove(ei);
					getJpaTemplate().flush();
					// break leaves the catalog loop once the member is removed, so it is not
					// removed a second time.
					break;
				}
			}
		}
		
		uniEvent.getEventInfos().add(eventInfo);
		eventInfo.setUniEventId(uniEvent);
		// Merges the UniEventId with the new event added, and the flush writes the link
		// immediately.
		getJpaTemplate().merge(uniEvent);
		getJpaTemplate().flush();
	}

	/**
	 * Returns null for an unknown id. With scCascade, the fully loaded or cached graph replaces
	 * the plain entity.
	 */
	public SeedConfig findSeedConfig(long id, boolean scCascade) {
		SeedConfig sc = getJpaTemplate().find(SeedConfig.class, id);
		if(sc == null) {
			return null;
		}
		
		if(scCascade) {
			sc = cascadeSeedConfig(sc.getId());
		}
		return sc;
	}

	public SeedConfig findSeedConfig(final long id) {
		return findSeedConfig(id, true);
	}
	
	public void deleteUniEventId(String eventId) {
		UniEventId ue = getJpaTemplate().find(UniEventId.class, eventId);
		if(ue != null) {
			getJpaTemplate().remove(ue);
		}
	}

	/**
	 * Null ids return at once. The catalog's dependent rows are deleted first, then the catalog is
	 * unlinked from the event on both sides and removed.
	 */
	public void deleteCatalog(final String eventInfoId, final String catalogId) {
		if(eventInfoId == null || catalogId == null) {
			return;
		}
		getJpaTemplate().execute(new JpaCallback() {

			public Object doInJpa(EntityManager em) throws PersistenceException {
				EventInfo ei = em.find(EventInfo.class, eventInfoId);
				Catalog c = em.find(Catalog.class, catalogId);
				if(ei == null || c == null) {
					logger.info(ei);
					logger.info(c);
					return null;
				}
				logger.info(catalogId);
				deleteCatalogForeignKey(em, catalogId);
				ei.getCatalogs().remove(c);
				c.setEventInfo(null);
				em.remove(c);
				return null;
			}

			
		}, true);
	}
	
	/**
	 * Bulk-deletes the rows in five dependent tables that reference the catalog, so the catalog
	 * row can then be removed. These deletes bypass the persistence context, so already-loaded
	 * instances of those entities are not updated.
	 */
	private void deleteCatalogForeignKey(EntityManager em, String catalogId) {
		if (catalogId == null) {
			return;
		}
		em.createQuery("delete from Sourceparameter e where e.catalog.id= :catalogId")
		  .setParameter("catalogId", catalogId).executeUpdate();
		em.createQuery("delete from ReirInfo e where e.catalog.id= :catalogId")
		  .setParameter("catalogId", catalogId).executeUpdate();
		em.createQuery("delete from Momenttensor e where e.catalog.id= :catalogId")
		  .setParameter("catalogId", catalogId).executeUpdate();
		em.createQuery("delete from RegFocmec e where e.catalog.id= :catalogId")
		  .setParameter("catalogId", catalogId).executeUpdate();
		em.createQuery("delete from Sourceprocess e where e.catalog.id= :catalogId")
		  .setParameter("catalogId", catalogId).executeUpdate();
	}

	/**
	 * Overwrites a stored catalog with a new one while keeping the stored identity. The old mags
	 * and phases are removed and the new ones adopted, each with its back-reference pointed at the
	 * stored catalog before the merge. Finally the new catalog's sequence name is registered.
	 * Unknown ids log and return.
	 */
	public void replaceCatalog(final String eventInfoId,
			final String origCatalogId, final Catalog newCatalog) {
		getJpaTemplate().execute(new JpaCallback() {

			public Object doInJpa(EntityManager em) throws PersistenceException {
				EventInfo ei = em.find(EventInfo.class, eventInfoId);
				Catalog origCatalog = em.find(Catalog.class, origCatalogId);
				if(ei == null || origCatalog == null) {
					logger.info(ei);
					logger.info(origCatalog);
					logger.info("return should not be null, eventInfoId=" + eventInfoId + ", origCatalogId=" + origCatalogId);
					return null;
				}
				
				logger.info(origCatalogId);
				
				
				origCatalog.updateCatalog(newCatalog);//更新大多数值
				//把origCatalog中原有的Mag和Phase全部删除
				for(Mag m : origCatalog.getMags()) {
					em.remove(m);
				}
				for(Phase p : origCatalog.getPhases()) {
					em.remove(p);
				}
				origCatalog.setMags(newCatalog.getMags());
				origCatalog.setPhases(newCatalog.getPhases());
				//以下是把原Mag的Catalog和Phase的Catalog替换成origCatalog
				for(Mag m : origCatalog.getMags()) {
					m.setCatalog(origCatalog);
				}

				for(Phase p : origCatalog.getPhases()) {
					p.setCatalog(origCatalog);
				}
				em.merge(origCatalog);
				
				// The sequence is keyed by newCatalog's name, and its catalog is fetched by
				// newCatalog's id.
				updateCatalogSequence(em, newCatalog);
				return null;
			}			
		}, true);
	}

	/**
	 * Writes pending changes, then detaches every managed entity, so later finds read from the
	 * database again.
	 */
	public void findClear() {
		getJpaTemplate().execute(new JpaCallback() {

			public Object doInJpa(EntityManager em) throws PersistenceException {
				em.flush();
				em.clear();
				return null;
			}

		}, true);
	}

	public List<ReirInfo> findReirInfo(String sort) {
		return null;
	}

	/**
	 * Replaces whatever Sourceparameter rows the catalog had with sp. sp is linked to the catalog
	 * and to the catalog's event. An unknown catalog id does nothing.
	 */
	public void writeSourceParameter(final String catalogId, final Sourceparameter sp) {
		getJpaTemplate().execute(new JpaCallback() {

			public Object doInJpa(EntityManager em) throws PersistenceException {
				Catalog c = em.find(Catalog.class, catalogId);
				if(c == null) {
					return null;
				}
				em.createQuery("delete from Sourceparameter s where s.catalog.id= :catalogId")
				  .setParameter("catalogId", catalogId).executeUpdate();
				
				sp.setCatalog(c);
				sp.setEventInfo(c.getEventInfo());				
				em.merge(sp);
				return null;
			}
			
		}, true);
	}
	
	/**
	 * Returns null for an unknown event id.
	 */
	public OffLineInfo getOffLineInfo(String eventInfoId) {
		EventInfo ei = getJpaTemplate().find(EventInfo.class, eventInfoId);
		if(ei == null) {
			return null;
		}
		return ei.getOffLineInfo();
	}
	
	/**
	 * Injects the cache. Passing null turns caching off for both cascade methods.
	 */
	public void setSeedCache(SeedCache seedCache) {
		this.seedCache = seedCache;
	}

	/**
	 * Uses a half-open range: start time at or after begDate and before endDate, ordered by start
	 * time.
	 */
	public List<EventInfo> findEventInfoList(Date begDate, Date endDate) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("beg", begDate);
		map.put("end", endDate);
		
		return getJpaTemplate().findByNamedParams("select e from EventInfo e where e.startTime >= :beg " +
				" and e.startTime < :end order by e.startTime", map);
	}

	public Mag findMag(long id) {
		return getJpaTemplate().find(Mag.class, id);
	}
	
	public StationAmplitude findStationAmplitudeById(String ampId) {
		return getJpaTemplate().find(StationAmplitude.class, ampId);
	}

	public StationMagnitude findStationMagnitudeById(String magId) {
		return getJpaTemplate().find(StationMagnitude.class, magId);
	}

	public Pick findPickById(String pickId) {
		return getJpaTemplate().find(Pick.class, pickId);
	}

	/**
	 * Merges station magnitudes into a catalog. An incoming entry whose id is already present
	 * replaces the old one, which is unlinked and removed. Every incoming entry is then linked to
	 * the catalog and added. An unknown catalog id does nothing, and the returned catalog is not
	 * handed back to the caller.
	 */
	public void updateCatalog(final String cataId, final List<StationMagnitude> sms) {
		getJpaTemplate().execute(new JpaCallback() {

			public Object doInJpa(EntityManager em) throws PersistenceException {
				Catalog c = em.find(Catalog.class, cataId);
				if(c == null) {
					return null;
				}
				for(StationMagnitude sm : sms) {
					StationMagnitude _sm = c.findStationMagnitude(sm.getId());
					if(_sm != null) {
						_sm.setCatalog(null);
						c.getStationMagnitudes().remove(_sm);
						em.remove(_sm);
					}
					sm.setCatalog(c);
					c.getStationMagnitudes().add(sm);
				}
				em.merge(c);
				return c;
			}			
		}, true);
	}
	
	/**
	 * Returns the sequence names in sorted order. The map is empty because the query has no
	 * parameters.
	 */
	public List<String> findCatalogSequenceName() {
		Map<String, Object> map = new HashMap<String, Object>();
		List<CatalogSequence> css = getJpaTemplate().findByNamedParams(
				"select e from CatalogSequence e order by e.sequenName", map);
		List<String> sns = new LinkedList<String>();
		for(CatalogSequence cs : css) {
			sns.add(cs.getSequenName());
		}
		return sns;
	}
	
	/**
	 * Records a CatalogSequence the first time a sequence name is seen. An existing entry keeps
	 * the catalog it was created with. A null catalog or a null name does nothing.
	 */
	private void updateCatalogSequence(EntityManager em, Catalog cata) {
		//添加CatalogSequence
		if(cata != null) {
			String seqName = cata.getSequenName();
			if (seqName != null) {
				CatalogSequence cs = em.find(CatalogSequence.class, seqName);
				if(cs == null) {
					cs = new CatalogSequence();
					cs.setSequenName(seqName);
					// The catalog is fetched by id from this EntityManager, so the sequence
					// references a managed instance even when cata is detached.
					cs.setCatalog(em.find(Catalog.class, cata.getId()));
					em.persist(cs);
				}
			}	
		}
	}

	/**
	 * persist rather than merge, so ci must be a new entity.
	 */
	public void writeCaliInfo(CaliInfo ci) {
		getJpaTemplate().persist(ci);
	}

	public CaliInfo findCaliInfo(long id) {
		return getJpaTemplate().find(CaliInfo.class, id);
	}

	public void writeCaliParam(CaliParam cp) {
		getJpaTemplate().persist(cp);
	}
}

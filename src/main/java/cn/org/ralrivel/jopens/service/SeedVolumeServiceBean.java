/*
 * Provides a stateless service bean that reads and writes seismic event data through a JPA
 * EntityManager: event records, their catalogs with phases and magnitudes, waveform segment rows,
 * dataless volume metadata with its seed configuration, and several related entities. Dataless and
 * seed configuration lookups go through cascadeDataless and cascadeSeedConfig. These stamp a save
 * time when none is set, return the server-side cached copy when its id and save time match, and
 * otherwise load the lazy collections and refresh the cache. Many finders call size() on lazy
 * collections so callers receive them already populated. Event and catalog deletions clear
 * dependent rows with bulk deletes before removing the entities. Event writes and catalog
 * replacement end in updateCatalogSequence.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.CaliInfo;
import cn.org.ralrivel.jopens.entity.CaliParam;
import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogA;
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
import cn.org.ralrivel.jopens.entity.seed.Abbreviation;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.entity.seed.TimeSpan;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TemporalType;

import org.apache.log4j.Logger;
import org.hibernate.ReplicationMode;
import org.hibernate.Session;
import org.jboss.annotation.ejb.PoolClass;
import org.jboss.ejb3.StrictMaxPool;
import org.jboss.ejb3.entity.HibernateSession;

/**
 * SEED卷服务
 */
@Stateless
@Local({SeedVolumeService.class})
@Remote({SeedVolumeService.class})
@PoolClass(value = StrictMaxPool.class, maxSize = 5, timeout = 10000)
public class SeedVolumeServiceBean  implements SeedVolumeService {
    static Logger logger = Logger.getLogger(SeedVolumeServiceBean.class);
    /**
     * JPA 实体管理器
     */
    @PersistenceContext
    protected EntityManager em;

    /**
     * Spring 配置文件路径
     */
    @Resource(name="ejb/BeanFactoryPath", type=String.class)
    private String beanFactoryPath;

    /**
     * 服务器端的数据集缓存
     */
    protected SeedCache seedCache = null;

    /**
     * 初始化服务器端缓存
     */
    @PostConstruct
    public void postConstruct() {
        logger.info("beanFactoryPath = " + beanFactoryPath);
        //init seedCache by Spring
        try{
            // Builds the shared cache from the Spring bean factory. If anything here throws, the
            // exception is only logged and seedCache stays null. Every cache-aware method checks
            // for null, so the bean then loads dataless and seed configuration straight from the
            // database on each call.
            SpringUtil util = new SpringUtil( );
            util.loadBeanFactory();
            seedCache = ( SeedCache) util.getBeanFactory().getBean(
            "seedCache");
        }catch(Exception ex) {
            logger.warn("Init seedCache in seedCache.xml failt!");
            logger.warn(ex.getMessage(), ex);
        }
    }

    /**
     * 清理数据，关闭服务器端缓存
     */
    @PreDestroy
    public void destroy(){
        logger.info("destroy SeedCache");
    	// The cache only exists when postConstruct succeeded, so destroy is skipped on a null
    	// field.
    	if(this.seedCache != null) this.seedCache.destroy();
    }

    /**
     * 用Hibernate会话复制NetworkInfo
     */
    public void writeReplication(NetworkInfo ni){
        // Replication only happens when the injected manager is a Hibernate session wrapper; with
        // any other manager the call returns without doing anything. LATEST_VERSION makes
        // Hibernate overwrite an existing row only when the incoming object's version is newer.
        if(em instanceof HibernateSession) {
          HibernateSession hs = (HibernateSession) em;
          Session session = hs.getHibernateSession();
          logger.info(ni.getId());
          session.replicate(ni, ReplicationMode.LATEST_VERSION);
        }
    }

    /**
     * 根据ID查询Catalog实体
     * @return Catalog
     */
    public Catalog findCatalog(String catalogId){
        // Returns null for an unknown id.
        Catalog c = em.find(Catalog.class, catalogId);
        if(c == null ) return null;

        // Calling size() forces the lazy phase and magnitude collections to load while the
        // persistence context is open, so the returned catalog carries them.
        c.getPhases().size();
        c.getMags().size();
        return c;
    }

    /**
     * 根据事件ID查询Catalog实体
     * @return Catalog
     */
    public List<Catalog> findCatalogByEventId(String eventId){
        // The event must exist: em.find gives null for an unknown id, and the loop then
        // dereferences it.
        EventInfo ei = em.find(EventInfo.class, eventId);
        // Each catalog's phases and magnitudes are loaded before the same list is returned.
        for (Catalog c : ei.getCatalogs()) {
            c.getPhases().size();
            c.getMags().size();
        }

        return ei.getCatalogs();
    }

    /**
     * 根据EventId查询Waveform实体：WAVE_FORM_EVENT
     * @param eventId String
     * @return List
     */
    public List<Waveform> getWaveform(String eventId){
        // Rows are ordered by network, station, location and channel code, then start time and
        // fractional start. Segments of one channel therefore come out together and in time order.
        return em.createQuery("select e from WaveformEvent e where " +
        		"e.eventInfo.eventId= :eventId order by e.channelLocator.netCode," +
        		" e.channelLocator.stationCode, e.channelLocator.locId," +
        		" e.channelLocator.chanCode, e.startTime, e.startTimeFrac")
       .setParameter("eventId", eventId).getResultList();
    }

    /**
     * 根据EventId和ChannelLocator查询Waveform实体：WAVE_FORM_EVENT
     * @param eventId String
     * @param cl ChannelLocator
     * @return List
     */
    public List<Waveform> getWaveform(String eventId, ChannelLocator cl){
        // Segments of one channel for the event, ordered by start time and then fractional start.
        return em.createQuery("select e from WaveformEvent e where " +
        		"e.eventInfo.eventId= :eventId and e.channelLocator.netCode= :net and " +
        		"e.channelLocator.stationCode= :sta and e.channelLocator.locId= :locId and " +
        		"e.channelLocator.chanCode= :chan order by e.startTime, e.startTimeFrac")
       .setParameter("net", cl.getNetCode())
       .setParameter("sta", cl.getStationCode())
       .setParameter("locId", cl.getLocId())
       .setParameter("chan", cl.getChanCode())
       .setParameter("eventId", eventId)
       .getResultList();
    }

    /**
     * 查询一个事件某一台站的数据段长度和此台站数据段的条数
     * @param eventId String
     * @param cl ChannelLocator
     * @return int[]
     */
    public int[] getWaveformChunkSize(String eventId, ChannelLocator cl) {
        // Selects the record length of every matching segment, so the row count equals the number
        // of segments.
        List list = em.createQuery("select e.recLenth from " +
            "WaveformEvent e where e.eventInfo.eventId= :eventId and e.channelLocator.netCode= :net and " +
            "e.channelLocator.stationCode= :sta and e.channelLocator.locId= :locId and " +
            "e.channelLocator.chanCode= :chan ")
       .setParameter("net", cl.getNetCode())
       .setParameter("sta", cl.getStationCode())
       .setParameter("locId", cl.getLocId())
       .setParameter("chan", cl.getChanCode())
       .setParameter("eventId", eventId)
       .getResultList();

        // No matching segment gives null rather than a zero-filled array.
        if(list.size() == 0) {
            return null;
        }
        Object obj = list.get(0);
        int[] par = new int[2];
        // Only the first row's length is reported. toString plus parseInt turns whatever numeric
        // type the column maps to into an int. For example, three segments of length 4096 give
        // {4096, 3}.
        par[0] = Integer.parseInt(obj.toString());

        par[1] = list.size();
        return par;
    }

    /**
     * 根据时间查找Waveform
     * @param startTime Date
     * @param endTime Date
     * @return List
     */
    public List<Waveform> getWaveform(Date startTime, Date endTime){
        // Only segments whose start time lies within [startTime, endTime] match. A segment that
        // starts before startTime is left out even if it runs into the range.
        return em.createQuery("select e from WaveformCon e where e.startTime >= :startTime and" +
            " e.startTime <= :endTime order by e.channelLocator.netCode, e.channelLocator.stationCode," +
            " e.channelLocator.locId, e.channelLocator.chanCode, e.startTime, e.startTimeFrac")
       .setParameter("startTime", startTime, TemporalType.TIMESTAMP)
       .setParameter("endTime", endTime, TemporalType.TIMESTAMP)
       .getResultList();
    }

    /**
     * 根据时间和台网、台站查找Waveform
     * @param startTime Date
     * @param endTime Date
     * @param nets String[] e.g. {"1A", "1B", "XX"}
     * @param stas String[]
     * @return List
     */
    public List<Waveform> getWaveform(Date startTime, Date endTime, String[] nets, String[] stas){
        // Builds two IN clauses as literal text. For example, nets {"1A", "XX"} and stas {"ABC"}
        // give " AND e.channelLocator.netCode in ('1A', 'XX')  AND e.channelLocator.stationCode in
        // ('ABC') ". Both arrays are expected to hold at least one code. A null entry becomes the
        // text 'null' through String.valueOf.
        StringBuffer sb = new StringBuffer();

        sb.append(" AND e.channelLocator.netCode in (");

        //单引号加倍转义，防止查询注入
        for(int i=0; i < nets.length; i++) {
            // The last entry closes the list with ") " and the others are followed by ", ".
            if(i == nets.length-1) {
                sb.append("'" + String.valueOf(nets[i]).replace("'", "''") + "') ");
            } else {
                sb.append("'" + String.valueOf(nets[i]).replace("'", "''") + "', ");
            }
        }
        sb.append(" AND e.channelLocator.stationCode in (");
        for(int i=0; i < stas.length; i++) {
            if(i == stas.length-1) {
                sb.append("'" + String.valueOf(stas[i]).replace("'", "''") + "') ");
            } else {
                sb.append("'" + String.valueOf(stas[i]).replace("'", "''") + "', ");
            }
        }

        // The built clauses sit between the time range and the order by. Only the times are bound
        // as parameters.
        return em.createQuery("select e from WaveformCon e where e.startTime >= :startTime and" +
        " e.startTime <= :endTime " + sb.substring(0) +
        "order by e.channelLocator.netCode, e.channelLocator.stationCode," +
        " e.channelLocator.locId, e.channelLocator.chanCode, e.startTime, e.startTimeFrac")
       .setParameter("startTime", startTime, TemporalType.TIMESTAMP)
       .setParameter("endTime", endTime, TemporalType.TIMESTAMP)
       .getResultList();
    }

    /**
     * 根据时间和Channel查找一段时间内单个台站的波形记录
     * @param startTime Date
     * @param endTime Date
     * @param cl ChannelLocator
     * @return List
     */
    public List<Waveform> getWaveform(Date startTime, Date endTime, ChannelLocator cl){
        // Same time window as the range query, narrowed to one channel and ordered only by start
        // time and fractional start.
        return em.createQuery("select e from WaveformCon e where e.startTime >= :startTime and" +
            " e.startTime <= :endTime and e.channelLocator.netCode= :net and " +
            "e.channelLocator.stationCode= :sta and e.channelLocator.locId= :locId and " +
            "e.channelLocator.chanCode= :chan order by e.startTime, e.startTimeFrac")
        .setParameter("startTime", startTime, TemporalType.TIMESTAMP)
        .setParameter("endTime", endTime, TemporalType.TIMESTAMP)
        .setParameter("net", cl.getNetCode())
        .setParameter("sta", cl.getStationCode())
        .setParameter("locId", cl.getLocId())
        .setParameter("chan", cl.getChanCode())
        .getResultList();
    }


    /**
     * 查找一个时间段内某台站的数据段长度和总数
     * @param startTime Date
     * @param endTime Date
     * @param cl ChannelLocator
     * @return int[]
     */
    public int[] getWaveformChunkSize(Date startTime, Date endTime, ChannelLocator cl) {
        // Works like the per-event chunk query: the first segment's record length and the number
        // of segments, or null when none start in the window.
        List list = em.createQuery("select e.recLenth from " +
            "WaveformCon e where e.startTime >= :startTime and e.startTime <= :endTime and " +
            "e.channelLocator.netCode= :net and " +
            "e.channelLocator.stationCode= :sta and e.channelLocator.locId= :locId and " +
            "e.channelLocator.chanCode= :chan ")
       .setParameter("startTime", startTime, TemporalType.TIMESTAMP)
       .setParameter("endTime", endTime, TemporalType.TIMESTAMP)
       .setParameter("net", cl.getNetCode())
       .setParameter("sta", cl.getStationCode())
       .setParameter("locId", cl.getLocId())
       .setParameter("chan", cl.getChanCode())
       .getResultList();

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
     * 删除RTS事件
     * @param timeoutHours int
     */
    public void deleteRtsEventInfo1(int timeoutHours){
    	// The cutoff is now minus timeoutHours. The 1000L factor makes the product a long before
    	// it becomes milliseconds; for example, 24 hours gives 86,400,000 ms before now. Events
    	// whose start time is before the cutoff are each removed through deleteEventInfo.
    	Date deadTime = new Date(new Date().getTime() - timeoutHours * 3600 * 1000L);
        List<EventInfo> list = em.createQuery("select e from EventInfo e where e.startTime <:deadTime")
        .setParameter("deadTime", deadTime, TemporalType.TIMESTAMP)
        .getResultList();

        for (EventInfo info : list) {
        	logger.info("Event id: " +info.getEventId());
        	deleteEventInfo(info.getEventId(), true);
		}
    }

    /**
     * 删除制定小时(timeoutHours)之前的事件
     * @param timeoutHours int
     */
    public void deleteRtsEventInfo(int timeoutHours){
    	// Selects by the origin time of CatalogA catalogs rather than by event start time.
    	// Catalogs that are not attached to any event are only logged.
    	Date deadTime = new Date(new Date().getTime() - timeoutHours * 3600 * 1000L);
        List<CatalogA> list = em.createQuery("select e from CatalogA e where e.originTime <:deadTime")
        .setParameter("deadTime", deadTime, TemporalType.TIMESTAMP)
        .getResultList();

        for (CatalogA c : list) {
        	logger.info("Catalog id: " +c.getCataName());
        	if(c.getEventInfo() != null) {
        		logger.info("Event id: " +c.getEventInfo().getEventId());
            	deleteEventInfo(c.getEventInfo().getEventId(), true);
        	}
		}
    }

    /**
     * 删除事件
     * @param eventId String
     * @param bRts boolean
     */
    public void deleteEventInfo(String eventId, boolean bRts) {
        // An unknown id is a no-op.
        EventInfo info = em.find(EventInfo.class, eventId);
        if(info == null) return;

        //去掉联合目录
        UniEventId uid = info.getUniEventId();
        // The event is first taken out of its united event. The united event is removed once it
        // has no member events left, so no empty group remains.
        if(uid != null) {
        	uid.getEventInfos().remove(info);
        	em.merge(uid);
        	if(uid.getEventInfos().size() == 0)
        		em.remove(uid);
        }

        //删除波形
        em.createQuery("delete from WaveformEvent w where w.eventInfo.eventId= :eventId")
        .setParameter("eventId", info.getEventId())
        .executeUpdate();

        //删除目录和震级
        Iterator<Catalog> it = info.getCatalogs().iterator();
        // Removing through the iterator lets the catalog leave the event's list while it is being
        // walked. A plain list remove here would throw ConcurrentModificationException.
        while(it.hasNext()) {
            Catalog c = it.next();

            //删除外键
            deleteCatalogForeignKey(em, c.getId());

            //删除目录
            it.remove();
            for (Mag m : c.getMags()) {
                // Each magnitude is unlinked from the catalog and removed before the catalog
                // itself.
                m.setCatalog(null);
                em.remove(m);
			}
            em.remove(c);
        }
        //删除事件
        em.remove(info);

        //删除不是本台默认dataless的事件dataless
        NetworkInfo ni = findNetworkInfoSelf();
        if(ni == null)
            return;
        Dataless ddl = em.find(Dataless.class, ni.getUniCode());
        Dataless dl = info.getDataless();
        if(dl != null && ddl != null && dl.getId() != ddl.getId()) {
            em.remove(dl);
        }
    }

    /**
     * 根据ID查询EventInfo
     * @param eventId String
     * @return EventInfo
     */
    public EventInfo findEventInfo(String eventId){
        // Loads the catalog list and each catalog's phases and magnitudes for a found event. An
        // unknown id returns null.
        EventInfo info = em.find(EventInfo.class, eventId);
        if(info != null) {
            info.getCatalogs().size();

            for (Catalog c : info.getCatalogs()) {
                c.getPhases().size();
                c.getMags().size();
            }
            return info;
        }
        return info;
    }

    /**
     * 插入/更新EventInfo
     * @param info EventInfo
     */
    public void updateEventInfo(EventInfo info){
    	// The merged copy is not kept. The sequence step reads the argument's catalogs, takes the
    	// first CatalogC among them, and passes null when there is none, in which case nothing is
    	// registered.
    	em.merge(info);

    	Catalog cata = null;
        for (Catalog c1 : info.getCatalogs()) {
            if (c1 instanceof CatalogC) {
            	cata = c1;
            	break;
        	}
        }

        updateCatalogSequence(em, cata);
    }

    /**
     * 插入或更新EventInfo: eventId, startTime, endTime
     * @param eventId String
     * @param startTime Date
     * @param endTime Date
     */
    public void updateRtsEventInfo(String eventId, Date startTime, Date endTime) {
        // An eventId that matches no row inserts a new event; otherwise only the start and end
        // times of the first match are replaced.
        List<EventInfo> list = em.createQuery("select e from EventInfo e " +
            "where e.eventId= :eventId ")
        .setParameter("eventId", eventId)
        .getResultList();

        boolean exist = (list.size() != 0);

        //不存在就插入
        if(!exist){
        	EventInfo info = new EventInfo();
        	info.setEventId(eventId);
        	info.setStartTime(startTime);
         	info.setEndTime(endTime);
        	//dataless
           NetworkInfo ni = findNetworkInfoSelf();
           if(ni == null) {
               logger.warn("could not find self NetworkInfo.");
               return;
           }
           Dataless dl = em.find(Dataless.class, ni.getUniCode());
           info.setDataless(dl);
           em.merge(info);
        }else {
        	//存在就更新
        	EventInfo info = list.get(0);
        	info.setStartTime(startTime);
        	info.setEndTime(endTime);
        	em.merge(info);
        }
    }

    /**
     * 根据ID查询EventInfo及表中的Dataless
     * @return EventInfo
     */
    public EventInfo readEventInfo(String eventId){
        // Durations are logged in whole seconds through integer division, so anything under one
        // second logs 0. The event must exist and have a dataless with a seed configuration.
        long ct = System.currentTimeMillis();
        EventInfo ei = em.find(EventInfo.class, eventId);
        logger.info("ei time: " + (System.currentTimeMillis()-ct)/1000);

        ct = System.currentTimeMillis();
        // Replaces the event's dataless with the cascaded one, which may be the cached instance,
        // and then does the same for its seed configuration.
        ei.setDataless(cascadeDataless(ei.getDataless().getId()));
        ei.getDataless().setSeedConfig(cascadeSeedConfig(ei.getDataless().getSeedConfig().getId()));
        logger.info("cascadeDataless time: " + (System.currentTimeMillis()-ct)/1000);

        ct = System.currentTimeMillis();
        // Touching the waveform list loads it; the size is only logged.
        int size = ei.getWaveformEvents().size();
        logger.info("waveform time: " + (System.currentTimeMillis()-ct)/1000);
        logger.info("waveform size: " + size);
        return ei;
    }

    /**
     * 根据dataless id获取联级的Dataless(优先从缓存中获取）
     * @param id long
     * @return Dataless
     */
    private Dataless cascadeDataless(long id) {
        // Returns null when no dataless has this id.
        Dataless dl = em.find(Dataless.class, id);
        if(dl == null)
            return dl;
        //save save time if not exists
        if(dl.getSaveTime() == null) {
            dl.setSaveTime(new Timestamp(new Date().getTime()));
            dl = em.merge(dl);
            logger.info("add Dataless savetime");
        }

        Dataless cacheDl = null;
        if(seedCache != null) {
        	cacheDl = this.seedCache.getDataless(dl.getId());
        	// The cached copy is used only when it has the same id and exactly the same save time
        	// in milliseconds. For example, save times 1000 and 1000 reuse the cache, while 1000
        	// against 2000 counts as stale and triggers a fresh load.
        	if((cacheDl != null) && cacheDl.getId() == dl.getId() &&
                (cacheDl.getSaveTime().getTime() == dl.getSaveTime().getTime())){
            	logger.info("use server side cache Dataless: " + dl.getId());
            	return cacheDl;
        	}
        }

        //fetch lazy loading
        if (dl.getVolumeIndex().getBlockette011() != null)
            dl.getVolumeIndex().getBlockette011().getPairs().size();

        if (dl.getVolumeIndex().getBlockette012() != null)
            dl.getVolumeIndex().getBlockette012().getSpans().size();

        for (TimeSpan ts : dl.getTimeSpan()) {
            if(ts.getBlockette071() != null){
                ts.getBlockette071().getMagnitudes().size();
            }

    		ts.getBlockette072().size();
    		ts.getBlockette074().size();
        }

        //update the cache
        if(seedCache != null)
        	this.seedCache.updateDataless(dl);
        return dl;
    }

    /**
     * 根据seedconfig id获取联级的SeedConfig(优先从缓存中获取）
     * @param id long
     * @return SeedConfig
     */
    private SeedConfig cascadeSeedConfig(long id) {
    	// Follows the same order as cascadeDataless: find, stamp a missing save time, compare
    	// against the cache, load the lazy parts, then refresh the cache.
    	SeedConfig sc = em.find(SeedConfig.class, id);
    	if(sc == null)
    		return sc;
   		//save save time if not exists
   		if(sc.getSaveTime() == null) {
   			sc.setSaveTime(new Timestamp(new Date().getTime()));
   			sc = em.merge(sc);
   			logger.info("add SeedConfig savetime");
   		}

    	//load from cache
        SeedConfig cacheSC = null;
        if(seedCache != null) {
        	cacheSC = seedCache.getSeedConfig(sc.getId());
        	if((cacheSC != null) && cacheSC.getId() == sc.getId() &&
             (cacheSC.getSaveTime().getTime() == sc.getSaveTime().getTime())){
         	   logger.info("use server side cache SeedConfig: " + sc.getId());
         	   return cacheSC;
        	}
        }

   		//fetch SeedConfig lazy loading
   		Abbreviation abbr = sc.getAbbreviation();
   		abbr.getBlockette030().size();
    	abbr.getBlockette031().size();
    	abbr.getBlockette032().size();
    	abbr.getBlockette033().size();
    	abbr.getBlockette034().size();

    	// Loads each station's blockette 051 list, then each channel's responses and any blockette
    	// 058 history values.
    	for (Station sta : sc.getStation()) {
    	     sta.getBlockette051().size();

            for (Channel chn : sta.getChannel()) {
                chn.getResponse().size();
                for (Response rsp : chn.getResponse()) {
                    if(rsp.getBlockette058() != null)
                        rsp.getBlockette058().getHistoryValues().size();
                }

            }
          }

        if(seedCache != null)
            this.seedCache.updateSeedConfig(sc);
        return sc;
    }

    /**
     * 根据ID查询EventInfo，并与Dataless的起止时间同步
     * @return EventInfo
     */
    public EventInfo getTimeInfo(String eventId){
        // Keeps event and dataless times in step. When the event has both times, they are copied
        // into blockette 010 as Timestamps. Otherwise the event takes its times from blockette
        // 010. These are managed entities, so the changes are written back when the persistence
        // context flushes.
        EventInfo ei = em.find(EventInfo.class, eventId);
        if(ei.getStartTime() != null && ei.getEndTime() != null) {
            ei.getDataless().getVolumeIndex().getBlockette010().setStartTime(new Timestamp(ei.getStartTime().getTime()));
            ei.getDataless().getVolumeIndex().getBlockette010().setEndTime(new Timestamp(ei.getEndTime().getTime()));
        }
        else {
            ei.setStartTime(ei.getDataless().getVolumeIndex().getBlockette010().getStartTime());
            ei.setEndTime(ei.getDataless().getVolumeIndex().getBlockette010().getEndTime());
        }

        return ei;
    }

    /**
     * 根据eventId获取联级的Dataless(优先从缓存中获取）
     * @param eventId String
     * @return Dataless
     */
    public Dataless findDatalessByEventId(String eventId){
        return findDatalessByEventId(eventId, true, true);
    }

    /**
     * 根据eventId获取联级的Dataless(优先从缓存中获取）
     * @param eventId String
     * @return Dataless
     */
    public Dataless findDatalessByEventId(String eventId, boolean dlCascade, boolean scCascade){
        // The event must exist. With both flags false, the event's own managed dataless is
        // returned.
        EventInfo ei = em.find(EventInfo.class, eventId);
        // the cached Dataless is detached: it is not put on the managed EventInfo
        Dataless dl = ei.getDataless();
        if(dlCascade)
            dl = cascadeDataless(dl.getId());
        if(scCascade)
            dl.setSeedConfig(cascadeSeedConfig(dl.getSeedConfig().getId()));
        // When the event has both times set, they overwrite the blockette 010 times on whichever
        // dataless object is returned.
        if(ei.getStartTime() != null && ei.getEndTime() != null) {
            dl.getVolumeIndex().getBlockette010().setStartTime(new Timestamp(ei.getStartTime().getTime()));
            dl.getVolumeIndex().getBlockette010().setEndTime(new Timestamp(ei.getEndTime().getTime()));
        }

        return dl;
    }

    /**
     * 获取EventInfo表中对应Dataless的ID
     * @return long
     */
    public long findDatalessIdByEventId(String eventId) {
        // Pushes the event's times into its managed dataless as in getTimeInfo, then returns only
        // the dataless id.
        EventInfo ei = em.find(EventInfo.class, eventId);

        if(ei.getStartTime() != null && ei.getEndTime() != null) {
            ei.getDataless().getVolumeIndex().getBlockette010().setStartTime(new Timestamp(ei.getStartTime().getTime()));
            ei.getDataless().getVolumeIndex().getBlockette010().setEndTime(new Timestamp(ei.getEndTime().getTime()));
        }

        return ei.getDataless().getId();
    }

    /**
     * 查找NetworkInfo表自己的数据
     * @return NetworkInfo
     */
    public NetworkInfo findNetworkInfoSelf(){
        // The self row is marked by the character 'Y'. If several rows carry the mark, the first
        // one returned is used, and none gives null.
        List<NetworkInfo> niList = em.createQuery("select e from NetworkInfo e where " +
            "e.self = :self")
        .setParameter("self", 'Y')
        .getResultList();

        if(niList.size() == 0) return null;

        return niList.get(0);
    }

    /**
     * 根据台网号查找NetworkInfo
     * @param netCode String
     * @return NetworkInfo
     */
    public NetworkInfo findNetworkInfo(String netCode){
        return em.find(NetworkInfo.class, netCode);
    }

    /**
     * 插入NetworkInfo
     * @param ni NetworkInfo
     */
    public void writeNetworkInfo(NetworkInfo ni){
        em.merge(ni);
    }

    /**
     * 查找本台的dataless和seedconfig，并做联级查询
     * @return Dataless
     */
    public Dataless findDefaultDataless(){
        // The default dataless has the self network's uniCode as its id. That dataless and its
        // seed configuration must exist; both are returned fully loaded.
        NetworkInfo ni = this.findNetworkInfoSelf();
        if(ni == null) {
            return null;
        }
        Dataless dl = em.find(Dataless.class, ni.getUniCode());
        dl = cascadeDataless(dl.getId());

        dl.setSeedConfig(cascadeSeedConfig(dl.getSeedConfig().getId()));

        return dl;
    }

    /**
     * 根据ID查找dataless和seedconfig，并做联级查询
     * @return Dataless
     */
    public Dataless findDatalessById(long id){
        return findDatalessById(id, true, true);
    }

    /**
     * 根据ID查找dataless和seedconfig，并做联级查询
     * @return Dataless
     */
    public Dataless findDatalessById(long id, boolean dlCascade, boolean scCascade){
        // The flags choose which parts are loaded and possibly served from the cache. Without
        // cascading, the managed dataless is returned as found.
        Dataless dl = em.find(Dataless.class, id);
        if(dlCascade)
            dl = cascadeDataless(dl.getId());
        if(scCascade)
            dl.setSeedConfig(cascadeSeedConfig(dl.getSeedConfig().getId()));
        return dl;
    }

    /**
     * 根据data id 删除持久的数据库元数据
     * @param id long
     * @return void
     */
    public void deleteDataless(long id) {
        // Removes the dataless and then its seed configuration. An unknown id does nothing.
        Dataless dl = em.find(Dataless.class, id);
        if(dl != null) {
            em.remove(dl);
            em.remove(dl.getSeedConfig());
        }
    }

    /**
     * 持久化Dataless
     * @param dataless Dataless
     */
    public long writeDataless(Dataless dataless) {
        // Returns the id of the managed copy that merge produces, not of the argument.
        return em.merge(dataless).getId();
    }

    /**
     * 插入UniEventId
     * @param uniEvent UniEventId
     */
    public void writeUniEventId(UniEventId uniEvent) {
		// The flush sends the insert now, so database errors surface inside this call.
		em.persist(uniEvent);
		em.flush();
    }

	/**
	 * @see cn.org.ralrivel.jopens.service.SeedVolumeService#updateUniEventId(java.lang.String,
	 * cn.org.ralrivel.jopens.entity.EventInfo)
	 */
	public void updateUniEventId(String uniEventId, EventInfo eventInfo) {
		// Replaces an event from the same network inside a united event. The network is taken from
		// the first catalog of the incoming event. Nothing happens if the united event is unknown
		// or the incoming event has no catalog.
		UniEventId uniEvent = em.find(UniEventId.class, uniEventId);
		if (uniEvent == null)
			return;

		//如果没有目录,不考虑;
		if (eventInfo.getCatalogs().isEmpty())
			return;
		Catalog myCata = eventInfo.getCatalogs().get(0);

		//删除原先事件
		Iterator<EventInfo> it = uniEvent.getEventInfos().iterator();
		// For each member event, any catalog whose netCode matches causes that event to be
		// unlinked, removed and flushed. continue f1 then moves to the next member so the iterator
		// is not removed from twice. For example, with members from nets A and B and a new event
		// from B, only the B member is deleted.
		f1: while (it.hasNext()) {
			EventInfo ei = it.next();
			for(Catalog c : ei.getCatalogs()) {
				if (c.getNetCode().equals(myCata.getNetCode())) {
					it.remove();
					ei.setUniEventId(null);
					em.merge(uniEvent);
					em.remove(ei);
					em.flush();
					continue f1;
				}
			}
		}

		//加入联合事件
		uniEvent.getEventInfos().add(eventInfo);
		eventInfo.setUniEventId(uniEvent);
		em.merge(uniEvent);
		em.flush();
	}

    /**
     * 插入EventInfo
     * @param eventInfo EventInfo
     */
    public void writeEventInfo(EventInfo eventInfo){
        //本台NetworkInfo必须存在
        NetworkInfo ni = findNetworkInfoSelf();
        // The self NetworkInfo must exist; without it the event is not written at all.
        if(ni == null) {
            logger.warn("Could default NetworkInfo");
            return;
        }

        // The flush writes the event and its catalogs before the sequence row, which refers to a
        // catalog, is persisted.
        em.merge(eventInfo);
		em.flush();

		Catalog cata = null;
        for (Catalog c1 : eventInfo.getCatalogs()) {
            if (c1 instanceof CatalogC) {
            	cata = c1;
            	break;
        	}
        }
        updateCatalogSequence(em, cata);
    }

    /**
     * 插入ReirInfo
     * @param info ReirInfo
     */
    public ReirInfo writeReirInfo(ReirInfo info){
        // Callers should use the returned managed copy, not the argument.
        return em.merge(info);
    }

    /**
     * 查询ReirInfo
     * @param id long
     * @return ReirInfo
     */
    public ReirInfo readReirInfo(long id){
        // Returns null for an unknown id. When a catalog is attached, its phases and magnitudes
        // are loaded.
        ReirInfo info = em.find(ReirInfo.class, id);
        if(info != null && info.getCatalog() != null) {
            info.getCatalog().getPhases().size();
            info.getCatalog().getMags().size();
        }
        return info;
    }

    /**
     * 根据排好查询ReirInfo的所有记录，降序排列
     * @param sort String 排序规则(最优解，最早解)
     * @return List
     */
    public List<ReirInfo> findReirInfo(String sort) {
        // the rule names a field of e, such as e.recvTime; it cannot be a query parameter
        if (!sort.matches("e(\\.\\w+)+"))
            throw new IllegalArgumentException("Not a sort rule: " + sort);
        // The pattern accepts "e" followed by one or more dotted field names. For example,
        // "e.recvTime" passes, while "e.recvTime desc" fails because of the space. DESC is always
        // appended.
        return em.createQuery("select e from ReirInfo e ORDER BY " + sort +" DESC")
        .getResultList();
    }

    /**
     * 根据ID查询MagType
     * @param id String
     * @return MagType
     */
    public MagType findMagTypeById(String id){
    	return em.find(MagType.class, id);
    }

    /**
     * 添加MagType
     * @param magType MagType
     */
    public void addMagType(MagType magType) {
        em.persist(magType);
    }

    /**
     * 移除MagType
     * @param id String
     */
    public void removeMagType(String id) {
        // The id must exist, since the removal is given whatever findMagTypeById returns.
        em.remove(findMagTypeById(id));
    }

    /**
     * 更新MagType
     * @param magType MagType
     */
    public void updateMagType(MagType magType) {
        em.merge(magType);
    }

    /**
     * 获取最新的事件
     * @return String
     */
    public String findNewestEventId() {
        // setMaxResults(1) limits the fetch to the single event with the latest start time. No
        // events gives null.
        List list = em.createQuery("select e from EventInfo e order by e.startTime desc").setMaxResults(1).getResultList();

        if(list.size() == 0) {
            return null;
        }

        EventInfo info = (EventInfo)list.get(0);
        return info.getEventId();
    }

    /**
     * 根据预设定条件获取相关的Catalog信息
     * @param localInfo EventInfo
     * @param maxOriginDiff float
     * @param maxLocDiff float
     * @param maxMagDiff float
     * @return List
     */
    public List<Catalog> findCatalogR(EventInfo localInfo, float maxOriginDiff, float maxLocDiff, float maxMagDiff) {
        //origin time
        Date otime = localInfo.getCatalogs().get(0).getOriginTime();
        // The cast binds to maxOriginDiff before the multiplication, so fractional seconds are
        // dropped. For example, 2.7 becomes 2, giving a window of ±2000 ms.
        Date minTime = new Date(otime.getTime() - (int)maxOriginDiff*1000L);
        Date maxTime = new Date(otime.getTime() + (int)maxOriginDiff*1000L);

        //location
        float lat = localInfo.getCatalogs().get(0).getLat();
        // The same maxLocDiff widens both latitude and longitude. For example, lat 30.0 with 0.5
        // gives the open range (29.5, 30.5). All bounds are strict because the query uses > and <.
        float minLat = lat - maxLocDiff;
        float maxLat = lat + maxLocDiff;
        float lon = localInfo.getCatalogs().get(0).getLon();
        float minLon = lon - maxLocDiff;
        float maxLon = lon + maxLocDiff;

        //mag
        float m = localInfo.getCatalogs().get(0).getM();
        float minM = m - maxMagDiff;
        float maxM = m + maxMagDiff;

        // Only catalogs not attached to any event match here.
        List<Catalog> r = em.createQuery("select e from Catalog e " +
            "where e.originTime > :minTime and e.originTime < :maxTime and " +
            "e.lat > :minLat and e.lat < :maxLat and " +
            "e.lon > :minLon and e.lon < :maxLon and " +
            "e.m > :minM and e.m < :maxM and " +
            "e.eventInfo=null order by e.netCode, e.originTime")
        .setParameter("minTime", minTime, TemporalType.TIMESTAMP)
        .setParameter("maxTime", maxTime, TemporalType.TIMESTAMP)
        .setParameter("minLat", minLat)
        .setParameter("maxLat", maxLat)
        .setParameter("minLon", minLon)
        .setParameter("maxLon", maxLon)
        .setParameter("minM", minM)
        .setParameter("maxM", maxM)
        .getResultList();

        // The event's own catalogs are appended after the query results, so they always come last.
        r.addAll(localInfo.getCatalogs());
        return r;
    }

    /**
     * 根据预设定条件获取相关的Catalog信息
     * @param c Catalog
     * @param maxOriginDiff float
     * @param maxLocDiff float
     * @param maxMagDiff float
     * @param cascade boolean
     * @return List
     */
    public List<Catalog> findCatalog(Catalog c, float maxOriginDiff, float maxLocDiff, float maxMagDiff, boolean cascade) {
        //origin time
        Date otime = c.getOriginTime();
        // The window is built from the given catalog with the same truncation and strict bounds as
        // findCatalogR. Attached catalogs are included, and each result's phases and magnitudes
        // are loaded.
        Date minTime = new Date(otime.getTime() - (int)maxOriginDiff*1000L);
        Date maxTime = new Date(otime.getTime() + (int)maxOriginDiff*1000L);

        //location
        float lat = c.getLat();
        float minLat = lat - maxLocDiff;
        float maxLat = lat + maxLocDiff;
        float lon = c.getLon();
        float minLon = lon - maxLocDiff;
        float maxLon = lon + maxLocDiff;

        //mag
        float m = c.getM();
        float minM = m - maxMagDiff;
        float maxM = m + maxMagDiff;

        List<Catalog> cataList = em.createQuery("select e from Catalog e " +
            "where e.originTime > :minTime and e.originTime < :maxTime and " +
            "e.lat > :minLat and e.lat < :maxLat and " +
            "e.lon > :minLon and e.lon < :maxLon and " +
            "e.m > :minM and e.m < :maxM " +
            "order by e.netCode, e.originTime")
        .setParameter("minTime", minTime, TemporalType.TIMESTAMP)
        .setParameter("maxTime", maxTime, TemporalType.TIMESTAMP)
        .setParameter("minLat", minLat)
        .setParameter("maxLat", maxLat)
        .setParameter("minLon", minLon)
        .setParameter("maxLon", maxLon)
        .setParameter("minM", minM)
        .setParameter("maxM", maxM)
        .getResultList();

        for (Catalog cat : cataList) {
            cat.getPhases().size();
            cat.getMags().size();
        }
        return cataList;
    }

    /**
     * 根据预设定条件获取相关的Catalog信息
     * @param localInfo EventInfo
     * @param maxOriginDiff float
     * @param maxLocDiff float
     * @param maxMagDiff float
     * @return List
     */
    public List<Catalog> findCatalog(EventInfo localInfo, float maxOriginDiff, float maxLocDiff, float maxMagDiff) {
        //origin time
        Date otime = localInfo.getCatalogs().get(0).getOriginTime();
        // The window is built from the event's first catalog. Results are ordered by the united
        // event's nationEventId before network and origin time, and their collections are not
        // preloaded.
        Date minTime = new Date(otime.getTime() - (int)maxOriginDiff*1000L);
        Date maxTime = new Date(otime.getTime() + (int)maxOriginDiff*1000L);

        //location
        float lat = localInfo.getCatalogs().get(0).getLat();
        float minLat = lat - maxLocDiff;
        float maxLat = lat + maxLocDiff;
        float lon = localInfo.getCatalogs().get(0).getLon();
        float minLon = lon - maxLocDiff;
        float maxLon = lon + maxLocDiff;

        //mag
        float m = localInfo.getCatalogs().get(0).getM();
        float minM = m - maxMagDiff;
        float maxM = m + maxMagDiff;

        return em.createQuery("select e from Catalog e " +
            "where e.originTime > :minTime and e.originTime < :maxTime and " +
            "e.lat > :minLat and e.lat < :maxLat and " +
            "e.lon > :minLon and e.lon < :maxLon and " +
            "e.m > :minM and e.m < :maxM " +
            "order by e.eventInfo.uniEventId.nationEventId, e.netCode, e.originTime")
        .setParameter("minTime", minTime, TemporalType.TIMESTAMP)
        .setParameter("maxTime", maxTime, TemporalType.TIMESTAMP)
        .setParameter("minLat", minLat)
        .setParameter("maxLat", maxLat)
        .setParameter("minLon", minLon)
        .setParameter("maxLon", maxLon)
        .setParameter("minM", minM)
        .setParameter("maxM", maxM)
        .getResultList();
    }

    /**
     * 根据ID查询SeedConfig，并初始化关联
     * @param id long
     * @return SeedConfig
     */
    public SeedConfig findSeedConfig(long id){
        return findSeedConfig(id, true);
    }

    /**
     * 根据ID查询SeedConfig
     * @param id long
     * @param scCascade boolean
     * @return SeedConfig
     */
    public SeedConfig findSeedConfig(long id, boolean scCascade){
        // Returns null for an unknown id. Otherwise the cascading path runs its own find and may
        // return the cached instance.
        SeedConfig sc = em.find(SeedConfig.class, id);
        if(sc == null)
            return null;

        if(scCascade){
       	sc = cascadeSeedConfig(sc.getId());
        }
        return sc;
    }

    /**
     * 删除UniEventId
     * @param uniEventId String
     */
    public void deleteUniEventId(String uniEventId) {
        // An unknown id is ignored.
        UniEventId ue = em.find(UniEventId.class, uniEventId);
        if(ue != null) {
            em.remove(ue);
        }
    }

    /**
     * 删除Catalog，参数为eventInfoId和catalogId
     * @param eventInfoId String
     * @param catalogId String
     */
    public void deleteCatalog(String eventInfoId, String catalogId) {
    	// A null id on either side, or an id that matches nothing, returns without changes.
    	if(eventInfoId == null || catalogId == null)
    		return;

        EventInfo ei = em.find(EventInfo.class, eventInfoId);
        Catalog c = em.find(Catalog.class, catalogId);
        if(ei == null || c == null) {
        	logger.info("return null");
            return;
        }

        //清代外键
        deleteCatalogForeignKey(em, catalogId);

        //从事件中删除目录
        ei.getCatalogs().remove(c);

        //删除Catalog
        c.setEventInfo(null);
        em.remove(c);
    }

    /**
     * 删除catalog外键
     * @param em EntityManager
     * @param catalogId String
     */
    private void deleteCatalogForeignKey(EntityManager em, String catalogId) {
    	// Runs five bulk deletes for the rows that reference the catalog. Like all bulk JPQL, they
    	// act directly on the database and bypass the persistence context.
    	if(catalogId == null)
    		return;

    	em.createQuery("delete from Sourceparameter e " +
    	"where e.catalog.id= :catalogId")
    	.setParameter("catalogId", catalogId)
    	.executeUpdate();

    	em.createQuery("delete from ReirInfo e " +
    	"where e.catalog.id= :catalogId")
    	.setParameter("catalogId", catalogId)
    	.executeUpdate();

    	em.createQuery("delete from Momenttensor e " +
    	"where e.catalog.id= :catalogId")
    	.setParameter("catalogId", catalogId)
    	.executeUpdate();

    	em.createQuery("delete from RegFocmec e " +
    	"where e.catalog.id= :catalogId")
    	.setParameter("catalogId", catalogId)
    	.executeUpdate();

    	em.createQuery("delete from Sourceprocess e " +
       	"where e.catalog.id= :catalogId")
       	.setParameter("catalogId", catalogId)
       	.executeUpdate();
    }

    /**
     * 替换现有Catalog
     * @param eventInfoId String
     * @param origCatalogId String catalogId
     * @param newCatalog Catalog
     */
    public void replaceCatalog(String eventInfoId, String origCatalogId, Catalog newCatalog) {
        // Keeps the original catalog's identity and copies into it from newCatalog. Nothing
        // changes if the event or the catalog is unknown.
        EventInfo ei = em.find(EventInfo.class, eventInfoId);
    	Catalog origCatalog = em.find(Catalog.class, origCatalogId);
    	if(ei == null || origCatalog == null) {
        	logger.info("return null");
            return;
        }
    	logger.info(origCatalogId);

    	//only update some items

    	origCatalog.updateCatalog(newCatalog);

    	//replace phases and mags
    	for (Mag m : origCatalog.getMags()) {
			em.remove(m);
		}
    	for (Phase p : origCatalog.getPhases()) {
			em.remove(p);
		}

    	origCatalog.setMags(newCatalog.getMags());
    	origCatalog.setPhases(newCatalog.getPhases());

    	//设置新子实体与目录的关联
    	for (Mag m : origCatalog.getMags()) {
			m.setCatalog(origCatalog);
		}
    	for (Phase p : origCatalog.getPhases()) {
    		p.setCatalog(origCatalog);
    	}

    	em.merge(origCatalog);
    	// The sequence name is read from newCatalog.
    	updateCatalogSequence(em, newCatalog);
    }

    /**
     * 插入CaliInfo
     * @param ci CaliInfo
     */
    public void writeCaliInfo(CaliInfo ci){
        em.persist(ci);
    }

    /**
     * 根居ID查询CaliInfo
     * @param id long
     * @return CaliInfo
     */
    public CaliInfo findCaliInfo(long id){
    	return em.find(CaliInfo.class, id);
    }

    /**
     * 创建CaliParam
     * @param cp CaliParam
     */
    public void writeCaliParam(CaliParam cp){
    	em.persist(cp);
    }

    /**
     * free cache
     */
    public void findClear(){
    	// Detaches every managed entity; changes not yet flushed are not written.
    	em.clear();
    }

	public List<ReirInfo> findReirInfo() {
		return null;
	}

	// Replaces all source parameters of a catalog with the given one. An unknown catalog id does
	// nothing.
	public void writeSourceParameter(String catalogId, Sourceparameter sp) {
		Catalog c = em.find(Catalog.class, catalogId);
		if(c == null)
			return;
		//删除该目录原有的震源参数
		em.createQuery("delete from Sourceparameter s " +
				"where s.catalog.id= :catalogId")
		.setParameter("catalogId", catalogId)
		.executeUpdate();

		// The new record is tied to both the catalog and the catalog's event before the merge.
		sp.setCatalog(c);
		sp.setEventInfo(c.getEventInfo());
		em.merge(sp);
	}

	// Returns null for an unknown event; otherwise returns whatever offline info the event holds.
	public OffLineInfo getOffLineInfo(String eventInfoId) {
		EventInfo ei = em.find(EventInfo.class, eventInfoId);
		if(ei == null)
			return null;
		return ei.getOffLineInfo();
	}

	public List<EventInfo> findEventInfoList(Date begDate, Date endDate) {
		// Selects events whose start time lies in the half-open range [begDate, endDate), in start
		// order.
		return em.createQuery("select e from EventInfo e where " +
				"e.startTime >= :beg  and e.startTime < :end order by e.startTime")
	    .setParameter("beg", begDate)
	    .setParameter("end", endDate)
        .getResultList();

	}

	// The single-entity finders below return null when the id matches nothing.
	@Override
	public Mag findMag(long id) {
        return em.find(Mag.class, id);
	}

	@Override
	public StationAmplitude findStationAmplitudeById(String id) {
		return em.find(StationAmplitude.class, id);
	}

	@Override
	public StationMagnitude findStationMagnitudeById(String id) {
        return em.find(StationMagnitude.class, id);
	}

	@Override
	public Pick findPickById(String pickId) {
        return em.find(Pick.class, pickId);
	}

	/**
	 * @see cn.org.ralrivel.jopens.service.SeedVolumeService#updateCatalog(java.lang.String,java.util.List)
	 */
	public void updateCatalog(String cataId, List<StationMagnitude> sms) {
		// Merges station magnitudes into a catalog by id. An unknown catalog does nothing.
		Catalog c = em.find(Catalog.class, cataId);
		if(c == null)
			return;

		for (StationMagnitude sm : sms) {
			// An existing magnitude with the same id is unlinked, taken off the list and deleted
			// before the incoming one is linked and added. Ids not present are simply added.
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
	}

	public List<String> findCatalogSequenceName() {
		// Names come back in ascending order; an empty table gives an empty list.
		List<CatalogSequence> css = em.createQuery("select e from CatalogSequence e " +
				"order by e.sequenName")
		.getResultList();
		List<String> sns = new LinkedList<String>();
		for (CatalogSequence cs : css) {
			sns.add(cs.getSequenName());
		}
		return sns;
	}

	/**
	 * 更新目录序列表
	 * @param em EntityManager
	 * @param cata Catalog
	 */
	private void updateCatalogSequence(EntityManager em, Catalog cata) {
		// A null catalog or a null sequence name records nothing.
		if(cata != null){
			String seqName = cata.getSequenName();
			if(seqName != null) {
				CatalogSequence cs = em.find(CatalogSequence.class, seqName);
				// Only a name not yet stored gets a new row, so the first catalog registered under
				// a name stays linked to it. The catalog is looked up by id so the new row refers
				// to the managed instance.
				if(cs == null){
					cs = new CatalogSequence();
					cs.setSequenName(seqName);
					cs.setCatalog(em.find(Catalog.class, cata.getId()));
					em.persist(cs);
				}
			}
		}
	}
}

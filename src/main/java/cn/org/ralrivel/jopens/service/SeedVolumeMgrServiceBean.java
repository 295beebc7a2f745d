/*
 * Stateless EJB, exposed both locally and remotely, that extends the base seed volume service
 * bean. Its lifecycle methods load and destroy a SeedCache taken from Spring. It replaces event
 * deletion with a cascade that also removes catalogs, magnitudes, waveform links and the event's
 * own dataless. It replaces event reading with one that loads the lazy associations before
 * returning. It adds a full wipe, clearStationAndEvent, built on that deletion, plus a list of
 * catalog event ids.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.UniEventId;
import cn.org.ralrivel.jopens.entity.seed.Abbreviation;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.entity.seed.TimeSpan;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
@Local(SeedVolumeMgrService.class)
@Remote(SeedVolumeMgrService.class)
public class SeedVolumeMgrServiceBean extends SeedVolumeServiceBean implements
		SeedVolumeMgrService {
	static Logger logger = Logger.getLogger(SeedVolumeMgrServiceBean.class);
	/**
	 * Only logged; the Spring factory is loaded without it.
	 */
	@Resource(name="ejb/BeanFactoryPath", type = String.class)
	private String beanFactoryPath = "META-INF/SeedCache.xml";

	/**
	 * A failure leaves seedCache as it was and only logs warnings.
	 */
	@Override
	@PostConstruct
	public void postConstruct() {
		logger.info("beanFactoryPath = " + beanFactoryPath);
		try {
			SpringUtil util = new SpringUtil();
			util.loadBeanFactory();
			this.seedCache = (SeedCache) util.getBeanFactory().getBean(
					"seedCache");
		} catch (Exception ex) {
			logger.warn("Init seedCache in seedCache.xml failt!");
			logger.warn(ex.getMessage(), ex);
		}
	}

	@Override
	@PreDestroy
	public void destroy() {
		logger.info("destroy SeedCache");
		// The null check covers a failed postConstruct.
		if (this.seedCache != null) {
			this.seedCache.destroy();
		}
	}

	/**
	 * Unknown ids return quietly. Otherwise the steps run in order: unlink the unified id,
	 * bulk-delete waveform links, remove mags, catalogs and the event, and finally remove the
	 * event's dataless.
	 */
	@Override
	public void deleteEventInfo(String eventId, boolean bmeta) {
		// delete event related data from database.
		EventInfo info = em.find(EventInfo.class, eventId);
		if (info == null)
			return;
		UniEventId uid = info.getUniEventId();
		// Once no events refer to the unified id, the unified id itself is removed.
		if (uid != null) {
			uid.getEventInfos().remove(info);
			em.merge(uid);
			if (uid.getEventInfos().size() == 0)
				em.remove(uid);
		}

		// This JPQL bulk delete runs straight in the database, clearing waveform links before the
		// event row goes.
		Query query = em
				.createQuery(
				"delete from WaveformEvent w where w.eventInfo.eventId= :eventId")
				.setParameter("eventId", info.getEventId());
		query.executeUpdate();

		for (Catalog c : info.getCatalogs()) {
			for (Mag m : c.getMags()) {
				// Each mag's catalog reference is cleared before the mag is removed.
				m.setCatalog(null);
				em.remove(m);
			}
			em.remove(c);
		}
		em.remove(info);
		// Without own network info the method returns after deleting the event, so the event's
		// dataless stays.
		NetworkInfo ni = findNetworkInfoSelf();
		if (ni == null)
			return;
		// The default dataless is the one whose key is the own network's uni code.
		Dataless ddl = em.find(Dataless.class, ni.getUniCode());
		Dataless dl = info.getDataless();
		// the default dataless is kept
		if (dl != null && ddl != null && dl.getId() != ddl.getId()) {
			SeedConfig sc = dl.getSeedConfig();
			// The dataless is removed first, then its seed config.
			em.remove(dl);
			em.remove(sc);
		}
	}

	@Override
	public EventInfo readEventInfo(String eventId) {
		// touch lazy associations so they are loaded before returning
		long ct = 0;
		ct = System.currentTimeMillis();
		EventInfo ei = em.find(EventInfo.class, eventId);
		// Timings are whole seconds by integer division, so 999 ms logs 0.
		logger.info("ei time: " + (System.currentTimeMillis() - ct) / 1000);
		ct = System.currentTimeMillis();
		cascadeDataless(ei.getDataless());
		for (Station s : ei.getDataless().getSeedConfig().getStation()) {
			for (Channel c : s.getChannel()) {
				// Channel info is loaded only for channels that have one.
				if(c.getChannelInfo() != null){
					c.getChannelInfo().getId();
				}
			}
		}
		logger.info("cascadeDataless time: "
				+ (System.currentTimeMillis() - ct) / 1000);
		ct = System.currentTimeMillis();
		// default is lazy collection
		for (Catalog c : ei.getCatalogs()) {
			c.getMags().size();
			c.getPhases().size();
		}
		// size() loads the waveform events and gives the count that is logged.
		int size = ei.getWaveformEvents().size();
		logger.info("waveform time: "
				+ (System.currentTimeMillis() - ct) / 1000);
		logger.info("waveform size: " + size);
		return ei;
	}

	/**
	 * Loads the dataless's lazy collections by calling size(). It covers volume index blockettes
	 * 011/012 when present, the five abbreviation lists, each time span's blockettes, and each
	 * station's blockette 051 with its channels' responses and their 058 history values.
	 */
	private void cascadeDataless(Dataless dl) {
		if (dl.getVolumeIndex().getBlockette011() != null)
			dl.getVolumeIndex().getBlockette011().getPairs().size();
		if (dl.getVolumeIndex().getBlockette012() != null)
			dl.getVolumeIndex().getBlockette012().getSpans().size();

		// Abbreviation
		Abbreviation abbr = dl.getSeedConfig().getAbbreviation();
		@SuppressWarnings("unused")
		int size0 = abbr.getBlockette030().size();
		@SuppressWarnings("unused")
		int size1 = abbr.getBlockette031().size();
		@SuppressWarnings("unused")
		int size2 = abbr.getBlockette032().size();
		@SuppressWarnings("unused")
		int size3 = abbr.getBlockette033().size();
		@SuppressWarnings("unused")
		int size4 = abbr.getBlockette034().size();
		for (TimeSpan ts : dl.getTimeSpan()) {
			if (ts.getBlockette071() != null)
				ts.getBlockette071().getMagnitudes().size();
			// Only blockette 071 is null-checked; the 072 and 074 lists must be non-null.
			ts.getBlockette072().size();
			ts.getBlockette074().size();
		}

		for (Station sta : dl.getSeedConfig().getStation()) {
			sta.getBlockette051().size();
			for (Channel chn : sta.getChannel()) {
				chn.getResponse().size();
				for (Response r0 : chn.getResponse()) {
					if (r0.getBlockette058() != null)
						r0.getBlockette058().getHistoryValues().size();
				}
			}
		}
	}

	/**
	 * Returns the event ids of all CatalogC rows that have an event, in query order. Catalogs
	 * without an event are skipped, and an event with two catalogs appears twice.
	 */
	public List findEventList() {
		List caList = em.createQuery("select e from CatalogC e")
				.getResultList();
		List list = new LinkedList();
		for (Iterator iterator = caList.iterator(); iterator.hasNext();) {
			Catalog c = (Catalog) iterator.next();
			if (c.getEventInfo() != null)
				list.add(c.getEventInfo().getEventId());
		}
		return list;
	}

	/**
	 * Events are deleted while the own network info still exists, because deleteEventInfo needs it
	 * to spot and remove each non-default dataless. The default dataless and then the network info
	 * go last.
	 */
	public void clearStationAndEvent() {
		List<EventInfo> eiList = em.createQuery("select e from EventInfo e")
				.getResultList();
		for (EventInfo ei : eiList) {
			deleteEventInfo(ei.getEventId(), true);
		}

		Dataless dl = findDefaultDataless();
		if (dl != null) {
			SeedConfig sc = dl.getSeedConfig();
			em.remove(dl);
			em.remove(sc);
		}

		NetworkInfo ni = findNetworkInfoSelf();
		if (ni != null)
			em.remove(ni);
	}

}

/*
 * Links a local EventInfo to a unified event through a SeedVolumeService taken from a Spring
 * context. init or setBulletinService must run before any service call. setLocalEventInfo must run
 * before addEventInfo, deleteEventInfo, matchEventInfo or the three-tolerance findCatalog, because
 * they all read localEventInfo. The stored local event is a copy with its dataless dropped, its
 * unified id cleared and only CatalogC catalogs kept.
 */
package cn.org.ralrivel.jopens.client;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogC;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.UniEventId;
import cn.org.ralrivel.jopens.service.SeedVolumeService;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class UniCatalogClient {
	static Logger logger = Logger.getLogger(UniCatalogClient.class);

	private SeedVolumeService bulletinService;

	private EventInfo localEventInfo;

	/**
	 * The copy is assigned before validation, so when no CatalogC remains the exception leaves
	 * that filtered copy in place. Removal edits the copy's own list, not the caller's.
	 */
	public void setLocalEventInfo(EventInfo localEventInfo) throws Exception {
		this.localEventInfo = copyEventInfo(localEventInfo);
		this.localEventInfo.setUniEventId(null);

		Iterator<Catalog> it = this.localEventInfo.getCatalogs().iterator();
		while (it.hasNext()) {
			Catalog c = it.next();
			if (!(c instanceof CatalogC))
				it.remove();
		}
		if (this.localEventInfo.getCatalogs().size() == 0) {
			throw new IllegalArgumentException(
					"EventInfo should contain C type Catalog.");
		}
	}

	public void init(String bulletionConfFile) throws Exception {
		ApplicationContext ctx = new FileSystemXmlApplicationContext(
				new String[] { bulletionConfFile });
		bulletinService = (SeedVolumeService) ctx.getBean("bulletinService");
	}

	/**
	 * Creates a unified id holding just this event and stamped with the current time. The event is
	 * linked both ways before the write.
	 */
	public void addEventInfo() throws Exception {
		UniEventId uniEventId = new UniEventId();
		uniEventId.setSaveTime(new Date());
		uniEventId.setNationEventId(localEventInfo.getEventId());

		Collection<EventInfo> col = new LinkedList<EventInfo>();
		col.add(localEventInfo);
		uniEventId.setEventInfos(col);
		localEventInfo.setUniEventId(uniEventId);

		bulletinService.writeUniEventId(uniEventId);
	}

	public void deleteEventInfo() throws Exception {
		bulletinService.deleteEventInfo(localEventInfo.getEventId(), false);
	}

	public void matchEventInfo(String uniEventId) throws Exception {
		bulletinService.updateUniEventId(uniEventId, localEventInfo);
	}

	/**
	 * The three tolerances are passed to the service unchanged.
	 */
	public List<Catalog> findCatalog(float maxOriginDiff, float maxLocDiff,
			float maxMagDiff) throws Exception {
		return bulletinService.findCatalog(localEventInfo, maxOriginDiff,
				maxLocDiff, maxMagDiff);
	}

	public Catalog findCatalog(String cataId) throws Exception {
		return bulletinService.findCatalog(cataId);
	}

	/**
	 * BeanUtils copies properties onto a new bean; a copy failure is printed and the partly filled
	 * bean is still returned. The catalog list is new, but it holds the same Catalog objects, so
	 * re-parenting them and zeroing their Mag and Phase ids also changes the caller's event.
	 */
	private static EventInfo copyEventInfo(EventInfo from) {
		EventInfo to = new EventInfo();
		try {
			BeanUtils.copyProperties(to, from);
		} catch (Exception e) {
			e.printStackTrace();
		}
		to.setDataless(null);
		to.setCatalogs(new LinkedList<Catalog>(from.getCatalogs()));
		for (Catalog c : to.getCatalogs()) {
			c.setEventInfo(to);
			for (Mag m : c.getMags()) {
				m.setId(0l);
				m.setCatalog(c);
			}
			for (Phase p : c.getPhases()) {
				p.setId(0l);
				p.setCatalog(c);
			}
		}
		return to;
	}

	public SeedVolumeService getBulletinService() {
		return bulletinService;
	}

	public void setBulletinService(SeedVolumeService bulletinService) {
		this.bulletinService = bulletinService;
	}

	/**
	 * Only builds the service from bulletin.xml; no event is processed.
	 */
	public static void main(String[] args) throws Exception {
		UniCatalogClient client = new UniCatalogClient();
		client.init("bulletin.xml");
	}
}

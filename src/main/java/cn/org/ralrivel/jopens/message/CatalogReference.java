/*
 * Message reference holding an event id and a catalog id, resolved on demand by handing the
 * matching field to the given SeedVolumeService lookup.
 */
package cn.org.ralrivel.jopens.message;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.service.SeedVolumeService;

import java.io.Serializable;

public class CatalogReference extends PublicObjectReference implements Serializable {
	public String eventId;
	public String catalogId;

	public EventInfo findEventInfo(SeedVolumeService svs) {
		return svs.findEventInfo(eventId);
	}
	
	public Catalog findCatalog(SeedVolumeService svs) {
		return svs.findCatalog(catalogId);
	}
}

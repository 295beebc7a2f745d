/*
 * Message reference carrying one event id, resolved to an EventInfo through the SeedVolumeService
 * passed to findEventInfo.
 */
package cn.org.ralrivel.jopens.message;

import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.service.SeedVolumeService;

import java.io.Serializable;

public class EventInfoReference extends PublicObjectReference implements Serializable {
	public String eventId;

	public EventInfo findEventInfo(SeedVolumeService svs) {
		return svs.findEventInfo(eventId);
	}
}

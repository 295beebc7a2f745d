/*
 * Serializable container for the station amplitudes, picks, events and catalogs of a message, each
 * kept in its own list that starts empty. The getters hand out the live lists, so callers add to
 * them directly. The count and indexed accessors read those same lists.
 */
package cn.org.ralrivel.jopens.message;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Pick;
import cn.org.ralrivel.jopens.entity.StationAmplitude;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class EventParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<StationAmplitude> stationAmplitudes = new LinkedList<StationAmplitude>();
	private List<Pick> picks = new LinkedList<Pick>();
	private List<EventInfo> events = new LinkedList<EventInfo>();
	private List<Catalog> catalogs = new LinkedList<Catalog>();

	public void add(EventInfo ei) {
		// Inserts at the head, so the most recently added event sits at index 0 for getEventInfo.
		events.add(0, ei);
	}
	
	/**
	 * Linear scan that returns the first catalog whose id equals cataId, or null when none matches
	 * or the list is empty.
	 */
	public Catalog findCatalog(String cataId) {
		Catalog c = null;
		for(Catalog cat : catalogs) {
			if(cat.getId().equals(cataId)) {
				c = cat;
				break;
			}
		}
		
		return c;
	}
	
	public EventInfo getEventInfo(int idx) {
		return events.get(idx);
	}
	public Catalog getCatalog(int idx) {
		return catalogs.get(idx);
	}
	
	public int eventInfoCount() {
		return events.size();
	}
	public int catalogCount() {
		return catalogs.size();
	}
	public int stationAmplitudeCount() {
		return stationAmplitudes.size();
	}
	public int pickCount() {
		return picks.size();
	}

	public List<Pick> getPicks() {
		return picks;
	}

	public List<StationAmplitude> getStationAmplitudes() {
		return stationAmplitudes;
	}

	public List<EventInfo> getEvents() {
		return events;
	}

	public List<Catalog> getCatalogs() {
		return catalogs;
	}

}

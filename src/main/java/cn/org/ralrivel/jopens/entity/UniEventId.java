/*
 * JPA entity for the Event_id_relat table that links a nation-level event id to a regional event
 * id, together with the time the link was saved. It also owns the EventInfo rows that carry the
 * same nation id. The nation id is the key, so one nation event maps to at most one row here.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "Event_id_relat")
public class UniEventId implements Serializable {
	private static final long serialVersionUID = -6141688258825495212L;
	@Column(name = "Region_event_id", length = 40)
	private String regionEventId;
	/**
	 * The nation id, not the region id, is the primary key, and it has no generator, so it must be
	 * set before persisting.
	 */
	@Id
	@Column(name = "Nation_event_id", length = 40)
	private String nationEventId;

	@Column(name = "Save_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date saveTime;

	/**
	 * With a join column on a one-to-many, the Nation_event_id foreign key sits in the EventInfo
	 * table, not in this one. Lazy fetching loads the collection on first access, which needs an
	 * open persistence context. Cascade ALL saves and removes the EventInfo rows together with
	 * this one. nullable=true lets EventInfo rows exist without a link.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)  
	@JoinColumn(name="Nation_event_id", nullable=true)
	private Collection<EventInfo> eventInfos;	
	
	public String getNationEventId() {
		return nationEventId;
	}

	public void setNationEventId(String nationEventId) {
		this.nationEventId = nationEventId;
	}

	public Date getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(Date saveTime) {
		this.saveTime = saveTime;
	}

	public Collection<EventInfo> getEventInfos() {
		return eventInfos;
	}

	public void setEventInfos(Collection<EventInfo> eventInfos) {
		this.eventInfos = eventInfos;
	}

	public String getRegionEventId() {
		return regionEventId;
	}

	public void setRegionEventId(String regionEventId) {
		this.regionEventId = regionEventId;
	}

}

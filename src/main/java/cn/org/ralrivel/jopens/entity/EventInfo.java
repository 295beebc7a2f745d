package cn.org.ralrivel.jopens.entity;

import cn.org.ralrivel.jopens.entity.seed.Dataless;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * JPA entity for Event_info, keyed by a caller-supplied event id rather than a generated one.
 */
@Entity
@Table(name = "Event_info")
public class EventInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * No generator: eventId must be set, at most 40 characters, before persisting.
	 */
	@Id
	@Column(name = "Event_id", length = 40)
	private String eventId;
	
	/**
	 * Times are split into a TIMESTAMP plus a separate milliseconds column; for 12:00:05.250 store
	 * startTime at 12:00:05 and startTimeFrac 250.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Start_time")
	private Date startTime;// 起始时间
	@Column(name = "Start_time_frac")
	private int startTimeFrac;// 起始时间（千分之一秒）
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "End_time")
	private Date endTime;// 结束时间
	@Column(name = "End_time_frac")
	private int endTimeFrac;// 结束时间（千分之一秒）
	/**
	 * Persist and merge cascade to the Dataless, but removing the event leaves it in place.
	 */
	@OneToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE})
	@JoinColumn(name = "Dataless_id", nullable=true)
	private Dataless dataless;
	/**
	 * Catalogs are owned through the Event_id column on the catalog table; every operation,
	 * including remove, cascades, and the list loads only on first access.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch=FetchType.LAZY)
	@JoinColumn(name = "Event_id")
	private List<Catalog> catalogs;
	/**
	 * Same ownership by Event_id column for waveform events; the Set cannot hold duplicate
	 * entries.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch=FetchType.LAZY)
	@JoinColumn(name = "Event_id", nullable=true)
	private Set<WaveformEvent> WaveformEvents;
	/**
	 * Many events can share one national event id; nothing cascades, so it must already be
	 * persistent.
	 */
	@ManyToOne
	@JoinColumn(name = "Nation_event_id", nullable=true)
	private UniEventId uniEventId;
	/**
	 * Full cascade: deleting the event also deletes its off-line record.
	 */
	@OneToOne(cascade=CascadeType.ALL)
	@JoinColumn(name ="Off_line_id", nullable=true)
	private OffLineInfo offLineInfo;
	/**
	 * The preferred catalog is a separate reference through its own column, with only merge
	 * cascading; it is normally expected to be one of the catalogs.
	 */
	@OneToOne(cascade=CascadeType.MERGE)
	@JoinColumn(name ="Prefered_catalog_id",nullable=true)
	private Catalog preferedCatalog;
	/**
	 * Only merge cascades, so a new Mag must be persisted on its own before the event.
	 */
	@OneToOne(cascade=CascadeType.MERGE)
	@JoinColumn(name ="Prefered_magnitude_id",nullable=true)
	private Mag preferedMagnitude;
	@Column(name = "Create_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date createTime;// 创建时间
	@Column(name = "Create_time_frac")
	private int createTimeFrac;// 创建时间（千分之一秒）
	
	/**
	 * @return the endTimeFrac
	 */
	public int getEndTimeFrac() {
		return endTimeFrac;
	}
	/**
	 * @param endTimeFrac the endTimeFrac to set
	 */
	public void setEndTimeFrac(int endTimeFrac) {
		this.endTimeFrac = endTimeFrac;
	}
	/**
	 * @return the endTime
	 */
	public Date getEndTime() {
		return endTime;
	}
	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	/**
	 * @return the startTimeFrac
	 */
	public int getStartTimeFrac() {
		return startTimeFrac;
	}
	/**
	 * @param startTimeFrac the startTimeFrac to set
	 */
	public void setStartTimeFrac(int startTimeFrac) {
		this.startTimeFrac = startTimeFrac;
	}
	/**
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}
	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	/**
	 * @return the eventId
	 */
	public String getEventId() {
		return eventId;
	}
	/**
	 * @param eventId the eventId to set
	 */
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	/**
	 * @return the catalogs
	 */
	public List<Catalog> getCatalogs() {
		return catalogs;
	}
	/**
	 * @param catalogs the catalogs to set
	 */
	public void setCatalogs(List<Catalog> catalogs) {
		this.catalogs = catalogs;
	}
	/**
	 * @return the waveformEvents
	 */
	public Set<WaveformEvent> getWaveformEvents() {
		return WaveformEvents;
	}
	/**
	 * @param waveformEvents the waveformEvents to set
	 */
	public void setWaveformEvents(Set<WaveformEvent> waveformEvents) {
		WaveformEvents = waveformEvents;
	}
	/**
	 * @return the uniEventId
	 */
	public UniEventId getUniEventId() {
		return uniEventId;
	}
	/**
	 * @param uniEventId the uniEventId to set
	 */
	public void setUniEventId(UniEventId uniEventId) {
		this.uniEventId = uniEventId;
	}
	/**
	 * @return the dataless
	 */
	public Dataless getDataless() {
		return dataless;
	}
	/**
	 * @param dataless the dataless to set
	 */
	public void setDataless(Dataless dataless) {
		this.dataless = dataless;
	}
	/**
	 * @return the offLineInfo
	 */
	public OffLineInfo getOffLineInfo() {
		return offLineInfo;
	}
	/**
	 * @param offLineInfo the offLineInfo to set
	 */
	public void setOffLineInfo(OffLineInfo offLineInfo) {
		this.offLineInfo = offLineInfo;
	}
	/**
	 * @return the preferedCatalog
	 */
	public Catalog getPreferedCatalog() {
		return preferedCatalog;
	}
	/**
	 * @param preferedCatalog the preferedCatalog to set
	 */
	public void setPreferedCatalog(Catalog preferedCatalog) {
		this.preferedCatalog = preferedCatalog;
	}
	/**
	 * @return the preferedMagnitude
	 */
	public Mag getPreferedMagnitude() {
		return preferedMagnitude;
	}
	/**
	 * @param perferedMagnitude the preferedMagnitude to set
	 */
	public void setPreferedMagnitude(Mag perferedMagnitude) {
		this.preferedMagnitude = perferedMagnitude;
	}
	/**
	 * @return the createTime
	 */
	public Date getCreateTime() {
		return createTime;
	}
	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	/**
	 * @return the createTimeFrac
	 */
	public int getCreateTimeFrac() {
		return createTimeFrac;
	}
	/**
	 * @param createTimeFrac the createTimeFrac to set
	 */
	public void setCreateTimeFrac(int createTimeFrac) {
		this.createTimeFrac = createTimeFrac;
	}
}

/*
 * Maps a per-station magnitude to the Station_magnitude table, keyed by a text id that buildId
 * derives from the catalog, the magnitude type and the embedded channel locator. Many magnitudes
 * may share one Catalog, and each owns one StationAmplitude that follows every cascaded operation.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The persistent class for the station_magnitude database table.
 * 
 */
@Entity
@Table(name="Station_magnitude")
public class StationMagnitude implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Assigned, not generated: set it from buildId before persisting and keep it within 80
	 * characters.
	 */
	@Id
    @Column(name = "id", length = 80)
	private String id;

	@Embedded
	private ChannelLocator channelLocator;
	
	@Column(name="Magnitude_type", length = 16)
	private String magnitudeType;

	@Column(name="Magnitude_error")
	private Float magnitudeError;

	@Column(name="Method_id", length = 16)
	private String methodId;

	@Column(name="Create_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date createTime;

	@Column(name="Create_time_frac")
	private int createTimeFrac;

	/**
	 * Nothing cascades to the Catalog, so it must be persisted on its own; the nullable join
	 * column lets a magnitude exist without one, though buildId then fails.
	 */
	@ManyToOne
	@JoinColumn(name="Catalog_id", nullable=true)
	private Catalog catalog;

	//one-to-one association to StationAmplitude
	@OneToOne(cascade=CascadeType.ALL)
	@JoinColumn(name="Station_amplitude_id", nullable=true)
	private StationAmplitude stationAmplitude;

	public StationMagnitude() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMagnitudeType() {
		return this.magnitudeType;
	}

	public void setMagnitudeType(String magnitudeType) {
		this.magnitudeType = magnitudeType;
	}

	public Float getMagnitudeError() {
		return this.magnitudeError;
	}

	public void setMagnitudeError(Float magnitudeError) {
		this.magnitudeError = magnitudeError;
	}

	public String getMethodId() {
		return this.methodId;
	}

	public void setMethodId(String methodId) {
		this.methodId = methodId;
	}

	public Date getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getCreateTimeFrac() {
		return this.createTimeFrac;
	}

	public void setCreateTimeFrac(int createTimeFrac) {
		this.createTimeFrac = createTimeFrac;
	}

	public StationAmplitude getStationAmplitude() {
		return this.stationAmplitude;
	}

	/**
	 * With cascade ALL, persisting, merging or removing the magnitude does the same to this
	 * amplitude, so deleting a magnitude also deletes its StationAmplitude row.
	 */
	public void setStationAmplitude(StationAmplitude stationAmplitude) {
		this.stationAmplitude = stationAmplitude;
	}

	/**
	 * Calls getCatalog().getId(), so a null catalog throws NullPointerException; the locator is
	 * appended through its string form, giving "null" when absent. Catalog id "C1", type "A" and
	 * locator text "X" give "C1#staMag.A.X".
	 */
	public static String buildId(StationMagnitude sm) {
		return sm.getCatalog().getId() + "#staMag." + sm.magnitudeType + "." + sm.channelLocator;
	}
	public Catalog getCatalog() {
		return catalog;
	}
	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

}

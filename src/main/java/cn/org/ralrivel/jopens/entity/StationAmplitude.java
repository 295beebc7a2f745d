/*
 * Maps a station amplitude measurement to the Station_amplitude table, keyed by a text id that the
 * caller builds rather than one the provider generates. Numeric readings use Float and Integer
 * wrappers so an unknown value persists as NULL, while the two fractional time parts are primitive
 * ints that start at 0. buildId derives the key from the linked Pick and the amplitude type, and
 * the caller stores it with setId before persisting.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The persistent class for the station_amplitude database table.
 * 
 */
@Entity
@Table(name="Station_amplitude")
public class StationAmplitude implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The key is not generated: it must be set before persist and fit in 80 characters, and two
	 * amplitudes with the same pick and amplitude type get the same key from buildId and collide
	 * as primary keys.
	 */
	@Id
	@Column(name = "id", length = 80)
	private String id;

	@Column(name="Amplitude_type", length = 16)
	private String amplitudeType;

	@Column(name="Amplitude_value")
	private Float amplitudeValue;

	@Column(name="amplitude_error")
	private Float amplitudeError;

	@Column(name="Period_value")
	private Float peroidValue;

	@Column(name="Peroid_error")
	private Float peroidError;

	@Column(name="Peroid_used")
	private Integer peroidUsed;

	/**
	 * The reference time is split into this TIMESTAMP and the int in Time_window_ref_frac, so both
	 * must be copied to carry the full value; Create_time pairs with Create_time_frac the same
	 * way.
	 */
	@Column(name="Time_window_ref")
	@Temporal(TemporalType.TIMESTAMP)
	private Date timeWindowReference;
	
	@Column(name="Time_window_ref_frac")
	private int timeWindowReferenceFrac;

	@Column(name="Time_window_begin")
	private Float timeWindowBegin;

	@Column(name="Time_window_end")
	private Float timeWindowEnd;

	@Column(name="Time_window_used")
	private Integer timeWindowUsed;

	@Column(name="Method_id", length = 16)
	private String methodId;

	@Column(name="Create_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date createTime;

	@Column(name="Create_time_frac")
	private int createTimeFrac;

	/**
	 * Nothing cascades to the Pick, so it must be persisted on its own; the join column allows
	 * null, and with no fetch type the link loads eagerly.
	 */
	@OneToOne
	@JoinColumn(name="Pick_id", nullable=true)
	private Pick pick;

	public StationAmplitude() {
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAmplitudeType() {
		return this.amplitudeType;
	}

	public void setAmplitudeType(String amplitudeType) {
		this.amplitudeType = amplitudeType;
	}

	public Float getAmplitudeValue() {
		return this.amplitudeValue;
	}

	public void setAmplitudeValue(Float amplitudeValue) {
		this.amplitudeValue = amplitudeValue;
	}

	public Float getAmplitudeError() {
		return this.amplitudeError;
	}

	public void setAmplitudeError(Float amplitudeError) {
		this.amplitudeError = amplitudeError;
	}

	public Float getPeroidValue() {
		return this.peroidValue;
	}

	public void setPeroidValue(Float peroidValue) {
		this.peroidValue = peroidValue;
	}

	public Float getPeroidError() {
		return this.peroidError;
	}

	public void setPeroidError(Float peroidError) {
		this.peroidError = peroidError;
	}

	public Integer getPeroidUsed() {
		return this.peroidUsed;
	}

	public void setPeroidUsed(Integer peroidUsed) {
		this.peroidUsed = peroidUsed;
	}

	public Date getTimeWindowReference() {
		return this.timeWindowReference;
	}

	public void setTimeWindowReference(Date timeWindowReference) {
		this.timeWindowReference = timeWindowReference;
	}

	public int getTimeWindowReferenceFrac() {
		return this.timeWindowReferenceFrac;
	}

	public void setTimeWindowReferenceFrac(int timeWindowReferenceFrac) {
		this.timeWindowReferenceFrac = timeWindowReferenceFrac;
	}

	public Float getTimeWindowBegin() {
		return this.timeWindowBegin;
	}

	public void setTimeWindowBegin(Float timeWindowBegin) {
		this.timeWindowBegin = timeWindowBegin;
	}

	public Float getTimeWindowEnd() {
		return this.timeWindowEnd;
	}

	public void setTimeWindowEnd(Float timeWindowEnd) {
		this.timeWindowEnd = timeWindowEnd;
	}

	public Integer getTimeWindowUsed() {
		return this.timeWindowUsed;
	}

	public void setTimeWindowUsed(Integer timeWindowUsed) {
		this.timeWindowUsed = timeWindowUsed;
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

	public Pick getPick() {
		return pick;
	}

	public void setPick(Pick pick) {
		this.pick = pick;
	}
	
	/**
	 * Concatenates the id from Pick.buildId, the literal "#amp." and the amplitude type: a pick id
	 * of "P1" and type "A" give "P1#amp.A", and a null type puts the text "null" at the end. The
	 * result is only returned; the id field stays unchanged until setId is called with it.
	 */
	public static String buildId(StationAmplitude sa) {
		return Pick.buildId(sa.pick) + "#amp." + sa.amplitudeType;
	}

}

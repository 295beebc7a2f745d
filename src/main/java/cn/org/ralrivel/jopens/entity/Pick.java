/*
 * Stores one pick on a channel under a String key that callers supply, because the id has no
 * generated value. buildId derives such a key from the pick time and channel locator, so both must
 * be set before the key is built and passed to setId. The pick time and the creation time are each
 * split into a Date and an int fraction. The four Double fields may stay null, while the int
 * fractions read 0 when unset.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "Pick")
public class Pick implements Serializable {
	/**
	 * Not generated, so assign it before persisting, for example from buildId. The column holds up
	 * to 80 characters.
	 */
	@Id
	@Column(name = "id", length = 80)
	private String id;
	@Embedded
	private ChannelLocator channelLocator;
	@Column(name = "Picker_id", length = 80)
	private String pickerId;
	@Column(name = "Filter_id", length = 80)
	private String filterId;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Pick_time")
	private Date pickTime;
	@Column(name = "Pick_time_frac")
	private int pickTimeFrac;
	@Column(name = "Phase_hint_code", length = 16)
	private String phaseHintCode;
	private Double slowness;
	private Double slownessErr;
	private Double azimuth;
	private Double azimuthErr;
	@Column(name = "Status", length = 64)
	private String status;
	@Column(name = "Create_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date createTime;
	@Column(name = "Create_time_frac")
	private int createTimeFrac;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ChannelLocator getChannelLocator() {
		return channelLocator;
	}

	public void setChannelLocator(ChannelLocator channelLocator) {
		this.channelLocator = channelLocator;
	}

	public String getPickerId() {
		return pickerId;
	}

	public void setPickerId(String pickerId) {
		this.pickerId = pickerId;
	}

	public String getFilterId() {
		return filterId;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public Date getPickTime() {
		return pickTime;
	}

	public void setPickTime(Date pickTime) {
		this.pickTime = pickTime;
	}

	public int getPickTimeFrac() {
		return pickTimeFrac;
	}

	public void setPickTimeFrac(int pickTimeFrac) {
		this.pickTimeFrac = pickTimeFrac;
	}

	public String getPhaseHintCode() {
		return phaseHintCode;
	}

	public void setPhaseHintCode(String phaseHintCode) {
		this.phaseHintCode = phaseHintCode;
	}

	public Double getSlowness() {
		return slowness;
	}

	public void setSlowness(Double slowness) {
		this.slowness = slowness;
	}

	public Double getSlownessErr() {
		return slownessErr;
	}

	public void setSlownessErr(Double slownessErr) {
		this.slownessErr = slownessErr;
	}

	public Double getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(Double azimuth) {
		this.azimuth = azimuth;
	}

	public Double getAzimuthErr() {
		return azimuthErr;
	}

	public void setAzimuthErr(Double azimuthErr) {
		this.azimuthErr = azimuthErr;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getCreateTimeFrac() {
		return createTimeFrac;
	}

	public void setCreateTimeFrac(int createTimeFrac) {
		this.createTimeFrac = createTimeFrac;
	}

	/**
	 * Formats pickTime as year-month-day hour:minute:second.millisecond, then a space and
	 * channelLocator.toString(). For example, a pick at 08:15:30.250 yields a key whose time part
	 * ends in 08:15:30.250, followed by the locator text. pickTimeFrac is not part of the key, so
	 * two picks in the same millisecond on the same locator get the same id. Both pck and its
	 * channel locator must be non-null.
	 */
	public static String buildId(Pick pck) {
		return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL %2$s",
				pck.pickTime, pck.getChannelLocator().toString());
	}

}

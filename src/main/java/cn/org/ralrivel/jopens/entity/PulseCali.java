/*
 * Maps one Pulse_cali row. A channel is identified by four separate code columns rather than an
 * embedded locator, with a start time split into a Date and an int fraction, a processing time,
 * float pulse and response values, and int identifiers and unit codes. No defaults are set, so
 * numbers read 0 and strings null until assigned. The id is generated on persist. Because @Id sits
 * on a field, the provider reads fields directly, so accessor names such as getMDamp or
 * setUnitofSignalres do not affect the column mapping.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "Pulse_cali")
public class PulseCali implements Serializable {
	/**
	 * Generated by the provider on persist. It reads 0 before that.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;
	/**
	 * Column lengths 2, 5, 2 and 3 bound the four codes in the generated schema.
	 */
	@Column(name = "Net_code", length = 2)
	private String netCode;
	@Column(name = "Sta_code", length = 5)
	private String staCode;
	@Column(name = "Loc_id", length = 2)
	private String locId;
	@Column(name = "Chn_code", length = 3)
	private String chnCode;
	@Column(name = "Instrument_id")
	private int instrumentId;
	@Column(name = "Datarecord_id")
	private int datarecordId;
	/**
	 * Two accessor pairs, getUnitofSignalRes/setUnitofSignalres and
	 * getUnitOfSignalRes/setUnitOfSignalRes, read and write this one field.
	 */
	@Column(name = "UnitOfSignalRes")
	private int unitOfSignalRes;
	@Column(name = "UnitOfCaliInput")
	private int unitOfCaliInput;
	@Column(name = "Samp_rate")
	private float sampRate;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Start_time")
	private Date startTime;
	/**
	 * Stored beside startTime as a separate int. It defaults to 0 when only the Date is set.
	 */
	@Column(name = "Start_time_frac")
	private int startTimeFrac;
	/**
	 * Unlike startTime, has no fraction column of its own.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Proc_time")
	private Date procTime;
	@Column(name = "Pulse_amp")
	private float pulseAmp;
	@Column(name = "Pulse_width")
	private float pulseWidth;
	@Column(name = "M_periods")
	private float mPeriods;
	@Column(name = "M_damp")
	private float mDamp;
	@Column(name = "Sensitivity")
	private float sensitivity;
	@Column(name = "Q_cali")
	private int qCali;
	@Column(name = "Remark", length = 256)
	private String remark;

	private static final long serialVersionUID = 1L;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public float getMDamp() {
		return this.mDamp;
	}

	public void setMDamp(float mDamp) {
		this.mDamp = mDamp;
	}

	/**
	 * Same field as getUnitOfSignalRes. Only the capitalisation of the name differs.
	 */
	public int getUnitofSignalRes() {
		return unitOfSignalRes;
	}

	/**
	 * Writes the same field as setUnitOfSignalRes, so a later call to either one wins.
	 */
	public void setUnitofSignalres(int unitofSignalRes) {
		this.unitOfSignalRes = unitofSignalRes;
	}

	public int getQCali() {
		return this.qCali;
	}

	public void setQCali(int qCali) {
		this.qCali = qCali;
	}

	public int getDatarecordId() {
		return this.datarecordId;
	}

	public void setDatarecordId(int datarecordId) {
		this.datarecordId = datarecordId;
	}

	public float getSensitivity() {
		return this.sensitivity;
	}

	public void setSensitivity(float sensitivity) {
		this.sensitivity = sensitivity;
	}

	public int getStartTimeFrac() {
		return this.startTimeFrac;
	}

	public void setStartTimeFrac(int startTimeFrac) {
		this.startTimeFrac = startTimeFrac;
	}

	public int getInstrumentId() {
		return this.instrumentId;
	}

	public void setInstrumentId(int instrumentId) {
		this.instrumentId = instrumentId;
	}

	public float getPulseAmp() {
		return this.pulseAmp;
	}

	public void setPulseAmp(float pulseAmp) {
		this.pulseAmp = pulseAmp;
	}

	public String getChnCode() {
		return this.chnCode;
	}

	public void setChnCode(String chnCode) {
		this.chnCode = chnCode;
	}

	public float getPulseWidth() {
		return this.pulseWidth;
	}

	public void setPulseWidth(float pulseWidth) {
		this.pulseWidth = pulseWidth;
	}

	public Date getProcTime() {
		return this.procTime;
	}

	public void setProcTime(Date procTime) {
		this.procTime = procTime;
	}

	public String getNetCode() {
		return this.netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public float getMPeriods() {
		return this.mPeriods;
	}

	public void setMPeriods(float mPeriods) {
		this.mPeriods = mPeriods;
	}

	public Date getStartTime() {
		return this.startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public String getLocId() {
		return locId;
	}

	public void setLocId(String locId) {
		this.locId = locId;
	}

	public float getSampRate() {
		return sampRate;
	}

	public void setSampRate(float sampRate) {
		this.sampRate = sampRate;
	}

	public String getStaCode() {
		return staCode;
	}

	public void setStaCode(String staCode) {
		this.staCode = staCode;
	}

	public int getUnitOfSignalRes() {
		return unitOfSignalRes;
	}

	public void setUnitOfSignalRes(int unitOfSignalRes) {
		this.unitOfSignalRes = unitOfSignalRes;
	}

	public int getUnitOfCaliInput() {
		return unitOfCaliInput;
	}

	public void setUnitOfCaliInput(int unitOfCaliInput) {
		this.unitOfCaliInput = unitOfCaliInput;
	}

}

/*
 * Maps each row of the Sine_cali table to a serializable JPA entity holding one sine-calibration
 * result for a network, station, location and channel. The channel identity is four code strings,
 * and the instrument and source data record are plain int ids rather than entity relations. The
 * start time is split into a TIMESTAMP Date and a separate int fraction. The calibration parameter
 * file is a large-object string stored next to the resulting sensitivity and quality factor. All
 * numeric columns are primitives, so unset values are written as 0.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 
 * entity - Sine_cali 正弦校准结果表
 * 
 */
@Entity
@Table(name = "Sine_cali")
public class SineCali implements Serializable {

	// 记录编号
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	// 台网代码
	@Column(name = "Net_code", length = 2)
	private String netCode;

	// 测站代码
	@Column(name = "Sta_code", length = 5)
	private String staCode;

	// 位置码
	@Column(name = "Loc_id", length = 2)
	private String locId;

	// 通道
	@Column(name = "Chn_code", length = 3)
	private String chnCode;

	// 仪器编号
	@Column(name = "Instrument_id")
	private int instrumentId;

	// 原始记录编号
	@Column(name = "Datarecord_id")
	private int datarecordId;

	// 校准输入信号单位
	@Column(name = "UnitOfCaliInput")
	private int unitOfCaliInput;

	// 校准输出信号单位
	@Column(name = "UnitOfSignalRes")
	private int unitOfSignalRes;

	// 采样率（Hz）
	@Column(name = "Samp_rate")
	private float sampRate;

	// 校准起始时间
	@Column(name = "Start_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date startTime;

	// 微秒时间
	@Column(name = "Start_time_frac")
	private int startTimeFrac;

	// 处理时间
	@Column(name = "Proc_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date procTime;

	// 校准参数文件
	@Lob
	@Column(name = "Sine_par")
	private String sinePar;

	// 灵敏度
	@Column(name = "Sensitivity")
	private float sensitivity;

	// 质量因子
	@Column(name = "Q_cali")
	private int qCali;

	// 备注
	@Column(name = "Remark", length = 255)
	private String remark;

	/**
	 * Fixed serialization version of 1, declared after the fields; the position has no effect on
	 * serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * JPA builds instances through a public or protected no-argument constructor when loading
	 * rows, so this constructor must stay if other constructors are added.
	 */
	public SineCali() {
		super();
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public float getSampRate() {
		return this.sampRate;
	}

	public void setSampRate(float sampRate) {
		this.sampRate = sampRate;
	}

	public String getNetCode() {
		return netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	/**
	 * A plain int, not a relation, so no foreign key ties it to an existing record and a deleted
	 * record leaves this value unchanged.
	 */
	public int getDatarecordId() {
		return this.datarecordId;
	}

	public void setDatarecordId(int datarecordId) {
		this.datarecordId = datarecordId;
	}

	public int getStartTimeFrac() {
		return this.startTimeFrac;
	}

	/**
	 * Stored apart from startTime, and nothing here combines them, so a caller that needs the full
	 * start instant must add this fraction to startTime itself.
	 */
	public void setStartTimeFrac(int startTimeFrac) {
		this.startTimeFrac = startTimeFrac;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getProcTime() {
		return this.procTime;
	}

	public void setProcTime(Date procTime) {
		this.procTime = procTime;
	}

	public float getSensitivity() {
		return this.sensitivity;
	}

	public void setSensitivity(float sensitivity) {
		// Stored as a float with about seven significant digits.
		this.sensitivity = sensitivity;
	}

	public int getInstrumentId() {
		return this.instrumentId;
	}

	public void setInstrumentId(int instrumentId) {
		this.instrumentId = instrumentId;
	}

	public int getQCali() {
		return this.qCali;
	}

	/**
	 * Access is by field, so JPQL refers to this attribute as qCali even though the accessors are
	 * named getQCali and setQCali.
	 */
	public void setQCali(int qCali) {
		this.qCali = qCali;
	}

	public String getLocId() {
		return locId;
	}

	public void setLocId(String locId) {
		this.locId = locId;
	}

	public String getStaCode() {
		return staCode;
	}

	public void setStaCode(String staCode) {
		this.staCode = staCode;
	}

	public int getUnitOfCaliInput() {
		return unitOfCaliInput;
	}

	/**
	 * The value is an int unit code stored as given; this setter does no lookup or range check.
	 */
	public void setUnitOfCaliInput(int unitofcaliinput) {
		this.unitOfCaliInput = unitofcaliinput;
	}

	public String getSinePar() {
		return this.sinePar;
	}

	public void setSinePar(String sinePar) {
		this.sinePar = sinePar;
	}

	public Date getStartTime() {
		return this.startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public int getUnitOfSignalRes() {
		return this.unitOfSignalRes;
	}

	public void setUnitOfSignalRes(int unitofsignalres) {
		this.unitOfSignalRes = unitofsignalres;
	}

	public String getChnCode() {
		return chnCode;
	}

	/**
	 * Column length is 3; the channel code is stored as given.
	 */
	public void setChnCode(String chnCode) {
		this.chnCode = chnCode;
	}

}

/*
 * Maps each row of the Soh table to a serializable JPA entity holding one state-of-health sample
 * for a station channel location. The station is identified only by plain network, station and
 * location code strings plus a display name, with no entity relation. The sample holds supply
 * voltages, module temperatures, clock and GPS status codes with their last-lock times, the GPS
 * position, and three Z/E/N readings stored both as float volts and as int counts. It also holds
 * free storage space. All measurements are primitives, so an unset value persists as 0.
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

/**
 * 
 * entity - Soh 环境、仪器运行参数表
 * 
 */
@Entity
@Table(name = "Soh")
public class SOH implements Serializable {

	/**
	 * Fixed serialization version of 1; changing it breaks deserialization of earlier serialized
	 * samples.
	 */
	private static final long serialVersionUID = 1L;

	// 环境和仪器运行参数记录编号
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

	// 测站中文名
	@Column(name = "Sta_cname", length = 20)
	private String staCname;

	// 数据入库时间
	@Column(name = "Access_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date accessTime;

	// 供电电源（主电源）电压（单位 V）
	@Column(name = "Pwr_input")
	private float pwrInut;

	// 数据采集系统1电源电压（单位 V）
	@Column(name = "Pwr_sensor1")
	private float pwrSensor1;

	// 数据采集系统2电源电压（单位 V）
	@Column(name = "Pwr_sensor2")
	private float pwrSensor2;

	// 数据采集系统备用电源电压（单位 V）
	@Column(name = "Pwr_battery")
	private float pwrBattery;

	// 电源模块温度（单位: °C）
	@Column(name = "Pwr_temp")
	private float pwrTemp;

	// DSP板温度（单位: °C）
	@Column(name = "Dsp_temp")
	private float dspTemp;

	// GPS 授时状态(0/-1:失锁；1:锁定)
	@Column(name = "Clk_status")
	private int clkStatus;

	// 最近一次GPS解锁的时间
	@Column(name = "Clk_last_lock")
	@Temporal(TemporalType.TIMESTAMP)
	private Date clkLastLock;

	// GPS模块偏差（单位ns）
	@Column(name = "Clk_diff")
	private int clkDiff;

	// GPS状态
	@Column(name = "Gps_status")
	private int gpsStatus;

	// 最近一次GPS解锁的时间
	@Column(name = "Gps_last_lock")
	@Temporal(TemporalType.TIMESTAMP)
	private Date gpsLastLock;

	// GPS健康状态
	@Column(name = "Gps_health_status")
	private int gpsHealthStatus;

	// GPS 纬度
	@Column(name = "Gps_lat")
	private float gpsLat;

	// GPS 经度
	@Column(name = "Gps_lon")
	private float gpsLon;

	// GPS 高程（单位:m）
	@Column(name = "Gps_elev")
	private float gpsElev;

	// Z 分量中心频率质量
	@Column(name = "Z_mp_volts")
	private float mpVoltsZ;

	// E 分量中心频率质量
	@Column(name = "E_mp_volts")
	private float mpVoltsE;

	// N 分量中心频率质量
	@Column(name = "N_mp_volts")
	private float mpVoltsN;

	// Z 分量中心频率质量
	@Column(name = "Z_mp_counts")
	private int mpCountsZ;

	// E 分量中心频率质量
	@Column(name = "E_mp_counts")
	private int mpCountsE;

	// N 分量中心频率质量
	@Column(name = "N_mp_counts")
	private int mpCountsN;

	// 可用存储空间大小（单位:MB）
	@Column(name = "Drive_free_space")
	private int freeSpace;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getAccessTime() {
		return accessTime;
	}

	/**
	 * The caller's Date is kept without a copy and stored as a TIMESTAMP.
	 */
	public void setAccessTime(Date accessTime) {
		this.accessTime = accessTime;
	}

	public String getStaCname() {
		return staCname;
	}

	public void setStaCname(String staCname) {
		this.staCname = staCname;
	}

	public int getClkDiff() {
		return clkDiff;
	}

	/**
	 * An int holds at most 2147483647, so in the nanosecond unit of the field comment it covers
	 * offsets up to about 2.1 seconds in either direction.
	 */
	public void setClkDiff(int clkDiff) {
		this.clkDiff = clkDiff;
	}

	public Date getClkLastLock() {
		return clkLastLock;
	}

	/**
	 * Clk_last_lock and Gps_last_lock are separate TIMESTAMP columns, and each is set on its own.
	 */
	public void setClkLastLock(Date clkLastLock) {
		this.clkLastLock = clkLastLock;
	}

	public int getClkStatus() {
		return clkStatus;
	}

	/**
	 * The value is stored as given; the entity does not translate it, so callers must compare the
	 * raw int against the locked and unlocked codes themselves.
	 */
	public void setClkStatus(int clkStatus) {
		this.clkStatus = clkStatus;
	}

	public float getDspTemp() {
		return dspTemp;
	}

	public void setDspTemp(float dspTemp) {
		this.dspTemp = dspTemp;
	}

	public int getFreeSpace() {
		return freeSpace;
	}

	/**
	 * The unit is MB in an int, so values up to 2147483647 MB fit; negative values are not
	 * rejected.
	 */
	public void setFreeSpace(int freeSpace) {
		this.freeSpace = freeSpace;
	}

	public float getGpsElev() {
		return gpsElev;
	}

	public void setGpsElev(float gpsElev) {
		this.gpsElev = gpsElev;
	}

	public int getGpsHealthStatus() {
		return gpsHealthStatus;
	}

	public void setGpsHealthStatus(int gpsHealthStatus) {
		this.gpsHealthStatus = gpsHealthStatus;
	}

	public Date getGpsLastLock() {
		return gpsLastLock;
	}

	public void setGpsLastLock(Date gpsLastLock) {
		this.gpsLastLock = gpsLastLock;
	}

	public float getGpsLat() {
		return gpsLat;
	}

	public void setGpsLat(float gpsLat) {
		this.gpsLat = gpsLat;
	}

	public float getGpsLon() {
		return gpsLon;
	}

	public void setGpsLon(float gpsLon) {
		this.gpsLon = gpsLon;
	}

	public int getGpsStatus() {
		return gpsStatus;
	}

	public void setGpsStatus(int gpsStatus) {
		// Kept apart from gpsHealthStatus and clkStatus; nothing here relates the three status
		// codes.
		this.gpsStatus = gpsStatus;
	}

	public String getLocId() {
		return locId;
	}

	public void setLocId(String locId) {
		// Column length is 2; this setter does no length check.
		this.locId = locId;
	}

	public int getMpCountsE() {
		return mpCountsE;
	}

	public void setMpCountsE(int mpCountsE) {
		this.mpCountsE = mpCountsE;
	}

	public int getMpCountsN() {
		return mpCountsN;
	}

	public void setMpCountsN(int mpCountsN) {
		this.mpCountsN = mpCountsN;
	}

	public int getMpCountsZ() {
		return mpCountsZ;
	}

	public void setMpCountsZ(int mpCountsZ) {
		this.mpCountsZ = mpCountsZ;
	}

	public float getMpVoltsE() {
		return mpVoltsE;
	}

	public void setMpVoltsE(float mpVoltsE) {
		this.mpVoltsE = mpVoltsE;
	}

	public float getMpVoltsN() {
		return mpVoltsN;
	}

	public void setMpVoltsN(float mpVoltsN) {
		this.mpVoltsN = mpVoltsN;
	}

	/**
	 * The property name puts the axis last (mpVoltsZ), while the column puts it first
	 * (Z_mp_volts); use the field name in JPQL.
	 */
	public float getMpVoltsZ() {
		return mpVoltsZ;
	}

	public void setMpVoltsZ(float mpVoltsZ) {
		this.mpVoltsZ = mpVoltsZ;
	}

	public String getNetCode() {
		return netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	public float getPwrBattery() {
		return pwrBattery;
	}

	public void setPwrBattery(float pwrBattery) {
		this.pwrBattery = pwrBattery;
	}

	/**
	 * The field and its accessors are spelled pwrInut, mapped to the Pwr_input column, and JPQL
	 * must use pwrInut.
	 */
	public float getPwrInut() {
		return pwrInut;
	}

	public void setPwrInut(float pwrInut) {
		this.pwrInut = pwrInut;
	}

	public float getPwrSensor1() {
		return pwrSensor1;
	}

	public void setPwrSensor1(float pwrSensor1) {
		this.pwrSensor1 = pwrSensor1;
	}

	public float getPwrSensor2() {
		return pwrSensor2;
	}

	public void setPwrSensor2(float pwrSensor2) {
		this.pwrSensor2 = pwrSensor2;
	}

	public float getPwrTemp() {
		return pwrTemp;
	}

	public void setPwrTemp(float pwrTemp) {
		this.pwrTemp = pwrTemp;
	}

	public String getStaCode() {
		return staCode;
	}

	public void setStaCode(String staCode) {
		// Column length is 5; the code string is stored as given.
		this.staCode = staCode;
	}
}

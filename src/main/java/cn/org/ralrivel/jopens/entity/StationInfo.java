/*
 * Maps one station's metadata to the Station_info table: identity through an embedded NetStation,
 * codes and names, location and elevation, instrument and data-record ids, transmission and
 * connection settings, site description and an on/off date range. It holds data only, each
 * accessor reading or writing one field, while the provider generates the numeric key. Most text
 * columns declare explicit lengths, so longer values may be rejected or cut by the database when
 * the row is written.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The persistent class for the station_info database table.
 * 
 */
@Entity
@Table(name = "Station_info")
public class StationInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Generated by the provider; on a new instance the long reads 0 until persist assigns a value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	/**
	 * Uses the same embedded type as StationCorr, so station identity is repeated as columns in
	 * each table rather than shared through a foreign key.
	 */
	@Embedded
	private NetStation netStation;

	@Column(name = "Numeric_code", length = 5)
	private String numericCode;

	@Column(name = "Sta_cname", length = 20)
	private String staCname;

	@Column(name = "Sta_sname", length = 32)
	private String staSname;

	@Column(name = "Sta_type", length = 20)
	private String staType;

	/**
	 * Primitive int and float columns start at 0 on a new instance and that 0 is written as a real
	 * value, so a latitude, longitude or elevation of 0 cannot mark a missing location.
	 */
	@Column(name = "Chan_num")
	private int chanNum;

	@Column(name = "Sta_lat")
	private float staLat;

	@Column(name = "Sta_lon")
	private float staLon;

	@Column(name = "Sta_elev")
	private float staElev;

	@Column(name = "Coordsys", length = 32)
	private String coordsys;

	@Column(name = "Local_depth")
	private float localdepth;

	@Column(name = "Sta_level", length = 20)
	private String staLevel;

	/**
	 * Instrument_id and Datarecord_id are plain int columns, not entity relations, so no join is
	 * declared and the provider does not check that referenced rows exist.
	 */
	@Column(name = "Instrument_id")
	private int instrumentId;

	@Column(name = "Datarecord_id")
	private int datarecordId;

	@Column(name = "Timer_mode", length = 10)
	private String timerMode;

	@Column(name = "Transmit_type", length = 32)
	private String transmitType;

	@Column(name = "Rock_type", length = 32)
	private String rockType;

	@Column(name = "Build_type", length = 20)
	private String buildType;

	@Column(name = "Site_name", length = 255)
	private String siteName;

	@Column(name = "Transmit_inter", length = 32)
	private String transmitInter;

	/**
	 * Connection settings: host up to 32 characters, port as an int starting at 0, user name up to
	 * 16 and password up to 64 characters.
	 */
	@Column(name = "Host", length = 32)
	private String host;

	@Column(name = "Port_number")
	private int portNumber;

	@Column(name = "User_name", length = 16)
	private String userName;

	@Column(name = "Password", length = 64)
	private String password;

	@Column(name = "Instr_mask", length = 32)
	private String instrMask;

	@Column(name = "Instr_gateway", length = 32)
	private String instrGateway;

	/**
	 * Both dates may be null, and nothing in this class checks that Offdate falls after Ondate.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Ondate")
	private Date ondate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Offdate")
	private Date offdate;

	@Column(name = "Remark", length = 255)
	private String remark;

	public StationInfo() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRockType() {
		return this.rockType;
	}

	public void setRockType(String rockType) {
		this.rockType = rockType;
	}

	public float getStaLon() {
		return this.staLon;
	}

	public void setStaLon(float staLon) {
		this.staLon = staLon;
	}

	public int getChanNum() {
		return this.chanNum;
	}

	public void setChanNum(int chanNum) {
		this.chanNum = chanNum;
	}

	public int getPortNumber() {
		return this.portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getStaLevel() {
		return this.staLevel;
	}

	public void setStaLevel(String staLevel) {
		this.staLevel = staLevel;
	}

	public String getCoordsys() {
		return this.coordsys;
	}

	public void setCoordsys(String coordsys) {
		this.coordsys = coordsys;
	}

	public String getSiteName() {
		return this.siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getStaCname() {
		return this.staCname;
	}

	public void setStaCname(String staCname) {
		this.staCname = staCname;
	}

	public String getStaSname() {
		return this.staSname;
	}

	public void setStaSname(String staSname) {
		this.staSname = staSname;
	}

	public float getStaLat() {
		return this.staLat;
	}

	public void setStaLat(float staLat) {
		this.staLat = staLat;
	}

	public String getHost() {
		return this.host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTransmitType() {
		return this.transmitType;
	}

	public void setTransmitType(String transmitType) {
		this.transmitType = transmitType;
	}

	public String getInstrMask() {
		return this.instrMask;
	}

	public void setInstrMask(String instrMask) {
		this.instrMask = instrMask;
	}

	public String getInstrGateway() {
		return this.instrGateway;
	}

	public void setInstrGateway(String instrGateway) {
		this.instrGateway = instrGateway;
	}

	public String getTransmitInter() {
		return this.transmitInter;
	}

	public void setTransmitInter(String transmitInter) {
		this.transmitInter = transmitInter;
	}

	public Date getOndate() {
		return this.ondate;
	}

	public void setOndate(Date ondate) {
		this.ondate = ondate;
	}

	public String getStaType() {
		return this.staType;
	}

	public void setStaType(String staType) {
		this.staType = staType;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBuildType() {
		return this.buildType;
	}

	public void setBuildType(String buildType) {
		this.buildType = buildType;
	}

	public float getStaElev() {
		return this.staElev;
	}

	public void setStaElev(float staElev) {
		this.staElev = staElev;
	}

	public float getLocaldepth() {
		return this.localdepth;
	}

	public void setLocaldepth(float localdepth) {
		this.localdepth = localdepth;
	}

	public String getTimerMode() {
		return this.timerMode;
	}

	public void setTimerMode(String timerMode) {
		this.timerMode = timerMode;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getDatarecordId() {
		return this.datarecordId;
	}

	public void setDatarecordId(int datarecordId) {
		this.datarecordId = datarecordId;
	}

	public Date getOffdate() {
		return this.offdate;
	}

	public void setOffdate(Date offdate) {
		this.offdate = offdate;
	}

	public String getNumericCode() {
		return this.numericCode;
	}

	public void setNumericCode(String numericCode) {
		this.numericCode = numericCode;
	}

	/**
	 * Returns the embedded object itself, not a copy, so changing its fields on a managed entity
	 * changes this row's columns at the next flush.
	 */
	public NetStation getNetStation() {
		return netStation;
	}

	public void setNetStation(NetStation netStation) {
		this.netStation = netStation;
	}

	public int getInstrumentId() {
		return instrumentId;
	}

	public void setInstrumentId(int instrumentId) {
		this.instrumentId = instrumentId;
	}
}

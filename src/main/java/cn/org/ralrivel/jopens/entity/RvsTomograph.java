/*
 * Maps each row of the Rvs_tomograph table to a serializable JPA entity for one model record. Each
 * record holds a code and name, a reference point given as latitude, longitude and azimuth, counts
 * of events, stations and phases, a creation time, an operator and a remark. The model body goes
 * in Model_data as a large object. It has no relations to other entities. Every numeric column is
 * a primitive, so an unset value defaults to 0 and is written as 0 rather than NULL.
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

@Entity
@Table(name = "Rvs_tomograph")
public class RvsTomograph implements Serializable {
	/**
	 * Fixed serialization version; keep it unchanged unless older serialized instances may be
	 * dropped.
	 */
	private static final long serialVersionUID = -1805141061374309454L;

	// id
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	// model_code
	@Column(name = "Model_code", length = 16)
	private String modelCode;

	// model_name
	@Column(name = "Model_name", length = 32)
	private String modelName;

	// latitude
	@Column(name = "Latitude")
	private float latitude;

	// longitude
	@Column(name = "Longitude")
	private float longitude;

	// azimuth
	@Column(name = "Azimuth")
	private float azimuth;

	// data_type
	@Column(name = "Data_type")
	private int dataType;

	// ini_mdl_code
	@Column(name = "Ini_mdl_code", length = 16)
	private String iniMdlCode;

	// num_event
	@Column(name = "Num_event")
	private int numEvent;

	// num_stn
	@Column(name = "Num_stn")
	private int numStn;

	// num_phase
	@Column(name = "Num_phase")
	private int numPhase;

	// create_date
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Create_date")
	private Date createDate;

	// operator
	@Column(name = "Operator", length = 20)
	private String operator;

	// model_data
	@Lob
	@Column(name = "Model_data")
	private String modelData;

	// remark
	@Column(name = "Remark", length = 255)
	private String remark;

	// getter and setter
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	/**
	 * A float keeps about seven significant digits, so a coordinate such as 116.39742 keeps only
	 * four to five decimal places after storage.
	 */
	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public int getDataType() {
		return dataType;
	}

	/**
	 * Stored as a plain int with no range check; the entity assigns no meaning to the values.
	 */
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getIniMdlCode() {
		return iniMdlCode;
	}

	/**
	 * Holds a 16-character code string rather than an entity link, so nothing enforces that it
	 * names an existing Model_code.
	 */
	public void setIniMdlCode(String iniMdlCode) {
		this.iniMdlCode = iniMdlCode;
	}

	public int getNumEvent() {
		return numEvent;
	}

	public void setNumEvent(int numEvent) {
		this.numEvent = numEvent;
	}

	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * The caller's Date is kept without a copy and written as a TIMESTAMP.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public int getNumStn() {
		return numStn;
	}

	public void setNumStn(int numStn) {
		this.numStn = numStn;
	}

	public int getNumPhase() {
		return numPhase;
	}

	public void setNumPhase(int numPhase) {
		this.numPhase = numPhase;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * The column is limited to 255 characters, and this setter does not check that limit.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public float getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(float azimuth) {
		this.azimuth = azimuth;
	}

	public String getModelData() {
		return modelData;
	}

	public void setModelData(String modelData) {
		this.modelData = modelData;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

}

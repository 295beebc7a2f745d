/*
 * JPA entity for the Svs_model table that holds one velocity-model result for a station position.
 * Each row has latitude and longitude, crust, Vp/Vs ratio and error values, an event count and
 * free-form model text, plus who created the row and when. The embedded NetStation fields are
 * stored in the same row. There is no logic beyond plain getters and setters.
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
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "Svs_model")
/**
 * Sx velocity model
 *
 */
public class SvsModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The persistence provider picks the key on insert, so a new instance keeps the default 0
	 * until it is persisted.
	 */
	@Id 
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	/**
	 * Embedded rather than related, so the NetStation fields become columns of Svs_model and no
	 * separate table or join is involved.
	 */
	@Embedded
	private NetStation netStation;
	@Column(name = "Lat")
	private float lat;
	@Column(name = "Lon")
	private float lon;
	@Column(name = "Crust")
	private float crust;
	@Column(name = "Vp_vs")
	private float vpVs;
	@Column(name = "Error")
	private float error;
	/**
	 * Mapped as a large object, so the model text is not held to a fixed column length the way
	 * operator (16) and remark (255) are.
	 */
	@Column(name = "Model_data")
	@Lob
	private String modelData;
	@Column(name = "Num_event")
	private int numEvent;
	/**
	 * TIMESTAMP keeps both the date and the time of day, not just the date.
	 */
	@Column(name = "Create_date")
	@Temporal(TemporalType.TIMESTAMP)
	private Date createDate;
	@Column(name = "Operator", length = 16)
	private String operator;
	@Column(name = "Remark", length = 255)
	private String remark;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public float getVpVs() {
		return vpVs;
	}
	public void setVpVs(float vpVs) {
		this.vpVs = vpVs;
	}
	
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public float getLon() {
		return lon;
	}
	public void setLon(float lon) {
		this.lon = lon;
	}
	
	public String getModelData() {
		return modelData;
	}
	public void setModelData(String modelData) {
		this.modelData = modelData;
	}
	public float getCrust() {
		return crust;
	}
	public void setCrust(float crust) {
		this.crust = crust;
	}
	public float getLat() {
		return lat;
	}
	public void setLat(float lat) {
		this.lat = lat;
	}
	public float getError() {
		return error;
	}
	public void setError(float error) {
		this.error = error;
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
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public NetStation getNetStation() {
		return netStation;
	}
	public void setNetStation(NetStation netStation) {
		this.netStation = netStation;
	}
	
}

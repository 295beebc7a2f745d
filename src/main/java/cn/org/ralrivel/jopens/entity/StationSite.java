/*
 * Persists one site record in table Station_site: network and station codes, an event count, an
 * operator name, free site text of up to 255 characters and a creation time.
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
 * 台址信息
 */
@Entity
@Table(name = "Station_site")
public class StationSite implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	/**
	 * The embedded pair adds Net_code and Sta_code columns to this table; a null netStation leaves
	 * both null.
	 */
	@Embedded
	private NetStation netStation;

	/**
	 * A new object has an event count of 0.
	 */
	@Column(name = "Event_num")
	private int eventNum;

	/**
	 * Operator holds up to 40 characters.
	 */
	@Column(name = "Operator", length = 40)
	private String operator;

	@Column(name = "Site", length = 255)
	private String site;

	/**
	 * TIMESTAMP keeps both the date and the time of day of Create_date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Create_date")
	private Date createDate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public NetStation getNetStation() {
		return netStation;
	}

	public void setNetStation(NetStation netStation) {
		this.netStation = netStation;
	}

	public int getEventNum() {
		return eventNum;
	}

	public void setEventNum(int eventNum) {
		this.eventNum = eventNum;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}

/*
 * Persists a two-character network code and a start time in table Log_center, keyed by a generated
 * id.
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
 * 中心日志
 */
@Entity
@Table(name = "Log_center")
public class LogCenter implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The id stays 0 until the persistence provider assigns one.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	@Column(name = "Net_code", length = 2)
	private String netCode;

	/**
	 * TIMESTAMP keeps both the date and the time of day in Start_time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Start_time")
	private Date startTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNetCode() {
		return netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
}

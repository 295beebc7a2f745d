/*
 * Persists one record of a link's name, address, status text and time under a generated id; the
 * copy constructor duplicates a record field by field.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 链路状态：one state change (UP/DOWN ...) of a named link at actionTime.
 */
@Entity
public class LinkStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The provider picks how ids are generated; a new object has id 0 until one is assigned.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	@Column(length = 64)
	private String name;

	@Column(length = 64)
	private String ipAddress;

	/**
	 * Status text holds up to 20 characters; name and address up to 64.
	 */
	@Column(length = 20)
	private String status;

	@Temporal(TemporalType.TIMESTAMP)
	private Date actionTime;

	public LinkStatus() {
	}

	/**
	 * Copies the values of another status; a status without a time is stamped now.
	 */
	public LinkStatus(LinkStatus other) {
		// The id is copied too, so the copy stands for the same row; the source's Date object is
		// shared, not cloned.
		this.id = other.id;
		this.name = other.name;
		this.ipAddress = other.ipAddress;
		this.status = other.status;
		this.actionTime = (other.actionTime != null) ? other.actionTime : new Date();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getActionTime() {
		return actionTime;
	}

	public void setActionTime(Date actionTime) {
		this.actionTime = actionTime;
	}
}

/*
 * JPA entity for the Sync_log_center table that wraps one LogCenter entry under its own string
 * key, one-to-one, so the entry can be tracked for synchronizing and replicating.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * center's information synchronizing and replicating
 *
 */
@Entity
@Table(name = "Sync_log_center")
public class SyncLogCenter implements Serializable {
	
	/**
	 * The key has no generator, so the caller must set a value of up to 20 characters before
	 * persisting.
	 */
	@Id
	@Column(name = "id", length = 20)
	private String id;
	
	/**
	 * Cascade ALL means that persisting, merging or removing this row does the same to its
	 * LogCenter, which is joined through the log_id column.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "log_id")
	private LogCenter logCenter;
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LogCenter getLogCenter() {
		return logCenter;
	}

	public void setLogCenter(LogCenter logCenter) {
		this.logCenter = logCenter;
	}

}

/*
 * JPA entity for the Sync_log_station table that wraps one LogStation entry under its own string
 * key, one-to-one, in the same way that centre log entries are wrapped.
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

@Entity
@Table(name = "Sync_log_station")
public class SyncLogStation implements Serializable {

	/**
	 * Assigned by the caller, up to 20 characters, because no generator is declared.
	 */
	@Id
	@Column(name = "id", length = 20)
	private String id;
	  
	/**
	 * Cascade ALL carries persist, merge and remove through to the linked LogStation, which is
	 * joined through log_id.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "log_id")
	private LogStation logStation;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public LogStation getLogStation() {
		return logStation;
	}
	public void setLogStation(LogStation logStation) {
		this.logStation = logStation;
	}
	
	
}

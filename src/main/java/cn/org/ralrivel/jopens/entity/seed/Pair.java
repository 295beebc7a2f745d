/*
 * Persists one station entry of a blockette 11 as a row holding the station code and a record
 * sequence number, under a provider-generated key.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * One entry of blockette 11: station and the sequence number of its header record.
 */
@Entity
public class Pair implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	private String station;

	/**
	 * A plain int with no range check here; it defaults to 0 when never set.
	 */
	private int sequence;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}

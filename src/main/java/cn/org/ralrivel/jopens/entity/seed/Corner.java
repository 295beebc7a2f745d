/*
 * Persists one corner of a blockette 56 as a row with a provider-generated key and two numeric
 * columns.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * One corner of blockette 56: frequency and slope.
 */
@Entity
public class Corner implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * AUTO lets the persistence provider choose how keys are generated; until the row is persisted
	 * or setId is called, id keeps the primitive default 0.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	private double freq;

	private double slope;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getFreq() {
		return freq;
	}

	public void setFreq(double freq) {
		this.freq = freq;
	}

	public double getSlope() {
		return slope;
	}

	public void setSlope(double slope) {
		this.slope = slope;
	}
}

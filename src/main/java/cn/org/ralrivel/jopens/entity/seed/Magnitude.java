/*
 * Persists one magnitude of a blockette 71 as a row with a provider-generated key.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * One magnitude of blockette 71: value, type (e.g. MB) and source lookup code.
 */
@Entity
public class Magnitude implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	private double value;

	/**
	 * Only this String field can be null; value and source default to 0 when never set.
	 */
	private String type;

	/**
	 * Kept as a plain int code; this entity does not resolve it to the entry it refers to.
	 */
	private int source;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}
}

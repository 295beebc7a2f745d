package cn.org.ralrivel.jopens.entity.mon;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A client of the SSS waveform server, shown by its label in the monitor.
 */
@Entity
public class SSSClient implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Generated by the provider, and 0 before the row is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	/**
	 * At most 64 characters are stored.
	 */
	@Column(length = 64)
	private String label;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}

/*
 * Persists a blockette's coefficient list as one large text column under a generated key, so any
 * count of coefficients fits in one row.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * Coefficients of a blockette 54/61 as text, one coefficient per line.
 */
@Entity
public class CoeffBlob implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	/**
	 * Mapped as a large object, so the text has no column length limit.
	 */
	@Lob
	private String coeff;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCoeff() {
		return coeff;
	}

	public void setCoeff(String coeff) {
		this.coeff = coeff;
	}
}

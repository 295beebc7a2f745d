/*
 * Persists a blockette's list of zeros or poles as one large text column under a generated key, so
 * any count of values fits in one row.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * Zeros or poles of a blockette 53 as text, one complex value per line.
 */
@Entity
public class ComplexErrorBlob implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	/**
	 * Mapped as a large object, so the text has no column length limit.
	 */
	@Lob
	private String complexError;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getComplexError() {
		return complexError;
	}

	public void setComplexError(String complexError) {
		this.complexError = complexError;
	}
}

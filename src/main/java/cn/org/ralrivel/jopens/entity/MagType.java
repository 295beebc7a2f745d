package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 震级类型字典; the id (ML, Ms, mb ...) is the Mag_name that Mag and Phase join on.
 */
@Entity
public class MagType implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The key is the magnitude name itself, set by the caller rather than generated, and at most
	 * 10 characters.
	 */
	@Id
	@Column(length = 10)
	private String id;

	@Column(length = 64)
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

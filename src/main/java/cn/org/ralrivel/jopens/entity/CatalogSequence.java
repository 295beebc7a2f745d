/*
 * Maps a Catalog_seq row keyed by a caller-assigned sequence name to at most one Catalog through
 * the nullable Catalog_id column.
 */
package cn.org.ralrivel.jopens.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name="Catalog_seq")
public class CatalogSequence implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	
	@Id
	@Column(name="Sequen_name", length=128)
	private String sequenName;
	
	/**
	 * With an empty cascade list, persisting or removing this row never touches the linked
	 * Catalog, which must be saved separately.
	 */
	@OneToOne(cascade={})
	@JoinColumn(name="Catalog_id", nullable=true)
	private Catalog catalog;

	
	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public String getSequenName() {
		return sequenName;
	}

	public void setSequenName(String sequenName) {
		this.sequenName = sequenName;
	}
	
	
}

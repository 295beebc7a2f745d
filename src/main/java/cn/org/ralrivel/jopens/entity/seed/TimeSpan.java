/*
 * JPA entity that groups an optional 070 blockette and an optional 071 blockette with lists of 072
 * and 074 blockettes. Persisting, merging or removing it cascades to all of them. The two single
 * blockettes hang off foreign-key columns on this table. Both lists are joined through a
 * TimeSpan_id column on the child rows and load lazily on first access. findBlockette074 picks one
 * 074 entry out of its list by channel identity.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

@Entity
public class TimeSpan implements Serializable {
	/**
	 * AUTO lets the JPA provider choose how the key is generated; the value is assigned when the
	 * entity is persisted.
	 */
	@Id
    @GeneratedValue(strategy=GenerationType.AUTO)
	private long id;

	@OneToOne(cascade=CascadeType.ALL)
	@JoinColumn(name="b070_id", nullable=true)
	private Blockette070 blockette070;
	
	@OneToOne(cascade=CascadeType.ALL)
	@JoinColumn(name="b071_id", nullable=true)
	private Blockette071 blockette071;
	
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	@JoinColumn(name="TimeSpan_id", nullable=true)
	private List<Blockette072> blockette072 = new ArrayList<Blockette072>();
	
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	@JoinColumn(name="TimeSpan_id", nullable=true)
	private List<Blockette074> blockette074 = new ArrayList<Blockette074>();

	public Blockette070 getBlockette070() {
		return blockette070;
	}

	public Blockette071 getBlockette071() {
		return blockette071;
	}

	public List<Blockette072> getBlockette072() {
		return blockette072;
	}
	
	public void setBlockette070(Blockette070 blockette070) {
		this.blockette070 = blockette070;
	}

	public void setBlockette071(Blockette071 blockette071) {
		this.blockette071 = blockette071;
	}

	/**
	 * Replaces the list object itself, so the caller's list becomes the one JPA manages and the
	 * getter returns that same instance.
	 */
	public void setBlockette072(List<Blockette072> blockette072) {
		this.blockette072 = blockette072;
	}

	public List<Blockette074> getBlockette074() {
		return blockette074;
	}

	public void setBlockette074(List<Blockette074> blockette074) {
		this.blockette074 = blockette074;
	}

	/**
	 * Returns the first entry whose network, station, location and channel all equal the arguments
	 * (exact, case-sensitive String equals), or null when none matches or the list is empty.
	 */
	public Blockette074 findBlockette074(String networkCode, String station, String location, String channel) {
		for(Blockette074 b074 : blockette074) {
			if(b074.getNetworkCode().equals(networkCode) && b074.getStation().equals(station) && b074.getLocation().equals(location) && b074.getChannel().equals(channel)) {
				return b074;
			}
		}
		return null;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}

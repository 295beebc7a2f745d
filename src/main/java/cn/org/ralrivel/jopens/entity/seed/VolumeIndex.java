/*
 * JPA entity tying together one each of the 010, 011 and 012 blockettes, each through its own
 * nullable foreign-key column, so any of them may be absent. Cascade ALL means persisting, merging
 * or removing the index does the same to whichever blockettes are set. Orphan removal is not
 * enabled, so a blockette replaced through a setter is not deleted by this link alone.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

@Entity
public class VolumeIndex implements Serializable {
	/**
	 * Fixed serial version, so serialized instances stay readable across rebuilds as long as the
	 * fields remain compatible.
	 */
	private static final long serialVersionUID = 5179006496112653852L;
	
	@Id
    @GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	
	@OneToOne(cascade=CascadeType.ALL)
	@JoinColumn(name="b010_id", nullable=true)
	private Blockette010 blockette010;
	
	@OneToOne(cascade=CascadeType.ALL)
	@JoinColumn(name="b011_id", nullable=true)
	private Blockette011 blockette011;
	
	@OneToOne(cascade=CascadeType.ALL)
	@JoinColumn(name="b012_id", nullable=true)
	private Blockette012 blockette012;

	public Blockette010 getBlockette010() {
		return blockette010;
	}

	public Blockette011 getBlockette011() {
		return blockette011;
	}

	public Blockette012 getBlockette012() {
		return blockette012;
	}

	public void setBlockette010(Blockette010 blockette010) {
		this.blockette010 = blockette010;
	}

	public void setBlockette011(Blockette011 blockette011) {
		this.blockette011 = blockette011;
	}

	public void setBlockette012(Blockette012 blockette012) {
		this.blockette012 = blockette012;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}

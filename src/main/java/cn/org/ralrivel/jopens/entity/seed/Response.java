/*
 * Persists one response stage of a channel as a row holding the stage number and one-to-one links
 * to at most one each of blockettes 53, 54, 55, 56, 57, 58, 59 and 61; the blockettes are saved
 * and removed together with the stage through cascades.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

/**
 * One response stage of a channel: the blockettes 53 to 61 that carry its stage number.
 */
@Entity
public class Response implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	/**
	 * A plain int with no range check here; it stays 0 when never set.
	 */
	private int stage;

	/** Channel_id is written through Channel's response list. */
	@ManyToOne
	@JoinColumn(name = "Channel_id", insertable = false, updatable = false)
	private Channel channel;

	/**
	 * CascadeType.ALL passes every entity operation from the stage to this blockette, as on each
	 * blockette field below, so persisting or removing a stage does the same to the blockettes it
	 * links; a null field is stored as an empty join column.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "b053_id", nullable = true)
	private Blockette053 blockette053;

	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "b054_id", nullable = true)
	private Blockette054 blockette054;

	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "b055_id", nullable = true)
	private Blockette055 blockette055;

	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "b056_id", nullable = true)
	private Blockette056 blockette056;

	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "b057_id", nullable = true)
	private Blockette057 blockette057;

	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "b058_id", nullable = true)
	private Blockette058 blockette058;

	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "b059_id", nullable = true)
	private Blockette059 blockette059;

	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "b061_id", nullable = true)
	private Blockette061 blockette061;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public Channel getChannel() {
		return channel;
	}

	/**
	 * Changes only the in-memory link: with insertion and update turned off for Channel_id, the
	 * stored column keeps its value.
	 */
	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public Blockette053 getBlockette053() {
		return blockette053;
	}

	/**
	 * Replacing a blockette points the join column at the new one; the old row is not removed,
	 * since no orphan removal is set and the cascade removes only along with the stage.
	 */
	public void setBlockette053(Blockette053 blockette053) {
		this.blockette053 = blockette053;
	}

	public Blockette054 getBlockette054() {
		return blockette054;
	}

	public void setBlockette054(Blockette054 blockette054) {
		this.blockette054 = blockette054;
	}

	public Blockette055 getBlockette055() {
		return blockette055;
	}

	public void setBlockette055(Blockette055 blockette055) {
		this.blockette055 = blockette055;
	}

	public Blockette056 getBlockette056() {
		return blockette056;
	}

	public void setBlockette056(Blockette056 blockette056) {
		this.blockette056 = blockette056;
	}

	public Blockette057 getBlockette057() {
		return blockette057;
	}

	public void setBlockette057(Blockette057 blockette057) {
		this.blockette057 = blockette057;
	}

	public Blockette058 getBlockette058() {
		return blockette058;
	}

	public void setBlockette058(Blockette058 blockette058) {
		this.blockette058 = blockette058;
	}

	public Blockette059 getBlockette059() {
		return blockette059;
	}

	public void setBlockette059(Blockette059 blockette059) {
		this.blockette059 = blockette059;
	}

	public Blockette061 getBlockette061() {
		return blockette061;
	}

	public void setBlockette061(Blockette061 blockette061) {
		this.blockette061 = blockette061;
	}
}

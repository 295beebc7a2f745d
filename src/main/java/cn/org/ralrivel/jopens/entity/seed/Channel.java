/*
 * Groups one blockette 52, its response stages and its channel info, all saved and deleted with
 * the channel, plus a link to its station; findResponse looks up a stage by its number.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.ChannelInfo;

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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;

/**
 * One channel of a station: its blockette 52 and its response stages, where response.get(n) is
 * stage n (stage 0 holds the overall sensitivity).
 */
@Entity
public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "b052_id", nullable = true)
	private Blockette052 blockette052;

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name = "Channel_id", nullable = true)
	@OrderBy("stage")
	private List<Response> response = new ArrayList<Response>();

	/**
	 * ChannelInfo_id may be null when a channel has no info.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "ChannelInfo_id", nullable = true)
	private ChannelInfo channelInfo;

	/** Station_id is written through Station's channel list. */
	@ManyToOne
	@JoinColumn(name = "Station_id", insertable = false, updatable = false)
	private Station station;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Blockette052 getBlockette052() {
		return blockette052;
	}

	public void setBlockette052(Blockette052 blockette052) {
		this.blockette052 = blockette052;
	}

	public List<Response> getResponse() {
		return response;
	}

	public void setResponse(List<Response> response) {
		this.response = response;
	}

	/** The response stage with the given stage number, or null. */
	public Response findResponse(int stage) {
		// Scans the whole list instead of indexing it, so gaps or missing stages give null rather
		// than the wrong entry; if a stage appears twice, the first match wins.
		for (Response r : response)
			if (r.getStage() == stage) return r;
		return null;
	}

	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}

	public void setChannelInfo(ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
	}

	public Station getStation() {
		return station;
	}

	/**
	 * Changing only this field moves nothing in the database.
	 */
	public void setStation(Station station) {
		this.station = station;
	}
}

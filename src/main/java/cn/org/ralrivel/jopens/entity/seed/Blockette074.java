/*
 * Converts a raw blockette into columns and back: parse reads fields from a source blockette in a
 * fixed order, and toBlockette writes them in the same order with fixed widths after the base
 * class's text. The order in both methods must stay the same, or a written blockette will not
 * parse back.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

/**
 * Time series index: where the data records of one channel start and end in the volume
 * (sequence and sub-sequence numbers), with optional accelerator entries.
 */
@Entity
public class Blockette074 extends Blockette {
	private static final long serialVersionUID = 1L;

	/**
	 * Widths 5, 2 and 3 match the fixed fields read in parse and written in toBlockette.
	 */
	@Column(length = 5)
	private String station;
	@Column(length = 2)
	private String location;
	@Column(length = 3)
	private String channel;

	private Timestamp startTime;
	private int firstSequence;
	private int firstSubSequence;

	private Timestamp endTime;
	private int lastSequence;
	private int lastSubSequence;

	/**
	 * Each accelerator row carries b074_id pointing back here; the cascade saves and deletes them
	 * with this blockette.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name = "b074_id")
	private List<Accelerator> accelerators = new ArrayList<Accelerator>();

	@Column(length = 2)
	private String networkCode;

	public Blockette074() {
		// Every instance, whether parsed or built field by field, carries type 74.
		this.type = 74;
	}

	public void parse(Blockette block) {
		// The length is copied from the source; toBlockette recomputes it from the fields.
		setBlocketteLength(block.getBlocketteLength());
		// Station is trimmed and padded back to 5 on write; location and channel keep their
		// spaces.
		station = block.getNextFixedField(5).trim();
		location = block.getNextFixedField(2);
		channel = block.getNextFixedField(3);
		startTime = Blockette.toTimestamp(block.getNextVariableField());
		firstSequence = parseInt(block.getNextFixedField(6));
		firstSubSequence = parseInt(block.getNextFixedField(2));
		endTime = Blockette.toTimestamp(block.getNextVariableField());
		lastSequence = parseInt(block.getNextFixedField(6));
		lastSubSequence = parseInt(block.getNextFixedField(2));
		// The three-character count says how many time, sequence and sub-sequence triples follow.
		int numberOfAccelerators = parseInt(block.getNextFixedField(3));
		// A fresh list replaces the old one, so parsing into a reused object does not append to
		// earlier accelerators.
		accelerators = new ArrayList<Accelerator>();
		for (int i = 0; i < numberOfAccelerators; i++) {
			Accelerator a = new Accelerator();
			a.setStartTime(Blockette.toTimestamp(block.getNextVariableField()));
			a.setSequence(parseInt(block.getNextFixedField(6)));
			a.setSubSequence(parseInt(block.getNextFixedField(2)));
			accelerators.add(a);
		}
		// The network code is the last field, after all accelerators.
		networkCode = block.getNextFixedField(2);
	}

	@Override
	public String toBlockette() {
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb, Locale.ENGLISH);
		// Station is left-justified and padded to 5, so "ABC" becomes "ABC  "; location and
		// channel are right-justified to 2 and 3.
		fmt.format("%1$-5s%2$2s%3$3s", station, location, channel);
		Blockette.formatSeedTime(fmt, startTime);
		fmt.format("%1$06d%2$02d", firstSequence, firstSubSequence);
		Blockette.formatSeedTime(fmt, endTime);
		// The count is taken from the list, so it matches the entries written after it; a sequence
		// of 42 is written as "000042".
		fmt.format("%1$06d%2$02d%3$03d", lastSequence, lastSubSequence, accelerators.size());
		for (Accelerator a : accelerators) {
			Blockette.formatSeedTime(fmt, a.getStartTime());
			fmt.format("%1$06d%2$02d", a.getSequence(), a.getSubSequence());
		}
		fmt.format("%1$2s", networkCode);

		// The length is set before super.toBlockette() is called, so any use of it there sees this
		// body's size plus 7.
		this.blocketteLength = sb.length() + 7;
		return super.toBlockette() + sb.substring(0);
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getNetworkCode() {
		return networkCode;
	}

	public void setNetworkCode(String networkCode) {
		this.networkCode = networkCode;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public int getFirstSequence() {
		return firstSequence;
	}

	public void setFirstSequence(int firstSequence) {
		this.firstSequence = firstSequence;
	}

	public int getFirstSubSequence() {
		return firstSubSequence;
	}

	public void setFirstSubSequence(int firstSubSequence) {
		this.firstSubSequence = firstSubSequence;
	}

	public int getLastSequence() {
		return lastSequence;
	}

	public void setLastSequence(int lastSequence) {
		this.lastSequence = lastSequence;
	}

	public int getLastSubSequence() {
		return lastSubSequence;
	}

	public void setLastSubSeuence(int lastSubSequence) {
		this.lastSubSequence = lastSubSequence;
	}

	public List<Accelerator> getAccelerators() {
		return accelerators;
	}

	public void setAccelerators(List<Accelerator> accelerators) {
		this.accelerators = accelerators;
	}
}

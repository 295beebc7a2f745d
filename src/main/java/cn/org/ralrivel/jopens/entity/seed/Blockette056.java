/*
 * Holds a response stage given as corner frequencies with slopes. parse reads stage, unit codes
 * and a counted list of corners. toBlockette writes the same layout and computes the length.
 * Corners are persisted as separate rows joined by b056_id and cascade with this entity.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

/**
 * Response given as a list of corner frequencies and slopes.
 */
@Entity
public class Blockette056 extends Blockette {

	private int stageSequence;
	@OneToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name="signalInputUnit_id", nullable = false)
	private Blockette034 signalInputUnit;
	@OneToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name="signalOutputUnit_id", nullable = false)
	private Blockette034 signalOutputUnit;
	/**
	 * Loaded lazily and cascaded on every operation, so the corners are saved and deleted along
	 * with this stage.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name="b056_id", nullable = true)
	private List<Corner> corners = new ArrayList<Corner>();

	public Blockette056() {
		this.type = 56;
	}

	public List<Corner> getCorners() {
		return corners;
	}

	public Blockette034 getSignalInputUnit() {
		return signalInputUnit;
	}

	public Blockette034 getSignalOutputUnit() {
		return signalOutputUnit;
	}

	public int getStageSequence() {
		return stageSequence;
	}

	public void setCorners(List<Corner> corners) {
		this.corners = corners;
	}

	public void setSignalInputUnit(Blockette034 signalInputUnit) {
		this.signalInputUnit = signalInputUnit;
	}

	public void setSignalOutputUnit(Blockette034 signalOutputUnit) {
		this.signalOutputUnit = signalOutputUnit;
	}

	public void setStageSequence(int stageSequence) {
		this.stageSequence = stageSequence;
	}

	@Override
	public void parse(Blockette block, Abbreviation abbr) {
		// The length comes from the source block. toBlockette recomputes it from what it writes.
		setBlocketteLength(block.getBlocketteLength());
		
		this.stageSequence = parseInt(block.getNextFixedField(2));
		int signalInputUnit_code = parseInt(block.getNextFixedField(3));
		int signalOutputUnit_code = parseInt(block.getNextFixedField(3));
		// Unit codes are looked up in the abbreviation table.
		this.signalInputUnit = abbr.findBlockette034ByIndex(signalInputUnit_code);
		this.signalOutputUnit = abbr.findBlockette034ByIndex(signalOutputUnit_code);

		// Each corner is read as a 12-character frequency followed by a 12-character slope.
		int numberOfCorners = parseInt(block.getNextFixedField(4));

		// parse replaces the corner list rather than adding to an existing one.
		this.corners = new ArrayList<Corner>();
		for (int i = 0; i < numberOfCorners; i++) {
			Corner c = new Corner();
			c.setFreq( Double.parseDouble(block.getNextFixedField(12)) );
			c.setSlope(Double.parseDouble(block.getNextFixedField(12)));
			this.corners.add(c);
		}
	}

	@Override
	public String toBlockette() {
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb, Locale.ENGLISH);
		
		// Units are written as 000 when unset, keeping the fixed 8-character prefix.
		fmt.format("%1$02d%2$03d%3$03d", stageSequence, 
				(signalInputUnit != null) ? signalInputUnit.getLookupCode() : 0,
				(signalOutputUnit != null)? signalOutputUnit.getLookupCode() : 0);
		
		fmt.format("%1$04d", corners.size());
		
		for (Corner c : corners) {
			// Each corner takes 24 characters. A frequency of 1.0 is written as " 1.00000E+00".
			fmt.format("%1$ 12.5E%2$ 12.5E", c.getFreq(), c.getSlope());
		}
		
		// For example, 3 corners give 8+4+72 = 84 characters, so the length is 91.
		this.blocketteLength = sb.length() + 7;
		return super.toBlockette() + sb.substring(0);
	}

}

/*
 * Holds a response stage given as a list of frequencies with amplitude, phase and their errors.
 * parse reads the fixed fields and builds Response055 rows. toBlockette writes the same layout
 * back and sets the record length. The responses are persisted as separate rows joined by b055_id.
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
 * Response list: amplitude and phase for each frequency.
 */
@Entity
public class Blockette055 extends Blockette {

	private int stageSequence;// stage sequence number
	
	@OneToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name="signalInputUnit_id", nullable = false)
	private Blockette034 signalInputUnit;// signal input units (abbreviation lookup 034)

	@OneToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name="signalOutputUnit_id", nullable = false)
	private Blockette034 signalOutputUnit;// signal output units (abbreviation lookup 034)
	
	/**
	 * Cascade ALL saves and deletes the response rows with this entity, and the lazy fetch loads
	 * them only when the list is first used.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name="b055_id", nullable = true)
	private List<Response055> responses = new ArrayList<Response055>();

	public Blockette055() {
		this.type = 55;
	}

	public List<Response055> getResponses() {
		return responses;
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

	public void setResponses(List<Response055> responses) {
		this.responses = responses;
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
		setBlocketteLength(block.getBlocketteLength());
		
		// Fields are read in sequence: stage 2, two unit codes of 3, count 4, then five
		// 12-character numbers per response.
		this.stageSequence = parseInt(block.getNextFixedField(2));
		int signalInputUnit_code = parseInt(block.getNextFixedField(3));
		int signalOutputUnit_code = parseInt(block.getNextFixedField(3));
		this.signalInputUnit = abbr.findBlockette034ByIndex(signalInputUnit_code);
		this.signalOutputUnit = abbr.findBlockette034ByIndex(signalOutputUnit_code);
		
		int numberOfResponses = parseInt(block.getNextFixedField(4));
		
		// A new list replaces any earlier responses instead of appending to them.
		this.responses = new ArrayList<Response055>();
		for (int i = 0; i < numberOfResponses; i++) {
			Response055 r = new Response055();
			r.setFreq(Double.parseDouble(block.getNextFixedField(12)));
			r.setAmp(Double.parseDouble(block.getNextFixedField(12))); 
			r.setAmpError(Double.parseDouble(block.getNextFixedField(12)));
			r.setPhase(Double.parseDouble(block.getNextFixedField(12))); 
			r.setPhaseError(Double.parseDouble(block.getNextFixedField(12)));
			this.responses.add(r);
		}
	}

	@Override
	public String toBlockette() {
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb, Locale.ENGLISH);
		
		// Stage takes two digits and units take three digits, with 0 written when a unit is null.
		fmt.format("%1$02d%2$03d%3$03d", stageSequence, 
				(signalInputUnit != null) ? signalInputUnit.getLookupCode() : 0,
				(signalOutputUnit != null)? signalOutputUnit.getLookupCode() : 0);
		
		fmt.format("%1$04d", responses.size());
		
		for (Response055 r : responses) {
			// Each response takes 60 characters. The order is freq, amp, amp error, phase, phase
			// error, the same order parse reads them.
			fmt.format("%1$ 12.5E%2$ 12.5E%3$ 12.5E%4$ 12.5E%5$ 12.5E", r.getFreq(), r.getAmp(),
					r.getAmpError(), r.getPhase(), r.getPhaseError());
		}
		
		// For example, 2 responses give 8+4+120 = 132 characters, so the length is 139, with 7 for
		// type and length.
		this.blocketteLength = sb.length() + 7;
		return super.toBlockette() + sb.substring(0);
	}

}

/*
 * Holds one type-58 record with a stage sequence, a sensitivity, a frequency and a list of dated
 * sensitivity/frequency pairs, persisted through JPA with the pairs stored in their own rows.
 * parse reads the fields in a fixed order and width from a raw Blockette, and toBlockette writes
 * them back in the same order and widths, so a change to one side needs the same change to the
 * other.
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

@Entity
public class Blockette058 extends Blockette {
	private int stageSequence ;
	private double sensitivity ;
	private double freq ;

	/**
	 * Persisting, merging or removing this record cascades to its history values, which are loaded
	 * only when first accessed.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name="b058_id")
	private List<HistoryValue> historyValues = new ArrayList<HistoryValue>() ;

	public Blockette058() {
		this.type = 58 ;
	}

	public double getFreq() {
		return freq ;
	}

	public List<HistoryValue> getHistoryValues() {
		return historyValues ;
	}

	public double getSensitivity() {
		return sensitivity ;
	}

	public int getStageSequence() {
		return stageSequence ;
	}

	public void setFreq(double freq) {
		this.freq = freq ;
	}

	public void setHistoryValues(List<HistoryValue> historyValues) {
		this.historyValues = historyValues ;
	}

	public void setSensitivity(double sensitivity) {
		this.sensitivity = sensitivity ;
	}

	public void setStageSequence(int stageSequence) {
		this.stageSequence = stageSequence ;
	}

	public void parse(Blockette block) {
		this.setBlocketteLength(block.getBlocketteLength()) ;
		stageSequence = parseInt(block.getNextFixedField(2)) ;
		sensitivity = Double.parseDouble(block.getNextFixedField(12)) ;
		freq = Double.parseDouble(block.getNextFixedField(12)) ;
		int numberOfHistoryValues = parseInt(block.getNextFixedField(2)) ;
		// A fresh list replaces any earlier one, so a second parse does not append to old history
		// values.
		historyValues = new ArrayList<HistoryValue>() ;
		for (int i = 0 ; i < numberOfHistoryValues ; i ++) {
			HistoryValue h = new HistoryValue() ;
			h.setSensitivity(Double.parseDouble(block.getNextFixedField(12))) ;
			h.setFreq(Double.parseDouble(block.getNextFixedField(12))) ;
			h.setCalibrationTime(Blockette.toTimestamp(block.getNextVariableField())) ;
			historyValues.add(h) ;
		}
		if (logger.isDebugEnabled())
			logger.debug("Got Blockette058: " + toString()) ;
	}

	@Override
	public String toBlockette() {
		StringBuilder sb = new StringBuilder() ;
		// Locale.ENGLISH keeps the decimal point a '.' whatever the default locale is, which
		// Double.parseDouble in parse relies on.
		Formatter fmt = new Formatter(sb, Locale.ENGLISH) ;
		// The space flag reserves a sign position, so each number fills the 12 characters parse
		// reads; for example a sensitivity of 1.0 is written as " 1.00000E+00".
		fmt.format("%1$02d%2$ 12.5E%3$ 12.5E",
				stageSequence, sensitivity, freq) ;
		// parse reads this count from two characters, so the round trip holds for up to 99 history
		// values.
		fmt.format("%1$02d", historyValues.size()) ;
		for (HistoryValue h : historyValues) {
			fmt.format("%1$ 12.5E%2$ 12.5E",
					h.getSensitivity(), h.getFreq()) ;
			Blockette.formatSeedTime(fmt, h.getCalibrationTime(), false) ;
		}

		// The length counts this body plus 7 more characters and is stored before
		// super.toBlockette() runs, so that call sees the new value.
		this.blocketteLength = sb.length() + 7 ;
		return super.toBlockette() + sb.substring(0) ;
	}
}

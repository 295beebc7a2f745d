/*
 * Holds one decimation stage: input sample rate, decimation factor and offset, estimated delay and
 * applied correction. parse reads six fixed-width fields in order, and toBlockette writes them
 * back in the same widths and sets the record length from the written body.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.util.Formatter;
import java.util.Locale;

import javax.persistence.Entity;

/**
 * Decimation stage of a response: input sample rate, decimation factor and offset, delay and correction.
 */
@Entity
public class Blockette057 extends Blockette {

	private int stageSequence;// stage sequence number
	private double inputSampleRate;// input sample rate
	private int decimationFactor;// decimation factor
	private int decimationOffset;// decimation offset
	private double estimatedDelay;// estimated delay
	private double correctionApplied;// correction applied

	public Blockette057() {
		this.type = 57;
	}

	public double getCorrectionApplied() {
		return correctionApplied;
	}

	public int getDecimationFactor() {
		return decimationFactor;
	}

	public int getDecimationOffset() {
		return decimationOffset;
	}

	public double getEstimatedDelay() {
		return estimatedDelay;
	}

	public double getInputSampleRate() {
		return inputSampleRate;
	}

	public int getStageSequence() {
		return stageSequence;
	}

	public void setCorrectionApplied(double correctionApplied) {
		this.correctionApplied = correctionApplied;
	}

	public void setDecimationFactor(int decimationFactor) {
		this.decimationFactor = decimationFactor;
	}

	public void setDecimationOffset(int decimationOffset) {
		this.decimationOffset = decimationOffset;
	}

	public void setEstimatedDelay(double estimatedDelay) {
		this.estimatedDelay = estimatedDelay;
	}

	public void setInputSampleRate(double inputSampleRate) {
		this.inputSampleRate = inputSampleRate;
	}

	public void setStageSequence(int stageSequence) {
		this.stageSequence = stageSequence;
	}

	/**
	 * The field widths are 2, 10, 5, 5, 11 and 11, totalling 44 characters. Unlike the other
	 * blockettes, this parse takes no abbreviation table because no units are read.
	 */
	public void parse(Blockette block) {
		setBlocketteLength(block.getBlocketteLength());
		
		this.stageSequence = parseInt(block.getNextFixedField(2));
		this.inputSampleRate = Double.parseDouble(block.getNextFixedField(10));
		this.decimationFactor = parseInt(block.getNextFixedField(5));
		this.decimationOffset = parseInt(block.getNextFixedField(5));
		this.estimatedDelay = Double.parseDouble(block.getNextFixedField(11));
		this.correctionApplied = Double.parseDouble(block.getNextFixedField(11));
	}


	@Override
	public String toBlockette() {
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb, Locale.ENGLISH);
		
		// The sample rate uses 10 characters with four decimals, so 100.0 prints as "1.0000E+02".
		// The factor and offset are zero-padded, so a factor of 1 prints as "00001".
		fmt.format("%1$02d%2$10.4E%3$05d%4$05d", stageSequence, inputSampleRate, decimationFactor, decimationOffset);
		// Both values fill 11 characters: -0.001 prints as "-1.0000E-03" and 0.0 as " 0.0000E+00".
		fmt.format("%1$11.4E%2$11.4E", estimatedDelay, correctionApplied);
		
		// When every value fits its width, the body is 44 characters and the length is 51.
		this.blocketteLength = sb.length() + 7;
		return super.toBlockette() + sb.substring(0);
	}	
}

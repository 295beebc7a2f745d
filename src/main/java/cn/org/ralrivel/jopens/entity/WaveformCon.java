/*
 * Concrete entity for continuous waveform segments, stored in the Waveform_con table with all the
 * inherited Waveform columns. It adds no fields.
 */
package cn.org.ralrivel.jopens.entity;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The waveform table for continuous waveform data segment
 */
@Entity
@Table(name = "Waveform_con")
public class WaveformCon extends Waveform {
		
	private static final long serialVersionUID = -1235033534995492310L;

	public WaveformCon(GenericMiniSeedRecord gmsr) {
    	super(gmsr);
	}

	/**
	 * The no-argument constructor lets JPA create instances when it loads rows.
	 */
	public WaveformCon(){}

}

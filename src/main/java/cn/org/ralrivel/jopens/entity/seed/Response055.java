package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * One persisted row of frequency, amplitude and phase values, each paired with its error. The id
 * is assigned by the persistence provider, so callers should not set it on new rows.
 */
@Entity
public class Response055  implements Serializable{
	/**
	 * Generated on insert, so the value stays 0 until the entity is persisted.
	 */
	@Id @GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	private double freq;
	private double amp;
	private double ampError;
	private double phase;
	private double phaseError;
	
	/**
	 * @return the freq
	 */
	public double getFreq() {
		return freq;
	}
	/**
	 * @return the amp
	 */
	public double getAmp() {
		return amp;
	}
	/**
	 * @return the ampError
	 */
	public double getAmpError() {
		return ampError;
	}
	/**
	 * @return the phase
	 */
	public double getPhase() {
		return phase;
	}
	/**
	 * @return the phaseError
	 */
	public double getPhaseError() {
		return phaseError;
	}
	/**
	 * @param aFreq the freq to set
	 */
	public void setFreq(double aFreq) {
		freq = aFreq;
	}
	/**
	 * @param aAmp the amp to set
	 */
	public void setAmp(double aAmp) {
		amp = aAmp;
	}
	/**
	 * @param aAmpError the ampError to set
	 */
	public void setAmpError(double aAmpError) {
		ampError = aAmpError;
	}
	/**
	 * @param aPhase the phase to set
	 */
	public void setPhase(double aPhase) {
		phase = aPhase;
	}
	/**
	 * @param aPhaseError the phaseError to set
	 */
	public void setPhaseError(double aPhaseError) {
		phaseError = aPhaseError;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
}

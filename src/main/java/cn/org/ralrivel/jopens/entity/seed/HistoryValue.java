/*
 * Persists one calibration history entry of a blockette 58 as a row holding sensitivity, frequency
 * and calibration time, under a provider-generated key.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * One calibration history entry of blockette 58.
 */
@Entity
public class HistoryValue implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	private double sensitivity;

	private double freq;

	/**
	 * Unlike the two doubles, which default to 0, this object field may be null; the setter keeps
	 * the reference it is given rather than a copy.
	 */
	private Timestamp calibrationTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(double sensitivity) {
		this.sensitivity = sensitivity;
	}

	public double getFreq() {
		return freq;
	}

	public void setFreq(double freq) {
		this.freq = freq;
	}

	public Timestamp getCalibrationTime() {
		return calibrationTime;
	}

	public void setCalibrationTime(Timestamp calibrationTime) {
		this.calibrationTime = calibrationTime;
	}
}

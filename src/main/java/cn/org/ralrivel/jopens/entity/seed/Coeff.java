package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;

/**
 * One coefficient and its error (blockettes 54 and 61); kept in the owner's CoeffBlob text.
 */
public class Coeff implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both values are plain doubles, so an error that was never set reads as 0 rather than as
	 * missing.
	 */
	private double coeff;
	private double error;

	public double getCoeff() {
		return coeff;
	}

	public void setCoeff(double coeff) {
		this.coeff = coeff;
	}

	public double getError() {
		return error;
	}

	public void setError(double error) {
		this.error = error;
	}
}

package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;

/**
 * A complex zero or pole with the errors of its parts (blockette 53); kept in a ComplexErrorBlob text.
 */
public class ComplexError implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The parts and their errors are independent fields; nothing here ties an error to its part or
	 * checks its sign.
	 */
	private double realPart;
	private double imPart;
	private double realError;
	private double imError;

	public double getRealPart() {
		return realPart;
	}

	public void setRealPart(double realPart) {
		this.realPart = realPart;
	}

	public double getImPart() {
		return imPart;
	}

	public void setImPart(double imPart) {
		this.imPart = imPart;
	}

	public double getRealError() {
		return realError;
	}

	public void setRealError(double realError) {
		this.realError = realError;
	}

	public double getImError() {
		return imError;
	}

	public void setImError(double imError) {
		this.imError = imError;
	}
}

/*
 * Holds an instrument response in one of two shapes: a pole-zero transfer function, or tables of
 * frequency, amplitude and phase. The type constants label the shape, but nothing here checks them
 * against the data held. Every member is a plain accessor that stores or returns the field itself,
 * with no copying or validation.
 */
package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import java.io.Serializable;

/**
 * 仪器响应数据类
 */
public class Response implements Serializable {

	static final long serialVersionUID = -6529204309669990846L;

	public static final int PAZTYPE = 0;

	public static final int FAPTYPE = 1;

	public static final int FIRTYPE = 2;

	/**
	 * Meant to hold one of the type constants above, but no method in this class sets or reads it.
	 */
	int type;

	/**
	 * 数据个数
	 */
	int ntrip;

	double Factor;

	/**
	 * Freq, Amp and Phase have no setters here, so only code in the same package can fill them.
	 */
	double Freq[];

	double Amp[];

	double Phase[];

	private String inputUnit;

	private String outputUnit;

	double tfGain;

	double f0;

	/**
	 * 极点数
	 */
	int np;

	/**
	 * 零点数
	 */
	int nz;

	/**
	 * 极点
	 */
	Complex[] pole;

	/**
	 * 零点
	 */
	Complex[] zero;

	/**
	 * Returns the stored count, not the length of any table array.
	 */
	public int getRspNum() {
		return ntrip;
	}

	public double[] getFreq() {
		return Freq;
	}

	public double[] getAmp() {
		return Amp;
	}

	public double[] getPhase() {
		return Phase;
	}

	public double getFactor() {
		return Factor;
	}

	public void setFactor(double newFactor) {
		Factor = newFactor;
	}

	public int getZeroNum() {
		return nz;
	}

	/**
	 * Changes only the count; the zero array keeps its size, and setPoleNum does the same for
	 * poles.
	 */
	public void setZeroNum(int newZeroNum) {
		nz = newZeroNum;
	}

	public int getPoleNum() {
		return np;
	}

	public void setPoleNum(int newPoleNum) {
		np = newPoleNum;
	}

	public Complex[] getZero() {
		return zero;
	}

	public void setZero(Complex[] newZero) {
		zero = newZero;
	}

	public Complex[] getPole() {
		return pole;
	}

	public void setPole(Complex[] newPole) {
		pole = newPole;
	}

	public double getTfGain() {
		return tfGain;
	}

	public void setTfGain(double newTfGain) {
		tfGain = newTfGain;
	}

	public double getF0() {
		return f0;
	}

	public String getOutputUnit() {
		return outputUnit;
	}

	public String getInputUnit() {
		return inputUnit;
	}

	public void setF0(double newF0) {
		f0 = newF0;
	}

	public void setOutputUnit(String outputUnit) {
		this.outputUnit = outputUnit;
	}

	public void setInputUnit(String inputUnit) {
		this.inputUnit = inputUnit;
	}
}

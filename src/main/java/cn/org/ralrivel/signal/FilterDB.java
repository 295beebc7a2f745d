/*
 * Holds a filter's design parameters and its numerator and denominator coefficients. They can be
 * loaded from a binary object stream or from an ASCII text file, and saved back to a binary
 * stream. The binary file is named by filterName, and setting that name triggers a read at once.
 * Every I/O failure is logged as a warning rather than thrown, so callers get no signal that a
 * load failed.
 */
package cn.org.ralrivel.signal;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class holds the parameters and coefficients of a filter.
 *
 */
public class FilterDB implements Serializable {
	static Logger logger = Logger.getLogger(FilterDB.class);
	// Serial version number to identify class version during reading
	static final long serialVersionUID = 3300519651960109652L;

	private int sample;
	private int order;
	private double fPass;
	/**
	 * rPass starts at 0.1 and keeps that value until a read replaces it.
	 */
	private double rPass = 0.1;
	private double fStop;
	private double rStop;

	private double[] num;
	private double[] den;

	/**
	 * Being transient, filterName is skipped by default serialization of this object; it only
	 * names the file used by writeFilterData and readFilterData.
	 */
	private transient String filterName;

	public int getSample() {
		return sample;
	}

	public double getFStop() {
		return fStop;
	}

	public double getFPass() {
		return fPass;
	}

	public double getRPass() {
		return rPass;
	}

	public double getRStop() {
		return rStop;
	}

	/**
	 * listPoly return numerator polymonial
	 *
	 * @return numerator polymonial
	 */
	public double[] getNum() {
		// The stored array itself is returned, so a Filter built from it sees any later setNum or
		// in-place edits.
		return num;
	}

	/**
	 * listPoly return denominator polymonial
	 *
	 * @return denominator polymonial
	 */
	public double[] getDen() {
		return den;
	}

	/**
	 * writeFilterData The method of writing the filter data to the file
	 * filterName.
	 */
	public void writeFilterData() {
		try {
			FileOutputStream fos = new FileOutputStream(filterName);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The write order (two ints, four doubles, then two arrays) must match readFilterData
			// exactly; reordering one side breaks reading old files.
			oos.writeInt(sample);
			oos.writeInt(order);
			oos.writeDouble(fPass);
			oos.writeDouble(rPass);
			oos.writeDouble(fStop);
			oos.writeDouble(rStop);
			oos.writeObject(num);
			oos.writeObject(den);
			oos.flush();
			oos.close();
			fos.close();
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			logger.warn("Trouble writing " + filterName);
		}
	}

	/**
	 * readFilterData The method of reading the filter data from the file
	 * filterName, in the order written by writeFilterData.
	 */
	public void readFilterData() {
		try {
			FileInputStream fis = new FileInputStream(filterName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			sample = ois.readInt();
			order = ois.readInt();
			fPass = ois.readDouble();
			rPass = ois.readDouble();
			fStop = ois.readDouble();
			rStop = ois.readDouble();
			// Fields are assigned one by one, so a failure here leaves the earlier fields already
			// overwritten.
			num = (double[]) ois.readObject();
			den = (double[]) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			logger.warn("Trouble reading " + filterName);
		}
	}

	/**
	 * readAsciiFilterData read Ascii Filter Data
	 *
	 * @param fName filter name
	 */
	public void readAsciiFilterData(String fName) {
		try {
			FileReader fs = new FileReader(fName);
			BufferedReader ds = new BufferedReader(fs);
			// The first line needs six whitespace-separated tokens: sample, order, fPass, rPass,
			// fStop, rStop.
			String LineStr = ds.readLine();
			StringTokenizer st = new StringTokenizer(LineStr);
			sample = Integer.parseInt(st.nextToken());
			order = Integer.parseInt(st.nextToken());
			fPass = Double.valueOf(st.nextToken()).doubleValue();
			rPass = Double.valueOf(st.nextToken()).doubleValue();
			fStop = Double.valueOf(st.nextToken()).doubleValue();
			rStop = Double.valueOf(st.nextToken()).doubleValue();
			// order + 1 lines follow, each as "num den"; for order 2, three lines are read. A
			// parse failure mid-loop leaves the remaining slots at zero.
			num = new double[order + 1];
			den = new double[order + 1];
			for (int i = 0; i < order + 1; i++) {
				LineStr = ds.readLine();
				st = new StringTokenizer(LineStr);
				num[i] = Double.valueOf(st.nextToken()).doubleValue();
				den[i] = Double.valueOf(st.nextToken()).doubleValue();
			}
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			logger.warn("Trouble reading " + fName);
		}
	}

	public String getFilterName() {
		return filterName;
	}

	public int getOrder() {
		return order;
	}

	public void setFilterName(String newFilterName) {
		filterName = newFilterName;
		// If the read fails, the previous coefficients stay in place and only a warning is logged.
		readFilterData();
	}

	public void setNum(double[] num) {
		this.num = num;
	}

	public void setDen(double[] den) {
		this.den = den;
	}
	
}

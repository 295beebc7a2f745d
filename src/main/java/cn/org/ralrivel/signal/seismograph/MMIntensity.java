/*
 * Grades intensity from 4 to 10 from two horizontal acceleration records sampled at one rate.
 * setInputAcc must be called first: it copies both records and subtracts each record's mean over
 * its first three seconds, and every later calculation reads those shared copies. getMMI grades by
 * the base-10 log of a spectrum intensity, taken as the largest over 25 rotated directions. For
 * the lower grades it also uses the averaged band-passed peak velocity or peak acceleration of the
 * two components.
 */
package cn.org.ralrivel.signal.seismograph;

import JSci.maths.ArrayMath;

import cn.org.ralrivel.signal.ButterFilter;
import cn.org.ralrivel.signal.Filter;
import cn.org.ralrivel.signal.Numeric;
import cn.org.ralrivel.signal.NumericProcess;

public class MMIntensity {
	
	/**
	 * Samples per second; it also sizes the three-second window in removeMean and sets the
	 * integration step 1/sr.
	 */
	private double sr;
	private double[] iacc1, iacc2;
	
	/**
	 * sr is stored before removeMean runs because removeMean sizes its window from it. Each record
	 * needs at least (int)(sr*3) samples, 150 at 50 Hz, or the copy there throws. si() indexes
	 * iacc2 by iacc1's length, so iacc2 must be at least as long as iacc1.
	 */
	public void setInputAcc(double[] ia1, double[] ia2, double sr) {
		iacc1 = new double[ia1.length];
		iacc2 = new double[ia2.length];
		System.arraycopy(ia1, 0, iacc1, 0, iacc1.length);
		System.arraycopy(ia2, 0, iacc2, 0, iacc2.length);
		this.sr = sr;
		removeMean();
	}

	public int getMMI() {
		double si = si();
		double a = Math.log10(si);
		// A zero intensity gives a log of negative infinity, and NaN fails every comparison, so
		// both fall through to the acceleration branch; si = 100 gives 2.0 ≥ 1.95, so 9.
		if (a >= 2.22) {
			return 10;
		}
		if (a >= 1.95) {
			return 9;
		}
		if (a >= 1.74) {
			return 8;
		}
		if (a >= 0.9) {
			double pv = peakVel();
			double lpv = Math.log10(pv);
			if (lpv >= 0.87) { //7.5
				return 7;
			} else {
				return 6;
			}
		} else {
			double pa = peakAcc();
			double lpa = Math.log10(pa);
			if (lpa >= 1.4) { // 25
				return 5;
			} else {
				return 4;
			}
		}
		
	}

	/**
	 * Rotates the two horizontal components through 25 angles from 0 up to just under pi (step
	 * pi/25; the last is 24*pi/25 ≈ 3.016) and keeps the largest intensity over all directions.
	 */
	private double si() {
		double b1 = 0;
		double b2 = Math.PI;
		int n = 25;
		double[] si = new double[n];
		double cb, sb;
		double[] ab = new double[iacc1.length];
		double b;
		for (int i=0; i<n; i++) {
			b = b1 + i*(b2-b1)/n;
			cb = Math.cos(b);
			sb = Math.sin(b);
			for (int j=0; j<ab.length; j++) {
				ab[j] = iacc1[j]*cb+iacc2[j]*sb;
			}
			si[i] = si(ab, sr);
		}
		return ArrayMath.max(si);
	}
	
	private double si(double[] a, double sr) {
		double z = 0.2;
		double t1 = 2.5;
		double t2 = 0.1;
		int n = 25;
		
		double[] rvel = new double[n];
		
		HudsonResponseSpectrum hrs = new HudsonResponseSpectrum();
		hrs.setInputAcc(a, sr);
		
		double w, t;
		// Periods fall from 2.5 s in steps of 0.096 s, so the last is 0.196 s; the trapezium total
		// is divided by 2.4, the width t1 - t2.
		double step = (t1-t2)/n;
		for (int i=0; i<n; i++) {
			t = t1-i*step;
			w = 2*Math.PI/t;
			rvel[i] = hrs.getMaxVelResp(w, z);
		}
		double[] si = NumericProcess.trapezium(rvel, step);
		return si[si.length-1]/2.4;
	}

	private void removeMean() {
		double[] n1 = new double[(int)(sr*3)];
		System.arraycopy(iacc1, 0, n1, 0, n1.length);
		double m1 = ArrayMath.mean(n1);
		iacc1 = ArrayMath.add(iacc1, -m1);

		double[] n2 = new double[(int)(sr*3)];
		System.arraycopy(iacc2, 0, n2, 0, n2.length);
		double m2 = ArrayMath.mean(n2);
		iacc2 = ArrayMath.add(iacc2, -m2);
	}

	private double peakAcc() {
		// Each component is copied because the helper's gap fill and taper change the array passed
		// in.
		double[] a1 = new double[iacc1.length];
		System.arraycopy(iacc1, 0, a1, 0, a1.length);
		double p1 = peakAcc(a1, sr);
		double[] a2 = new double[iacc2.length];
		System.arraycopy(iacc2, 0, a2, 0, a2.length);
		double p2 = peakAcc(a2, sr);
		return (p1+p2)/2;
	}

	private double peakAcc(double[] a, double sr) {
		Numeric.linearFillGaps(a);
		Numeric.taper(a, a.length, (int)sr*5);
		Filter[] bp = ButterFilter.getButterFilter(sr, 1, "BP", 4, 0.1, 10.0);
		a = Filter.filter(bp[0].getNumCoef(), bp[0].getDenCoef(), a);
		return ArrayMath.max(a);
	}

	private double peakVel() {
		double[] a1 = new double[iacc1.length];
		System.arraycopy(iacc1, 0, a1, 0, a1.length);
		double p1 = peakVel(a1, sr);
		double[] a2 = new double[iacc2.length];
		System.arraycopy(iacc2, 0, a2, 0, a2.length);
		double p2 = peakVel(a2, sr);
		return (p1+p2)/2;
	}

	private double peakVel(double[] a, double sr) {
		Numeric.linearFillGaps(a);
		Numeric.taper(a, a.length, (int)sr*5);

		Filter[] bp = ButterFilter.getButterFilter(sr, 1, "BP", 4, 0.05, sr/2);
		a = Filter.filter(bp[0].getNumCoef(), bp[0].getDenCoef(), a);
		
		// The band-passed acceleration is integrated with step 1/sr, then tapered and band-passed
		// from 0.1 to 1.0 again before the maximum is taken.
		a = NumericProcess.trapezium(a, 1/sr);
		
		Numeric.taper(a, a.length, (int)sr*5);
		bp = ButterFilter.getButterFilter(sr, 1, "BP", 4, 0.1, 1.0);
		a = Filter.filter(bp[0].getNumCoef(), bp[0].getDenCoef(), a);
		
		return ArrayMath.max(a);
	}

	public static void main(String[] args) {
		double sr = 50.0;
		double[] a1 = new double[5000];
		double[] a2 = new double[5000];
		double f = 5.0; 
		for (int i=0; i<a1.length; i++) {
			a1[i] = 3*Math.sin(6.2831852*f*i/sr)+0;
			// A constant second component becomes all zeros once removeMean subtracts its mean.
			a2[i] = -5000;
		}
		MMIntensity mmi = new MMIntensity();
		mmi.setInputAcc(a1, a2, sr);
		int intensity = mmi.getMMI();
		System.out.println(intensity);
		
	}

}

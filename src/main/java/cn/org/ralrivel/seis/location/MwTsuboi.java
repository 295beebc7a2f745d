/*
 * Moment magnitude from the peak of a twice-integrated vertical velocity record. Only distances of
 * 3 to 105 degrees are accepted. computeAmp subtracts the mean of the samples before idx, tapers
 * both ends, integrates twice and takes the largest absolute value from sample idx-1 on, scaled by
 * 1000/gainZ. computeMwp converts that peak through a log-moment term to the magnitude. computeAmp
 * modifies the wave array in place.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.signal.NumericProcess;

public class MwTsuboi {

	private static final double TUBOI_MAGIC = 2.1065416724532307E10;
	private static final double MO_CONSTANT = 9.0;
	private static final double CONST1 = 1.5;
	private static final double CONST2 = 0.13333;
	private static final double[] INT_AC = { 1.0, -1.99529652093414,
			0.99531621372129 };
	private static final double[] INT_BC = { 0.00062243356986,
			0.00124449022277, 0.00061948714358 };
	private static final double KM_PER_DEG = 111.19;

	public static final double DELTA_MIN = 3.0;
	public static final double DELTA_MAX = 105.0;

	private MwTsuboi() {
	}

	/**
	 * @param wave
	 * @param srate
	 * @param gainZ
	 * @param idx
	 * @param delta
	 * @param pct weight taper
	 * @return max of integation of velocity wave at delta
	 * 	Double.NaN if delta out of range
	 */
	public static double computeAmp(double[] wave, int srate, double gainZ,
			int idx, double delta, double pct) {
		if (delta < DELTA_MIN || delta > DELTA_MAX) {
			return Double.NaN;
		}
		// The baseline comes only from the first idx samples, so idx must be at least 1.
		double average = computeAverage(idx, wave);
		for (int i = 0; i < wave.length; i++) {
			wave[i] -= average;
		}
		int iw = (int) (wave.length * pct);
		doWeight(wave, iw);
		double[] dis = velocityToDistance(wave, srate);
		double maxIntegDisAmp = Math.abs(dis[idx - 1]);
		for (int i = idx; i < dis.length; i++) {
			double m0 = Math.abs(dis[i]);
			if (maxIntegDisAmp < m0)
				maxIntegDisAmp = m0;
		}
		// The peak search starts at idx-1, covering the pick sample and everything after it.
		return maxIntegDisAmp / gainZ * 1000;
	}

	public static double computeMwp(double[] wave, int srate, double gainZ,
			int idx, double delta, double pct) {
		double maxIntegDisAmp = computeAmp(wave, srate, gainZ, idx, delta, pct);
		return computeMwp(maxIntegDisAmp, delta);
	}

	public static double computeMwp(double maxIntegDisAmp, double delta) {
		if (delta < DELTA_MIN || delta > DELTA_MAX) {
			return Double.NaN;
		}
		if(maxIntegDisAmp<=0.) return(Double.NaN);
		// Distance in degrees becomes kilometres through KM_PER_DEG. The log sum is divided by 1.5
		// and CONST2 added, so an amo of 27 gives 18.13333.
		double amo = Math.log10(Math.abs(maxIntegDisAmp))
				+ Math.log10(TUBOI_MAGIC * delta * KM_PER_DEG) + MO_CONSTANT;
		return amo / CONST1 + CONST2;
	}

	private static double computeAverage(int n, double[] data) {
		double sum = 0.0;
		for (int i = 0; i < n; i++)
			sum += data[i];
		return sum / n;
	}

	/**
	 * Same half-cosine taper as in MwNishimae, but an iw of 0 or less returns without change.
	 */
	private static void doWeight(double[] d, int iw) {
		if (iw <= 0)
			return;
		int nwgt = 2 * iw;
		double[] wgt = new double[nwgt + 1];
		for (int i = 0; i <= nwgt; i++) {
			wgt[i] = Math.cos(Math.PI * (i - iw) / nwgt);
		}
		for (int i = 0; i <= iw; i++) {
			d[i] *= wgt[i];
			d[d.length - 1 - i] *= wgt[nwgt - i];
		}
	}
	
	private static double[] velocityToDistance(double[] vel,double srate) {
		double []d=NumericProcess.trapezium(vel, 1./srate);
		// Two trapezium integrations with step 1/srate, from velocity to displacement and then to
		// its integral.
		return NumericProcess.trapezium(d, 1./srate);
	}

	@SuppressWarnings("unused")
	private static double[] velocityToDistance__orig(double[] vel,
			int n) {
		// Second-order recursive integrator with fixed taps, in which the first two outputs stay
		// zero.
		double[] dis = new double[n];
		for (int i = 2; i < n; i++) {
			dis[i] = INT_BC[0] * vel[i] + INT_BC[1] * vel[i - 1] + INT_BC[2]
					* vel[i - 2]
					- (INT_AC[1] * dis[i - 1] + INT_AC[2] * dis[i - 2]);
		}
		return dis;

	}

}

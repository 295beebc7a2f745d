package cn.org.ralrivel.seis.location;

/**
 * Body-wave magnitude from the P calibration curve magnitude/c_P_h.
 */
public class Magnitude {
	private static CalibrationCurve mbCurve;

	/**
	 * mb = log10(A/T) + Q(delta, depth); NaN where the curve has no value.
	 * @param ampl amplitude (micrometres)
	 * @param period period (s)
	 * @param delta distance (degrees)
	 * @param depth depth (km)
	 */
	public static synchronized double compute_mb(double ampl, double period, double delta, double depth) {
		// The curve is loaded on the first call only. The synchronized method keeps two first
		// callers from both loading it.
		if (mbCurve == null)
			mbCurve = new CalibrationCurve("c_P_h");
		// ampl/period must be positive for the logarithm to be finite.
		return Math.log10(ampl / period) + mbCurve.getQValue(delta, depth);
	}
}

/*
 * Locates an epicentre from direction alone by intersecting the bearing lines of station pairs.
 * For each station, initData takes the azimuth of a PG phase, else PN, else P, and packs the
 * usable stations into the x, y, Tp and A arrays, with threeCount giving how many are filled.
 * findSourceLoc then keeps the crossing of the pair whose lines meet most nearly at right angles,
 * and leaves the depth as NaN.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;

import java.util.Date;

/**
 * 
 * 利用三分量测定震中方向及波到时确定震中（centre station、last and bearing method)
 * 
 * 
 */
public class TrialThreeCompLoc extends NearLocData implements BaseLocationInf {
	int closedStn;

	double[] x;

	double[] y;

	Date[] Tp;

	double[] A;

	int threeCount = 0;

	public void setMagnitudeInf(MagnitudeInf magnitudeInf) {

	}

	public void setComputedTravelTime(ComputedTravelTime newTTT) {

	}

	public void setEvtData(EvtData mainEvent) {

	}

	public OutputInfoForLoc getOutputInfoForLoc() {
		return null;
	}

	public String getDetailLocationResult() {
		return null;
	}

	public void setTrySource(SourceParam trySource) {

	}

	private void findClosedStation() {
		closedStn = 0;
		for (int i = 1; i < threeCount; i++) {
			if (Tp[closedStn].before(Tp[i]))
				closedStn = i;
		}
	}

	/**
	 * Folds azimuths into line directions by adding 180 to negatives, then returns the acute angle
	 * between the lines, from 0 to 90 degrees; e.g. 170 and 10 give 160, which folds to 20.
	 */
	private double interAng(double A1, double A2) {
		if (A1 < 0)
			A1 += 180;
		if (A2 < 0)
			A2 += 180;
		double a = Math.abs(A1 - A2);
		if (a > 90)
			a = 180 - a;
		return a;
	}

	/**
	 * Only the first phase found for each station with a non-NaN azimuth is used, and only indices
	 * below threeCount are filled.
	 */
	private void initData() {
		threeCount = 0;
		int stnSum = getStnSum();
		x = new double[stnSum];
		y = new double[stnSum];
		Tp = new Date[stnSum];
		A = new double[stnSum];
		Phase phase;
		double[] loc;
		for (int i = 0; i < stnSum; i++) {
			phase = getPhase(i, "PG");
			if (phase != null && !Double.isNaN(phase.getAzimuth())) {
				loc = getRectLocation(i);
				x[threeCount] = loc[0];
				y[threeCount] = loc[1];
				Tp[threeCount] = phase.getPhaseTime();
				A[threeCount] = phase.getAzimuth();
				threeCount++;
			} else {
				phase = getPhase(i, "PN");
				if (phase != null && !Double.isNaN(phase.getAzimuth())) {
					loc = getRectLocation(i);
					x[threeCount] = loc[0];
					y[threeCount] = loc[1];
					Tp[threeCount] = phase.getPhaseTime();
					A[threeCount] = phase.getAzimuth();
					threeCount++;
				} else {
					phase = getPhase(i, "P");
					if (phase != null && !Double.isNaN(phase.getAzimuth())) {
						loc = getRectLocation(i);
						x[threeCount] = loc[0];
						y[threeCount] = loc[1];
						Tp[threeCount] = phase.getPhaseTime();
						A[threeCount] = phase.getAzimuth();
						threeCount++;
					}
				}
			}
		}
	}

	public boolean findSourceLoc() {
		initData();
		if (threeCount < 2)
			return false;

		double resX = 0, resY = 0;
		double resFits = Double.MIN_VALUE;
		double a0 = 0, a1 = 0, X, Y;
		for (int i = 0; i < threeCount; i++) {
			for (int j = 0; j < threeCount; j++) {
				if (i != j) {
					// An azimuth clockwise from north becomes the slope tan(90°-A) in x-y; X
					// solves the two line equations y = a(X - x) + y through stations j and i.
					a0 = Math.tan(Math.PI * (90 - A[j]) / 180);
					a1 = Math.tan(Math.PI * (90 - A[i]) / 180);
					X = (a0 * x[j] - y[j] - a1 * x[i] + y[i]) / (a0 - a1);
					Y = a0 * (X - x[j]) + y[j];

					double ang = interAng(A[i], A[j]);
					// resFits starts just above zero, so parallel pairs (angle 0) are never
					// chosen, and if every pair is parallel the result stays at (0,0); each pair
					// is seen twice with the same angle, and the first one wins.
					if (ang > resFits) {
						resX = X;
						resY = Y;
						resFits = ang;
					}
				}
			}
		}
		sourceParam.lon = Tran.getLon(resX, resY) / Math.PI * 180;
		sourceParam.lat = Tran.getLat(resX, resY) / Math.PI * 180;
		sourceParam.depth = Double.NaN;

		// Indices 0 and 1 hold the rectangular coordinates and index 2 holds the NaN depth.
		setLocRes(0, resX);
		setLocRes(1, resY);
		setLocRes(2, sourceParam.depth);
		return true;
	}
}

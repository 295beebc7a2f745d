/*
 * Estimates epicentre, depth and origin time in one linear least-squares solve from Pg arrivals,
 * assuming the constant velocity Vpg.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.linalg.SVD;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;

/**
 * Title: 快速三维定位
 * 
 */

public final class TrialLocation extends NearLocData implements
		cn.org.ralrivel.seis.location.BaseLocationInf {

	/**
	 * 速度值
	 * 
	 */
	double Vpg = 6.0;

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

	public boolean findSourceLoc() {
		int stnSum = getStnSum();
		double[] x = new double[stnSum];
		double[] y = new double[stnSum];
		double[] Tp = new double[stnSum];
		int m = recLocationData(x, y, Tp, ComputedTravelTime.PG);
		if (m < 4)
			return false;

		// Each row linearises (x-x0)²+(y-y0)²+h² = V²(T-t0)² into [1, 2x, 2y, -2TV²]·[r0, x0, y0,
		// t0] = x²+y²-V²T², with r0 = V²t0²-x0²-y0²-h²; four unknowns need at least four stations.
		double[][] aMat = new double[m][4];
		double[] b = new double[m];
		for (int k = 0; k < m; k++) {
			aMat[k][0] = 1.0;
			aMat[k][1] = 2.0 * x[k];
			aMat[k][2] = 2.0 * y[k];
			aMat[k][3] = -2.0 * Tp[k] * Vpg * Vpg;
			b[k] = x[k] * x[k] + y[k] * y[k] - Tp[k] * Tp[k] * Vpg * Vpg;
		}

		SVD aSVD = new SVD(aMat, m, 4);
		aSVD.CalGInverse();
		double[] r = aSVD.Solve(b);
		// r[3] is the origin time in seconds after BaseDate.
		sourceParam.originTime.setTime((long) (r[3] * 1000) + BaseDate
				.getTime());
		sourceParam.lon = Tran.getLon(r[1], r[2]) / Math.PI * 180.0;
		sourceParam.lat = Tran.getLat(r[1], r[2]) / Math.PI * 180.0;
		// W recovers h² from the solved unknowns; a value that is not positive sets depth to -1.
		double W = r[3] * r[3] * Vpg * Vpg - (r[1] * r[1] + r[2] * r[2]) - r[0];
		if (W > 0)
			sourceParam.depth = Math.sqrt(W);
		else
			sourceParam.depth = -1;
		return true;
	}
}

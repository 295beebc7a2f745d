/*
 * Locates a source by genetic search over a five-parameter model scored on Pg arrivals alone.
 * findSourceLoc converts the trial source to plane coordinates and bounds a binary-coded search
 * around it. It hands funk to GeneticMin through BinaryToDoubleFunction, then converts the best
 * vector back to longitude, latitude, depth and origin time. funk splits the observed total travel
 * time among stations through a distance and slowness correction driven by x[4], then returns the
 * mean squared residual. initLocData must run first, as it allocates the per-station arrays.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.linalg.Distance;
import cn.org.ralrivel.optimization.BinaryToDoubleFunction;
import cn.org.ralrivel.optimization.GeneticMin;
import cn.org.ralrivel.optimization.RealValueFunction;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;

public final class KnownDUPlugGALoc
      extends NearLocData
      implements BaseLocationInf, RealValueFunction  {

	double[] Ld, L, du, u; //0~phsCnts-1
	double LdSum, avgU, DL, totalT, T[];
	double[] stnX, stnY, arriveT;
	double stn[] = new double[3];
	int phsCnts;
	SourceParam trySource;

	public KnownDUPlugGALoc(SourceParam newTrySource) {
		trySource = newTrySource;
	}

	/** @todo Implement this cn.org.ralrivel.seis.location.BaseLocationInf method */
	public void setMagnitudeInf(MagnitudeInf magnitudeInf) {
	}

	/** @todo Implement this cn.org.ralrivel.seis.location.BaseLocationInf method */
	public void setComputedTravelTime(ComputedTravelTime newTTT) {
	}

	/** @todo Implement this cn.org.ralrivel.seis.location.BaseLocationInf method */
	public OutputInfoForLoc getOutputInfoForLoc() {
		return null;
	}

	/** @todo Implement this cn.org.ralrivel.seis.location.BaseLocationInf method */
	public String getDetailLocationResult() {
		return null;
	}

	/** @todo Implement this cn.org.ralrivel.seis.location.BaseLocationInf method */
	public void setTrySource(SourceParam trySource) {
	}

	/** @todo Implement this cn.org.ralrivel.seis.location.BaseLocationInf method */
	public void setEvtData(EvtData mainEvent) {
	}

	private void initVar() {
		int stnSum = getStnSum();
		stnX = new double[stnSum];
		stnY = new double[stnSum];
		arriveT = new double[stnSum];
		T = new double[stnSum];
		Ld = new double[stnSum];
		L = new double[stnSum];
		du = new double[stnSum];
		u = new double[stnSum];
	}

	public double funk(double[] x) {
		return onePhaesTypeErrorSum(x, ComputedTravelTime.PG);
	}


	/**
	 * x holds plane position, depth, origin time on the same clock as arriveT, and a slowness term
	 * x[4]. The corrections keep the predicted times summing to the observed total: sum L = LdSum
	 * + DL = LdSum·avgU/(avgU + x[4]), so sum u·L = LdSum·avgU = totalT. E.g. distances 10 and 30,
	 * observed times 2 and 4 and x[4] = −0.05 give avgU 0.15, DL 20, L 20 and 40, u 0.12 and 0.09,
	 * T 2.4 and 3.6, result (0.16 + 0.16)/2 = 0.16.
	 */
	private double onePhaesTypeErrorSum(double[] x, int phaseType) {
		phsCnts = recLocationData(stnX, stnY, arriveT, phaseType);
		if (phsCnts == 0) {
			return 0.0f;
		}
		LdSum = 0;
		totalT = 0;
		for (int i = 0; i < phsCnts; i++) {
			stn[0] = stnX[i];
			stn[1] = stnY[i];
			stn[2] = 0;
			// stn is the station point at zero depth; only the first three components of x enter
			// the distance.
			Ld[i] = Distance.norm(x, stn, 3);
			LdSum += Ld[i];
			totalT += (arriveT[i] - x[3]);
		}
		avgU = totalT / LdSum;
		DL = - (LdSum * x[4]) / (avgU + x[4]);
		double dl = DL / phsCnts;

		double QSum = 0;
		for (int i = 0; i < phsCnts; i++) { //校正后的震源距
			L[i] = Ld[i] + dl;
			QSum += L[i] * L[i];
		}

		//由校正后的慢度计算走时残差
		double retVal = 0, tmpT = 0;
		for (int i = 0; i < phsCnts; i++) {
			du[i] = (LdSum + DL) * L[i] * x[4] / QSum;
			u[i] = avgU + du[i];
			T[i] = u[i] * L[i];
			tmpT = arriveT[i] - x[3] - T[i];
			retVal += tmpT * tmpT;
		}
		return retVal / phsCnts;
	}

	double residual;

	public double getResidual() {
		return residual;
	}

	/**
	 * Returns true; the trial source only centres the search bounds, and trialLoc[3] is its origin
	 * time in seconds after BaseDate.
	 */
	public boolean findSourceLoc() {
		double trialLoc[] = new double[5];
		trialLoc[0] = Tran.getX(trySource.lon * Math.PI / 180.0f,
		                        trySource.lat * Math.PI / 180.0f);
		trialLoc[1] = Tran.getY(trySource.lon * Math.PI / 180.0f,
		                        trySource.lat * Math.PI / 180.0f);
		trialLoc[2] = 0;
		trialLoc[3] = (trySource.originTime.getTime() - BaseDate.getTime()) /
		      1000.0f;

		GeneticMin gm = null;
		//Bounding locations for bit scaling
		//搜索范围 300km X 300km, 深度 0~40km, 发震时刻 ±3s
        BinaryToDoubleFunction bf = new BinaryToDoubleFunction();
        // Each parameter takes 2^bits values from its minimum in steps of range/2^bits. So x and y
        // run from −150 to +148.83 around the trial point in steps of 1.171875, depth takes 0, 5,
        // …, 35, origin time −3 to about +2.98 s, and x[4] −0.08 to −0.00125.
        double paraMin[] = {
		      trialLoc[0] - 150, trialLoc[1] - 150, 0, trialLoc[3] - 3, -0.08};
		int bitsLength[] = {8, 8, 3, 8, 6};
		double paraStep[] = {300.0 / Math.pow(2, bitsLength[0]),
		      300.0 / Math.pow(2, bitsLength[1]),
		      40.0 / Math.pow(2, bitsLength[2]),
		      6 / Math.pow(2, bitsLength[3]),
		      0.08 / Math.pow(2, bitsLength[4])};
		bf.setParaMin(paraMin);
		bf.setParaStep(paraStep);
		bf.setBitsLength(bitsLength);
		bf.setFunk(this);
		gm = new GeneticMin();
		gm.setAddNewGeneSize(10);
		gm.setUpdateP(0.0);
		gm.setCrossP(0.8);
		gm.setSelectP(0.99);
		gm.setAvgError(0.01);
		gm.setFunk(bf);
		gm.setPopulationSize(30);
		gm.setIterateMax(100);

		gm.SearchMin();

		residual = gm.minError();

		double res[] = gm.getResult();
		setLocRes(res);

		// Results map back from plane coordinates to degrees, and from seconds after BaseDate to
		// rounded milliseconds.
		sourceParam.lon = Tran.getLon(res[0], res[1]) / Math.PI * 180.0;
		sourceParam.lat = Tran.getLat(res[0], res[1]) / Math.PI * 180.0;
		sourceParam.depth = res[2];
		sourceParam.rms = residual;
		sourceParam.originTime.setTime(BaseDate.getTime() +
		                               Math.round(res[3] * 1000.0));

		return true;
	}

	/**
	 * Parent setup runs first, then the per-station arrays are allocated with the size getStnSum
	 * returns.
	 */
	protected void initLocData() {
		super.initLocData();
		initVar();
	}
}

/*
 * Scores a trial epicentre by an L1 travel-time misfit with the mean removed, and can find the
 * best one by grid search. funk first runs doSum, which gathers every usable arrival of the chosen
 * phase combination and sums observed arrivals and computed travel times over all of them. It then
 * adds, per phase type, the absolute differences between observed and computed times, each shifted
 * by its overall mean. simpleSearch and printResultMap evaluate funk on latitude/longitude grids
 * at a fixed 10 km depth. The station and time arrays are shared scratch space that each
 * getLocationData call refills, so setInputInfoForLoc must run before funk.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.optimization.RealValueFunction;
import cn.org.ralrivel.seis.SourceParam;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public abstract class IterateNearlocL1Residual
      extends IterateNearloc implements RealValueFunction {


	/**
	 * Selectors for usePhaseType naming which phase combination funk sums over; they are not
	 * ComputedTravelTime codes. Any other value matches no case, so doSum does nothing and funk
	 * returns 0.
	 */
	public static final int PG = 0;
	public static final int PGandSG = 1;
	public static final int PNandSN = 2;
	public static final int PandS = 3;
	public static final int PPhaseOnly = 4;
	public static final int ALL = 5;

	private double simpleSearchStep = 1.0;
	/**
	 * 参与定位的震相组合（PG, PGandSG, PNandSN, PandS, PPhaseOnly, ALL）
	 */
	int usePhaseType = ALL;

	/**
	 * Total count, across every phase type of the combination, of arrivals whose computed travel
	 * time is not NaN; doSum builds it and oneAvgErrorSum divides by it.
	 */
	int phsCnts; //可用于定位的震相个数
	/**
	 * Sums over those same arrivals; divided by phsCnts they give the mean observed arrival and
	 * the mean computed travel time, whose difference absorbs the unknown origin time.
	 */
	double arrivedSum = 0;
	double travelsum = 0;
	/**
	 * Per-arrival scratch arrays reused by each phase type: T holds computed travel times, arriveT
	 * observed times in seconds after the base time.
	 */
	double[] T, stnLat, stnLon, arriveT;

	public IterateNearlocL1Residual() {
		super();
	}

	public void useWhatPhase(int type) {
		usePhaseType = type;
	}

	/**
	 * The arrays are sized to the station count only after the parent has stored the input.
	 */
	public void setInputInfoForLoc(InputInfoForLoc inputInfoForLoc) {
		super.setInputInfoForLoc(inputInfoForLoc);
		int stnSum = getStnSum();
		T = new double[stnSum];
		stnLat = new double[stnSum];
		stnLon = new double[stnSum];
		arriveT = new double[stnSum];
	}


	private double oneErrorSum(double[] x, int phaseType) {
		phsCnts = getLocationData(stnLat, stnLon, arriveT, phaseType);
		if (phsCnts == 0) {
			return 0.0f;
		}
		for (int i = 0; i < phsCnts; i++) {
			if (x[2] < 0) {
				x[2] = 10;
			}
			double delta = SphereUtil.distOnSphere(stnLat[i], stnLon[i], x[0], x[1]);
			T[i] = computedTravelTime.calTravelTime(x[2], delta, phaseType);
		}
		double errorSum = 0;
		double error = 0.0f;
		for (int i = 0; i < phsCnts; i++) {
			error = Math.abs(arriveT[i] - T[i]);
			errorSum += error;
		}
		return errorSum / phsCnts;
	}

	/**
	 * Adds one phase type's arrivals into the running sums without resetting them, so several
	 * calls accumulate; arrivals with a NaN travel time stay out of both sums and the count. A
	 * negative depth in x[2] is replaced by 10 in the caller's array.
	 */
	private void doSumStempOne(double[] x, int phaseType) {
		int counts = getLocationData(stnLat, stnLon, arriveT, phaseType);

		for (int i = 0; i < counts; i++) {
			if (x[2] < 0) {
				x[2] = 10;
			}
			double delta = SphereUtil.distOnSphere(stnLat[i], stnLon[i], x[0], x[1]);
			T[i] = computedTravelTime.calTravelTime(x[2], delta, phaseType);
			if (!Double.isNaN(T[i])) {
				arrivedSum += arriveT[i];
				travelsum += T[i];
				phsCnts++;
			}
		}

	}

	/**
	 * Resets the shared sums before accumulating, so each funk call starts clean; the phase lists
	 * here must match the ones funk scores, or the means would cover different arrivals.
	 */
	private void doSum(double[] x) {
		phsCnts = 0;
		arrivedSum = 0;
		travelsum = 0;
		switch (usePhaseType) {
			case PG:
				// getLocationData maps each ComputedTravelTime phase code used here to its phase
				// name; any other code ends the process.
				doSumStempOne(x, ComputedTravelTime.PG);
				break;
			case PGandSG: //Pg,Sg
				doSumStempOne(x, ComputedTravelTime.PG);
				doSumStempOne(x, ComputedTravelTime.SG);
				break;
			case PNandSN: //Pn,Sn
				doSumStempOne(x, ComputedTravelTime.PN);
				doSumStempOne(x, ComputedTravelTime.SN);
				break;
			case PandS:
				doSumStempOne(x, ComputedTravelTime.P);
				doSumStempOne(x, ComputedTravelTime.S);
				break;
			case PPhaseOnly:
				doSumStempOne(x, ComputedTravelTime.PG);
				doSumStempOne(x, ComputedTravelTime.PN);
				doSumStempOne(x, ComputedTravelTime.P);
				break;
			case ALL:
				doSumStempOne(x, ComputedTravelTime.PG);
				doSumStempOne(x, ComputedTravelTime.SG);
				doSumStempOne(x, ComputedTravelTime.PN);
				doSumStempOne(x, ComputedTravelTime.SN);
				doSumStempOne(x, ComputedTravelTime.P);
				doSumStempOne(x, ComputedTravelTime.S);
				doSumStempOne(x, ComputedTravelTime.Pg1);
				doSumStempOne(x, ComputedTravelTime.Sg1);
				break;
		}
	}

	/**
	 * Refills the scratch arrays for one phase type, then sums the absolute value of (arrival −
	 * mean arrival) − (travel time − mean travel time) over its non-NaN arrivals and divides by
	 * the total phsCnts, not this phase's count. E.g. arrivals 10 and 12 s with travel times 3 and
	 * 6 s give means 11 and 4.5, residuals 0.5 and 0.5, result 1/2 = 0.5. Returns 0 when this
	 * phase has no arrivals, and NaN when it has some but phsCnts is 0.
	 */
	private double oneAvgErrorSum(double[] x, int phaseType) {
		int counts = getLocationData(stnLat, stnLon, arriveT, phaseType);
		if (counts == 0) {
			return 0.0f;
		}

		for (int i = 0; i < counts; i++) {
			if (x[2] < 0) {
				x[2] = 10;
			}
			double delta = SphereUtil.distOnSphere(stnLat[i], stnLon[i], x[0], x[1]);

			T[i] = computedTravelTime.calTravelTime(x[2], delta, phaseType);
		}
		double errorSum = 0.0f, error = 0.0f;
		for (int i = 0; i < counts; i++) {
			if (Double.isNaN(T[i])) {
				continue;
			}
			error = Math.abs(arriveT[i] - arrivedSum / phsCnts - (T[i] - travelsum / phsCnts));
			errorSum += error;
		}
		return errorSum / phsCnts;
	}

	/**
	 * doSum must come before the per-phase terms, which use its means and count. Because every
	 * term shares the divisor phsCnts, the total is the mean absolute demeaned residual over all
	 * counted arrivals.
	 */
	public double funk(double[] x) {
		double retVal = 0.0;
		doSum(x);
		switch (usePhaseType) {
			case PG:
				retVal = oneAvgErrorSum(x, ComputedTravelTime.PG);
				break;
			case PGandSG:
				retVal = oneAvgErrorSum(x, ComputedTravelTime.PG);
				retVal += oneAvgErrorSum(x, ComputedTravelTime.SG);
				break;
			case PNandSN:
				retVal = oneAvgErrorSum(x, ComputedTravelTime.PN);
				retVal += oneAvgErrorSum(x, ComputedTravelTime.SN);
				break;
			case PandS:
				retVal = oneAvgErrorSum(x, ComputedTravelTime.P);
				retVal += oneAvgErrorSum(x, ComputedTravelTime.S);
				break;
			case PPhaseOnly:
				retVal = oneAvgErrorSum(x, ComputedTravelTime.PG);
				retVal += oneAvgErrorSum(x, ComputedTravelTime.PN);
				retVal += oneAvgErrorSum(x, ComputedTravelTime.P);
				break;
			case ALL:
				retVal = oneAvgErrorSum(x, ComputedTravelTime.PG);
				retVal += oneAvgErrorSum(x, ComputedTravelTime.SG);
				retVal += oneAvgErrorSum(x, ComputedTravelTime.PN);
				retVal += oneAvgErrorSum(x, ComputedTravelTime.SN);
				retVal += oneAvgErrorSum(x, ComputedTravelTime.P);
				retVal += oneAvgErrorSum(x, ComputedTravelTime.S);
				retVal += oneAvgErrorSum(x, ComputedTravelTime.Pg1);
				retVal += oneAvgErrorSum(x, ComputedTravelTime.Sg1);
				break;
		}
		return retVal;
	}


	public SourceParam simpleSearch() {
		return simpleSearch(simpleSearchStep);
	}

	//输出误差分布
	public void printResultMap(SourceParam sp, double width, double step) throws java.io.IOException {
		// Writes one "lat lon misfit" line per grid point to /tmp/resi.tmp, over a square centred
		// on sp at 10 km depth, skipping NaN values. The upper edge is exclusive, so width 1 and
		// step 0.5 give offsets −1 to 0.5, a 4 × 4 grid.
		PrintWriter bos = new PrintWriter(new FileOutputStream("/tmp/resi.tmp"));
		double stp = step;
		double x[] = new double[3];
		for (int i = (int) ( -width / stp); i < (int) (width / stp); i++) {
			for (int j = (int) ( -width / stp); j < (int) (width / stp); j++) {
				x[0] = sp.lat + i * stp;
				x[1] = sp.lon + j * stp;
				x[2] = 10;
				double val = funk(x);
				if (!Double.isNaN(val)) {
					bos.println(x[0] + " " + x[1] + " " + val);
				}
			}
		}
		bos.close();
	}


	/**
	 * Exhaustive search at 10 km depth over latitudes from about −90 to below 90 and longitudes
	 * from about −180 to below 180; step 1.0 means 180 × 360 = 64 800 funk calls. Each latitude
	 * row's best point is printed, and the global minimum becomes lat, lon and rms of the result.
	 * If every value is NaN, the result stays at 0, 0 with rms Double.MAX_VALUE.
	 */
	public SourceParam simpleSearch(double step) {
		SourceParam sp = new SourceParam();
		double stp = step;
		double slat = 0.0f, slon = 0.0f;
		double min = Double.MAX_VALUE;
		double x[] = new double[3];
		// Bounds are truncated toward zero, so step 0.7 starts at −128 × 0.7 = −89.6.
		for (int i = (int) ( -90.0f / stp); i < (int) (90.0 / stp); i++) {
			double min_p = Double.MAX_VALUE;
			double lat_p = 0, lon_p = 0;
			for (int j = (int) ( -180.0 / stp); j < (int) (180.0 / stp); j++) {
				x[0] = i * stp;
				x[1] = j * stp;
				x[2] = 10;
				double val = funk(x);
				if (Double.isNaN(val)) {
					continue;
				}
				if (min_p > val) {
					min_p = val;
					lat_p = x[0];
					lon_p = x[1];
				}
				if (min > val) {
					min = val;
					slat = x[0];
					slon = x[1];
				}
			}
			if (min_p != Double.MAX_VALUE) {
				System.out.println(lat_p + " " + lon_p + " " + min_p);
			}
		}
		sp.lat = slat;
		sp.lon = slon;
		sp.rms = min;
		return sp;
	}

	public abstract boolean findSourceLoc();

	public double getSimpleSearchStep() {
		return simpleSearchStep;
	}

	public void setSimpleSearchStep(double simpleSearchStep) {
		this.simpleSearchStep = simpleSearchStep;
	}
}

/*
 * Locates a seismic source by minimizing the travel-time misfit with a simplex search, then fills
 * in origin time, rms and local magnitude. findSourceLoc builds a four-vertex simplex around the
 * trial source and hands it to the inner ErrorMin. ErrorMin.funk scores a candidate (x, y, depth)
 * after removing the mean from both arrival and computed times, so the unknown origin time drops
 * out. The centroid of the final simplex goes into locRes before getOTime and getML run, because
 * both read it.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.linalg.Distance;
import cn.org.ralrivel.optimization.SimplexMin;
import cn.org.ralrivel.seis.Phase;

import java.util.Vector;

/**
 * This is the class of estimating the source focus location.
 * The class is based on the NearLoc class, it use another method
 * (simplex method)to estimate the source focus location, because of
 * the simplex method can be used on nonlinear problem.
 *
 */

public class SimplexLoc extends NearLoc {
    ComputedTravelTime compTT;

    /**
     * Starting source as x, y and depth; the simplex vertices are offset from it.
     */
    double[] trySrc;

    public static final int PG = 0;
    public static final int PGandSG = 1;
    public static final int ALL = 5;
    /**
     * Read by every funk call, so useWhatPhase must come before findSourceLoc; values other than
     * PG, PGandSG or ALL make every objective value 0.
     */
    int usePhaseType = ALL;
    /**
     * Length of the pick buffers; the constructor resets it to the station count.
     */
    int stnSum = 40;
    /**
     * residual holds the objective from the latest funk call; OTime is in seconds relative to
     * BaseDate.
     */
    double residual, OTime;

    private MagnitudeInf magnitudeInf = new CalMagnitude();

    /**
     * Use NearLoc class to set class variables.
     *
     * @param stnPhases Vector [][], the first index is the station index,
     * the second index is the phase index, which belong to a station.
     * @param stnLocations StnLocation[]
     * @param newcompTT ComputedTravelTime
     * @param newtrySrc double[]
     */
    public SimplexLoc(Vector[] stnPhases, StnLocation[] stnLocations,
                      ComputedTravelTime newcompTT, double[] newtrySrc) {
        super(stnPhases, stnLocations);
        compTT = newcompTT;
        trySrc = newtrySrc;
        stnSum = stnLocations.length;
    }

    /**
     *
     * @param type PG, PGandSG or ALL
     */
    public void useWhatPhase(int type) {
        usePhaseType = type;
    }

    public double getResidual() {
        return residual;
    }

    public MagnitudeInf getMagnitudeInf() {
        return magnitudeInf;
    }

    private double getOTime() {
        // Averages arrival time minus computed travel time from locRes over PG and PN picks only,
        // whatever usePhaseType says. With no such picks the count stays 0 and the result is NaN.
        double[] stnX = new double[stnSum], stnY = new double[stnSum],
                arriveT = new double[stnSum];
        double[] stn = new double[3];
        double OTimeSum = 0;
        int OTimeCount = 0;

        //使用PG相位计算
        int counts = recLocationData(stnX, stnY, arriveT, ComputedTravelTime.PG);
        OTimeCount = OTimeCount + counts;
        for (int i = 0; i < counts; i++) {
            stn[0] = stnX[i];
            stn[1] = stnY[i];
            stn[2] = 0;

            // Each term estimates the origin time from one pick; an arrival at 25 s with a travel
            // time of 8 s gives 17 s.
            OTimeSum = OTimeSum + arriveT[i] - compTT.calTravelTime(locRes, stn, ComputedTravelTime.PG);
        }

        //使用PN相位计算
        counts = recLocationData(stnX, stnY, arriveT, ComputedTravelTime.PN);
        OTimeCount = OTimeCount + counts;
        for (int i = 0; i < counts; i++) {
            stn[0] = stnX[i];
            stn[1] = stnY[i];
            stn[2] = 0;

            OTimeSum = OTimeSum + arriveT[i] - compTT.calTravelTime(locRes, stn, ComputedTravelTime.PN);
        }

        OTime = OTimeSum / OTimeCount;

        return OTime;
    }

    private double getML() {
        double amp, MLSum = 0;
        int MLCounts = 0;
        Phase phaseZ, phaseE, phaseN;
        double delta;
        // Amplitude is period*amp/(2π) from the horizontal SME and SMN components, averaged when
        // both exist, with vertical SMZ used only when neither exists; stations with none are
        // skipped. Products of 6.28 and 12.56 give (6.28+12.56)/(2π)/2 ≈ 1.5.
        for (int i = 0; i < stnPhases.length; i++) {
            amp = 0;
            phaseZ = getPhase(i, "SMZ");
            phaseE = getPhase(i, "SME");
            phaseN = getPhase(i, "SMN");
            if (phaseE == null && phaseN == null) {
                if (phaseZ == null) continue;
                else {
                    amp = phaseZ.getPeriod() * phaseZ.getAmp() / (2 * Math.PI);
                }

            } else if (phaseE == null && phaseN != null)
                amp = phaseN.getPeriod() * phaseN.getAmp() / (2 * Math.PI);
            else if (phaseE != null && phaseN == null)
                amp = phaseE.getPeriod() * phaseE.getAmp() / (2 * Math.PI);
            else if (phaseE != null && phaseN != null)
                amp = (phaseN.getPeriod() * phaseN.getAmp() +
                       phaseE.getPeriod() * phaseE.getAmp()) / (2 * Math.PI) /
                       2;

            delta = Distance.norm(getRectLocation(i), getLocRes(), 2);
            MLSum = MLSum + magnitudeInf.getML(amp, delta);
            MLCounts++;
        }
        // Mean over stations that had an amplitude; if none had one, this is 0/0 and yields NaN.
        return MLSum / MLCounts;
    }

    /**
     * The method is used to estimate the source focus location using the
     * Simplex method.
     */
    @Override
    public void findSourceLoc() {
        // Four vertices for three unknowns: the trial source with depth lowered by 5, and copies
        // shifted 50 in y, 50 in x, and -50 in both.
        double[][] p = {{trySrc[0], trySrc[1], trySrc[2] - 5},
                       {trySrc[0], trySrc[1] + 50, trySrc[2]},
                       {trySrc[0] + 50, trySrc[1], trySrc[2]},
                       {trySrc[0] - 50, trySrc[1] - 50, trySrc[2]}};

        ErrorMin aErrorMin = new ErrorMin(p, 3, 0.000001);

        aErrorMin.SearchMin();

        // The result is read back from p after the search as the mean of its four vertices.
        double Len = p.length, lon = 0, lat = 0, depth = 0;
        for (int i = 0; i < p.length; i++) {
            lon = lon + p[i][0] / Len;
            lat = lat + p[i][1] / Len;
            depth = depth + p[i][2] / Len;
        }

        // Must be set before getOTime and getML below, which compute distances from locRes.
        locRes[0] = lon;
        locRes[1] = lat;
        locRes[2] = depth;
        // Tran turns rectangular x, y back into longitude and latitude in radians, hence the
        // scaling to degrees.
        source.lon = Tran.getLon(lon, lat) / Math.PI * 180.0;
        source.lat = Tran.getLat(lon, lat) / Math.PI * 180.0;
        source.depth = depth;
        // This is the value of the last funk evaluation in the search, which need not be at the
        // centroid.
        source.rms = residual;
        source.originTime.setTime(BaseDate.getTime() + Math.round(getOTime() * 1000));
        source.ml = getML();
        LocationSuccess = true;
    }

    /**
     * The class is subclass of the SimplexMin class. The class is used on
     * minimizing the travel-time residual of the searched source focus
     * location.
     */
    class ErrorMin extends SimplexMin {
        /**
         * phsCnts, arrivedSum and travelsum are totals over every phase group in use; doSum sets
         * them before oneAvgErrorSum reads them.
         */
        int phsCnts;
        double arrivedSum = 0, travelsum = 0;

        double[] T, stnX, stnY, arriveT;
        double[] stn = new double[3];

        ErrorMin(double[][] p, int ndim, double ftol) {
            super(p, ndim, ftol);
            T = new double[stnSum];
            stnX = new double[stnSum];
            stnY = new double[stnSum];
            arriveT = new double[stnSum];
        }

        /**
         * The method is used for calculation of the error sum.
         * @param x double[]
         * @param phaseType int
         * @return double
         */
        private double oneErrorSum(double[] x, int phaseType) {
            double errorSum, error;
            phsCnts = recLocationData(stnX, stnY, arriveT, phaseType);
            if (phsCnts == 0) return 0;

            for (int i = 0; i < phsCnts; i++) {
                stn[0] = stnX[i];
                stn[1] = stnY[i];
                stn[2] = 0;
                T[i] = compTT.calTravelTime(x, stn, phaseType);
            }

            errorSum = 0;
            error = 0;
            for (int i = 0; i < phsCnts; i++) {
                error = Math.abs(arriveT[i] - T[i]);
                errorSum = errorSum + error;
            }

            return (errorSum / phsCnts);
        }

        /**
         * Adds one phase's pick count, arrival times and travel times at x to the running totals;
         * T is overwritten, but the sums keep its values.
         */
        private void doSumStempOne(double[] x, int phaseType) {
            int counts = recLocationData(stnX, stnY, arriveT, phaseType);
            phsCnts = phsCnts + counts;
            for (int i = 0; i < counts; i++) {
                stn[0] = stnX[i];
                stn[1] = stnY[i];
                stn[2] = 0;
                T[i] = compTT.calTravelTime(x, stn, phaseType);

                arrivedSum = arrivedSum + arriveT[i];
                travelsum = travelsum + T[i];
            }
        }

        /**
         * Resets the totals and accumulates them over the same phase groups funk scores, so the
         * means cover all picks used.
         */
        void doSum(double[] x) {
            phsCnts = 0;
            arrivedSum = 0;
            travelsum = 0;

            switch (usePhaseType) {
            case PG:
                doSumStempOne(x, ComputedTravelTime.PG);
                break;

            case PGandSG:
                doSumStempOne(x, ComputedTravelTime.PG);
                doSumStempOne(x, ComputedTravelTime.SG);
                break;

            case ALL:
                doSumStempOne(x, ComputedTravelTime.PG);
                doSumStempOne(x, ComputedTravelTime.SG);
                doSumStempOne(x, ComputedTravelTime.PN);
                doSumStempOne(x, ComputedTravelTime.SN);
                doSumStempOne(x, ComputedTravelTime.Pg1);
                doSumStempOne(x, ComputedTravelTime.Sg1);
                break;

            default:
                break;
            }

        }

        /**
         * Compares arrival and computed times after each is shifted by its mean over all used
         * picks, which cancels any common origin time. Dividing by the total phsCnts lets the
         * per-phase terms add up to one overall mean. Arrivals 10 and 14 with travel times 3 and 7
         * have means 12 and 5, leave deviations -2 and 2 on both sides, and score 0.
         */
        double oneAvgErrorSum(double[] x,int phaseType) {
            int counts = recLocationData(stnX, stnY, arriveT, phaseType);
            if(counts==0) return 0;
            for (int i = 0; i < counts; i++) {
                stn[0] = stnX[i];
                stn[1] = stnY[i];
                stn[2] = 0;
                T[i] = compTT.calTravelTime(x, stn, phaseType);
            }

            double errorSum = 0, error = 0;
            for (int i = 0; i < counts; i++) {
                error = Math.abs(arriveT[i] - arrivedSum / phsCnts -
                                 (T[i] - travelsum / phsCnts));
                errorSum = errorSum + error;
            }
            return errorSum / phsCnts;
        }

        /**
         * doSum must run first because oneAvgErrorSum reads its totals.
         */
        public double funk(double[] x) {
            double retVal = 0;

            doSum(x);
            switch (usePhaseType) {
              case PG:
                  retVal = oneAvgErrorSum(x,ComputedTravelTime.PG);
              break;

              case PGandSG:
                  retVal = oneAvgErrorSum(x,ComputedTravelTime.PG);
                  retVal = retVal + oneAvgErrorSum(x, ComputedTravelTime.SG);
                  break;

              case ALL:
                  retVal = oneAvgErrorSum(x,ComputedTravelTime.PG);
                  retVal = retVal + oneAvgErrorSum(x, ComputedTravelTime.SG);
                  retVal = retVal + oneAvgErrorSum(x,ComputedTravelTime.PN);
                  retVal = retVal + oneAvgErrorSum(x, ComputedTravelTime.SN);
                  retVal = retVal + oneAvgErrorSum(x,ComputedTravelTime.Pg1);
                  retVal = retVal + oneAvgErrorSum(x, ComputedTravelTime.Sg1);
                  break;

              default:
                  break;
              }

            residual = retVal;

            return retVal;
        }
    }

    /**
     * 设置震级信息。
     * @param magnitudeInf 震级信息。
     */
    public void setMagnitudeInf(MagnitudeInf magnitudeInf) {
        // Replaces the calculator getML uses; the default is a CalMagnitude.
        this.magnitudeInf = magnitudeInf;
    }

}

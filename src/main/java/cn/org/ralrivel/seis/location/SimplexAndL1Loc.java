/*
 * Locates an event by a downhill simplex search over latitude, longitude and depth, starting
 * around the trial source, with this object passed to SimplexMin as the function to minimise.
 * After the search, the centroid of the final vertices becomes the epicentre and depth. The origin
 * time is then derived from that position by averaging arrival minus predicted travel time over
 * the Pg, Pn and P phases.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.optimization.SimplexMin;
import cn.org.ralrivel.seis.SourceParam;

public final class SimplexAndL1Loc extends IterateNearlocL1Residual
{
    /**
     * Mean origin time in seconds after BaseDate, set by getOTime.
     */
    double OTime; //发震时刻
    
    /**
     * For each phase type, getLocationData refills the same arrays and returns how many stations
     * it filled. Phases whose travel time is NaN at the current epicentre are skipped, and if none
     * remain, 0/0 gives NaN.
     */
    private double getOTime()
    {
        int stnSum = getStnSum();
        double[] stnLat = new double[stnSum];
        double[] stnLon = new double[stnSum];
        double[] arriveT = new double[stnSum];
        double OTimeSum = 0;
        int OTimeCount = 0;
        int counts;
        counts = getLocationData(stnLat, stnLon, arriveT, ComputedTravelTime.PG);
        for(int i = 0; i < counts; i++)
        {
            double delta = SphereUtil.distOnSphere(stnLat[i], stnLon[i],
            		sourceParam.lat, sourceParam.lon);
            
            double tt = computedTravelTime.calTravelTime(sourceParam.depth,
            		delta, ComputedTravelTime.PG);
            if(!Double.isNaN(tt))
            {
                OTimeSum += arriveT[i] - tt;
                OTimeCount++;
            }
        }
        counts = getLocationData(stnLat, stnLon, arriveT, ComputedTravelTime.PN);
        for(int i = 0; i < counts; i++)
        {
            double delta = SphereUtil.distOnSphere(stnLat[i], stnLon[i],
            		sourceParam.lat, sourceParam.lon);
            
            double tt = computedTravelTime.calTravelTime(sourceParam.depth,
            		delta, ComputedTravelTime.PN);
            if(!Double.isNaN(tt))
            {
                OTimeSum += arriveT[i] - tt;
                OTimeCount++;
            }
        }
        counts = getLocationData(stnLat, stnLon, arriveT, ComputedTravelTime.P);
        for(int i = 0; i < counts; i++)
        {
            double delta = SphereUtil.distOnSphere(stnLat[i], stnLon[i],
            		sourceParam.lat, sourceParam.lon);
            double tt = computedTravelTime.calTravelTime(sourceParam.depth,
            		delta, ComputedTravelTime.P);
            if(!Double.isNaN(tt))
            {
                OTimeSum += arriveT[i] - tt;
                OTimeCount++;
            }
        }
        // For example, arrivals at 15.0 and 18.0 s with travel times 5.0 and 7.5 s give (10.0 +
        // 10.5) / 2 = 10.25 s.
        OTime = OTimeSum / OTimeCount;
        return OTime;
    }
    
    @Override
    public SourceParam getSourceParam()
    {
        // Labels the superclass's result with this program's name on every call.
        SourceParam sp = super.getSourceParam();
        sp.setLocProgram("Simplex");
        return sp;
    }
    
    @Override
    public boolean findSourceLoc()
    {
        // Starts at the trial epicentre with depth 10, whatever the trial depth is.
        double[] trySrc = new double[3];
        trySrc[0] = trySource.lat;
        trySrc[1] = trySource.lon;
        trySrc[2] = 10;
        double width = 0.5;
        // Four vertices, one more than the three unknowns, offset by 0.5 in latitude and longitude
        // and by 5 in depth around the start so the simplex has volume.
        double[][] p = { { trySrc[0], trySrc[1], trySrc[2] - 5 },
                { trySrc[0], trySrc[1] + width, trySrc[2] },
                { trySrc[0] + width, trySrc[1], trySrc[2] },
                { trySrc[0] - width, trySrc[1] - width, trySrc[2] } };
        if(logger.isDebugEnabled())
        {
            logger.debug(p[0][0] + "," + p[0][1] + "," + p[0][2]);
            logger.debug(p[1][0] + "," + p[1][1] + "," + p[1][2]);
            logger.debug(p[2][0] + "," + p[2][1] + "," + p[2][2]);
            logger.debug(p[3][0] + "," + p[3][1] + "," + p[3][2]);
        }
        SimplexMin simplexMin = new SimplexMin(p, 3, 1.0e-6);
        simplexMin.setFunk(this);
        simplexMin.SearchMin();
        // The solution is the centroid of the rows of p after the search; for example, latitudes
        // 30.0, 30.0, 30.5 and 29.5 average to 30.0.
        double Len = p.length;
        double lat = 0;
        double lon = 0;
        double depth = 0;
        for(int i = 0; i < p.length; i++)
        {
            lat += p[i][0] / Len;
            lon += p[i][1] / Len;
            depth += p[i][2] / Len;
        }
        if(depth < 0) depth = 10;
        sourceParam.lat = lat;
        sourceParam.lon = lon;
        sourceParam.depth = depth;
        sourceParam.rms = simplexMin.getResidual();
        // getOTime reads the new lat, lon and depth, so it must run after they are set; Math.round
        // turns a NaN mean into 0, leaving the origin at BaseDate.
        sourceParam.originTime.setTime(BaseDate.getTime() + Math
                .round(getOTime() * 1000));
        
        return true;
    }
}

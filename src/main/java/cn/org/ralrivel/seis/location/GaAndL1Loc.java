/*
 * Locates an earthquake source by passing itself, as the objective function, to an AEAMin search
 * over latitude, longitude and depth, then writes the best point and the search residual into the
 * inherited sourceParam. The origin time is then found from that point by averaging observed
 * arrival minus theoretical travel time over Pg, Pn and P readings. trySource must hold a trial
 * epicentre before findSourceLoc runs, and setWidth and setMaxDepth only affect later calls.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.optimization.AEAMin;
import cn.org.ralrivel.optimization.DoubleEncodeToDoubleFunction;
import cn.org.ralrivel.seis.SourceParam;

public class GaAndL1Loc extends IterateNearlocL1Residual
{
	double residual;
	double OTime;
	//the searching range of source param 
	private double width = 2.5;
	private double maxDepth = 50.0;

	public GaAndL1Loc()
	{
		super();
	}

	/**
	 * 
	 * @param newTrySource
	 */
	public GaAndL1Loc(SourceParam newTrySource)
	{
		trySource = newTrySource;
	}

	public boolean findSourceLoc()
	{
		double trialLoc[] = new double[3];
		trialLoc[0] = trySource.lat;
		trialLoc[1] = trySource.lon;
		trialLoc[2] = 10;  //default depth

		DoubleEncodeToDoubleFunction df = new DoubleEncodeToDoubleFunction();
		//set parameters' range for Genectic min search
		int size = 3;
		double [] paraMin = new double[size];
		double [] paraMax = new double[size];
		// Only indices 0 and 1 get a box around the trial point, so a trial latitude of 30 with
		// width 2.5 is searched from 27.5 to 32.5.
		for(int i = 0; i < size-1; i++)
		{
			paraMin[i] = trialLoc[i] - width;
			paraMax[i] = trialLoc[i] + width;
		}
		//for depth's range
		paraMin[2] = 0;
		paraMax[2] = maxDepth;

		df.setParaMin(paraMin);
		df.setParaMax(paraMax);
		df.setFunk(this);

		//perform the AEAMin method
		AEAMin gm = new AEAMin();
		gm.setPopulationSize(20);
		gm.setMutationP(0.25);
		gm.setSelectP(0.8);
		gm.setInversionP(0.1);
		gm.setFunk(df);
		gm.setIterateMax(600);
		gm.setEps(0.00005);
		gm.SearchMin();
		double res[] = gm.getResult();

		//setup the result to sourceParam
		sourceParam.lat = res[0];
		sourceParam.lon = res[1];
		sourceParam.depth = res[2];
		sourceParam.rms = gm.getResidual();
		// getOTime reads the lat, lon and depth assigned just above, so it must run after them;
		// its seconds are rounded to milliseconds and added to BaseDate.
		sourceParam.originTime.setTime(BaseDate.getTime() + Math.round(getOTime()*1000));

		return true;
	}

	public SourceParam getSourceParam()
	{
		SourceParam sp = super.getSourceParam();
		sp.setLocProgram("GA");
		return sp;
	}

	/**
	 * Average origin time from the Pg, Pn and P arrivals.
	 */
	private double getOTime()
	{
		int stnSum = getStnSum();
		double []stnLat = new double[stnSum];
		double []stnLon = new double[stnSum];
		double []arriveT = new double[stnSum];
		double OTimeSum = 0.0;
		int OTimeCount = 0;
		double tt; 				//theoretical travel time
		double delta;   //epicentreal distance
		
		// The same arrays are refilled for each phase, and only the first counts entries returned
		// by each call are read.
		int counts = getLocationData(stnLat, stnLon, arriveT, ComputedTravelTime.PG);
		for(int i = 0; i<counts; i++)
		{
			delta = SphereUtil.distOnSphere(stnLat[i], stnLon[i], sourceParam.lat, sourceParam.lon);
			tt = computedTravelTime.calTravelTime(sourceParam.depth, delta, ComputedTravelTime.PG);
			if(!Double.isNaN(tt))
			{
				OTimeSum += arriveT[i] - tt;
				OTimeCount++;
			}
		}

		counts = getLocationData(stnLat, stnLon, arriveT, ComputedTravelTime.PN);
		for(int i = 0; i<counts; i++)
		{
			delta = SphereUtil.distOnSphere(stnLat[i], stnLon[i], sourceParam.lat, sourceParam.lon);
			tt = computedTravelTime.calTravelTime(sourceParam.depth, delta, ComputedTravelTime.PN);
			if(!Double.isNaN(tt))
			{
				OTimeSum += arriveT[i] - tt;
				OTimeCount++;
			}
		}

		counts = getLocationData(stnLat, stnLon, arriveT, ComputedTravelTime.P);
		for(int i = 0; i<counts; i++)
		{
			delta = SphereUtil.distOnSphere(stnLat[i], stnLon[i], sourceParam.lat, sourceParam.lon);
			tt = computedTravelTime.calTravelTime(sourceParam.depth, delta, ComputedTravelTime.P);
			if(!Double.isNaN(tt))
			{
				OTimeSum += arriveT[i] - tt;
				OTimeCount++;
			}
		}
		// Arrivals 12.0 and 14.0 with travel times 10.0 and 11.5 give 2.0 and 2.5, averaging 2.25;
		// with no finite travel time the 0.0/0 division yields NaN.
		OTime = OTimeSum / OTimeCount;

		return OTime;
	}
	
	public double getMaxDepth() {
		return maxDepth;
	}
	

	public void setWidth(double width) {
		this.width = width;
	}
	
	public void setMaxDepth(double maxDepth) {
		this.maxDepth = maxDepth;
	}
}

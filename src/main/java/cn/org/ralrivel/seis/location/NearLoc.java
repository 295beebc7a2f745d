/*
 * Turns station arrival picks into plane coordinates and relative times for a locator. The
 * constructor averages station positions into an origin, builds a SphereUtil centred there, and
 * sets a base time. recLocationData and getRectLocation then use that origin and base time to map
 * stations to x and y and arrivals to seconds.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.Phase;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class NearLoc extends Location {
	static Logger logger = Logger.getLogger(NearLoc.class);
	/**
	 * Origin longitude and latitude in radians, set by setOPoint.
	 */
	protected double Lon0, Lat0;
	protected double locRes[];
	protected Date BaseDate;
	protected SphereUtil Tran;
	public NearLoc(Vector stnPhase[], StnLocation stnLocation[]) {
		super(stnPhase, stnLocation);
		locRes = new double[3];
		// Must run before Tran is built, because Tran takes Lon0 and Lat0 as its centre.
		setOPoint();
		Tran = new SphereUtil(Lon0, Lat0);
		setBaseDate();
	}
	public double[] getLocRes(){
		return locRes;
	}
	private void setBaseDate(){
		BaseDate = new Date();
		// Each station with a phase sets BaseDate to its first phase time minus 120000 ms, so the
		// last non-empty station wins; with none, BaseDate stays at the current time.
		for(int i = 0; i < stnPhases.length; i++){
			Enumeration Enu = stnPhases[i].elements();
			if (Enu.hasMoreElements()) {
				Phase phase = (Phase)Enu.nextElement();
				BaseDate.setTime(phase.getPhaseTime().getTime()-120000);
			}
		}
	}
	/**
	 * Collects every phase whose name exactly matches the upper-case name for the type, writing at
	 * index m; arrays must hold all matches, and an unknown type exits the JVM.
	 */
	public int recLocationData(double x[], double y[], double arriveT[], int PhaseType){
		String PhaseName="";
		switch (PhaseType){
		case ComputedTravelTime.PN:
			PhaseName = "PN";
			break;
		case ComputedTravelTime.SN:
			PhaseName = "SN";
			break;
		case ComputedTravelTime.PG:
			PhaseName = "PG";
			break;
		case ComputedTravelTime.SG:
			PhaseName = "SG";
			break;
		case ComputedTravelTime.P:
			PhaseName = "P";
			break;
		case ComputedTravelTime.S:
			PhaseName = "S";
			break;
		case ComputedTravelTime.Pg1:
			PhaseName = "Pg1";
			break;
		case ComputedTravelTime.Sg1:
			PhaseName = "Sg1";
			break;
		default:
			logger.warn("Could not use unknow phase type to on location !");
			System.exit(-1);	
		}
		int m = 0;
		for(int i=0;i<stnPhases.length;i++){
			Enumeration Enu = stnPhases[i].elements();
			while(Enu.hasMoreElements()){
				Phase phase = (Phase)Enu.nextElement();
				if(phase.getPhaseName().equals(new String(PhaseName))){
					x[m] = Tran.getX(stnLocations[i].getLon()*Math.PI/180, stnLocations[i].getLat()*Math.PI/180);
					y[m] = Tran.getY(stnLocations[i].getLon()*Math.PI/180, stnLocations[i].getLat()*Math.PI/180);
					// Milliseconds after BaseDate to seconds: 135500 ms gives 135.5.
					arriveT[m] = (phase.getPhaseTime().getTime()-BaseDate.getTime())/1000.0;
					m++;
				}
			}
		}
		return m;
	}
	public double[] getRectLocation(int stn){
		double[] loc = new double[3];
		loc[0] = Tran.getX(stnLocations[stn].getLon()*Math.PI/180, stnLocations[stn].getLat()*Math.PI/180);
		loc[1] = Tran.getY(stnLocations[stn].getLon()*Math.PI/180, stnLocations[stn].getLat()*Math.PI/180);
		loc[2] = 0;
		return loc;
	}
	void setOPoint() {
		double sumLon = 0.0, sumLat = 0.0;
		for(int i = 0; i < stnLocations.length; i++){
			sumLon += stnLocations[i].getLon();
			sumLat += stnLocations[i].getLat();
		}
		// Degree means become radians: longitudes 100 and 102 give 101 degrees, about 1.7628 rad;
		// with no stations the result is NaN.
		Lon0 = (sumLon/stnLocations.length)*Math.PI/180;
		Lat0 = (sumLat/stnLocations.length)*Math.PI/180;
	}
}

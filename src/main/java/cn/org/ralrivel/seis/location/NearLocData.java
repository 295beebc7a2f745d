/*
 * Holds near-field location input as data set after construction rather than in a constructor.
 * initLocData averages stations that have a valid phase into an origin, builds a SphereUtil on it
 * and sets a base time; until then Tran and BaseDate are null. recLocationData extracts weight-1
 * phases of one type as plane x, y and seconds after the base time. setWeight writes weights back
 * over the same phases in the same order.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.Phase;

import java.util.Date;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class NearLocData extends LocationData {
	static Logger logger = Logger.getLogger(NearLocData.class);
	private double lon0;
	private double lat0;
	/**
	 * Three-element result slot; getLocRes returns this array itself, so caller edits change it.
	 */
	private double locRes[];
	protected Date BaseDate;
	protected SphereUtil Tran;

	public NearLocData() {
		super();
		locRes = new double[3];
	}

	@Override
	protected void initLocData() {
		// With stations or phases missing the origin, Tran and BaseDate are left unset.
		if(getStnPhases() == null || getStnLocations() == null)return;
		setOPoint();
		Tran = new SphereUtil(lon0, lat0);
		setBaseDate();
	}
	
	private void setOPoint() {
		double sumLon = 0.0, sumLat = 0.0;
		int nstn = 0;
		for(int i = 0; i < stnLocations.length; i++){
			// Only stations for which hasValidPhase holds shape the origin; if none do, nstn stays
			// 0 and both coordinates become NaN.
			if(!hasValidPhase(i))continue;
			sumLon += stnLocations[i].getLon();
			sumLat += stnLocations[i].getLat();
			nstn++;
		}
		// Average in degrees converted to radians, e.g. latitudes 30 and 32 give 31 degrees, about
		// 0.5411 rad.
		lon0 = (sumLon / nstn) * Math.PI / 180;
		lat0 = (sumLat / nstn) * Math.PI / 180;
	}

	private void setBaseDate() {
		BaseDate = new Date();
		// Each non-empty station overwrites BaseDate with its first phase time minus two minutes,
		// so the last such station decides.
		for (int i = 0; i < stnPhases.length; i++) {
			Enumeration Enu = stnPhases[i].elements();
			if (Enu.hasMoreElements()) {
				Phase phase = (Phase) Enu.nextElement();
				BaseDate.setTime(phase.getPhaseTime().getTime() - 120000);
			}
		}
	}

	public double[] getLocRes() {
		return locRes;
	}
	public double getLat0() {
		return lat0;
	}
	public double getLon0() {
		return lon0;
	}
	
	/**
	 * Stores the given array reference, replacing the default three-element array.
	 */
	protected void setLocRes(double[] newLocRes){
		locRes = newLocRes;
	}
	protected void setLocRes(int index, double newRes){
		locRes[index] = newRes;
	}
	
	/**
	 * Case-insensitive, so "pg" and "PG" both give PG; any other name throws instead of returning
	 * the MAX_VALUE start value.
	 */
	public int getPhaseType(String phaseName) throws IllegalArgumentException {
		int type = Integer.MAX_VALUE;
		if (phaseName.equalsIgnoreCase("Pg")) {
			type = ComputedTravelTime.PG;
		} else if (phaseName.equalsIgnoreCase("Sg")) {
			type = ComputedTravelTime.SG;
		} else if (phaseName.equalsIgnoreCase("Pn")) {
			type = ComputedTravelTime.PN;
		} else if (phaseName.equalsIgnoreCase("Sn")) {
			type = ComputedTravelTime.SN;
		} else if (phaseName.equalsIgnoreCase("P")) {
			type = ComputedTravelTime.P;
		} else if (phaseName.equalsIgnoreCase("S")) {
			type = ComputedTravelTime.S;
		} else if (phaseName.equalsIgnoreCase("Pg1")) {
			type = ComputedTravelTime.Pg1;
		} else if (phaseName.equalsIgnoreCase("Sg1")) {
			type = ComputedTravelTime.Sg1;
		} else {
			throw new IllegalArgumentException("In NearLocData.getPhaseType() "+phaseName+" is a wrong argument");
		}
		return type;
	}
	
	/**
	 * Unlike getPhaseType, matching here uses equals and the mixed-case names below, so a phase
	 * named "PG" does not match PG.
	 */
	public int recLocationData(double[] x, double[] y, double[] arriveT,
			int phaseType) {
		String phaseName = "";
		switch (phaseType) {
		case ComputedTravelTime.PN:
			phaseName = "Pn";
			break;
		case ComputedTravelTime.SN:
			phaseName = "Sn";
			break;
		case ComputedTravelTime.PG:
			phaseName = "Pg";
			break;
		case ComputedTravelTime.SG:
			phaseName = "Sg";
			break;
		case ComputedTravelTime.P:
			phaseName = "P";
			break;
		case ComputedTravelTime.S:
			phaseName = "S";
			break;
		case ComputedTravelTime.Pg1:
			phaseName = "Pg1";
			break;
		case ComputedTravelTime.Sg1:
			phaseName = "Sg1";
			break;
		default:
			logger.warn("IN Nearloc.recLocationData(): Could not use unknow phase type to on location !");
			System.exit(-1);
		}
		int m = 0;
		for (int i = 0; i < stnPhases.length; i++) {
			Enumeration Enu = stnPhases[i].elements();
			while (Enu.hasMoreElements()) {
				Phase phase = (Phase) Enu.nextElement();
				// Phases whose weight is not exactly 1 are skipped, so only phases still in use
				// are returned, and m counts them.
				if (phase.getPhaseName().equals(phaseName) && phase.getWeight()==1) {
					x[m] = Tran.getX(stnLocations[i].getLon() * Math.PI / 180,
							stnLocations[i].getLat() * Math.PI / 180);
					y[m] = Tran.getY(stnLocations[i].getLon() * Math.PI / 180,
							stnLocations[i].getLat() * Math.PI / 180);
					arriveT[m] = (phase.getPhaseTime().getTime() - BaseDate
							.getTime()) / 1000.0;
					m++;
				}
			}
		}
		return m;
	}

	/**
	 * Writes weights back to the phases in the same station and phase order that recLocationData
	 * walks, reading from weight[start]. Weights above 0.5 become 1 and the rest become 0; as in
	 * recLocationData, only phases of the type with weight 1 count.
	 */
	public int setWeight(double[] weight, int start, int phaseType){
		String phaseName = "";
		switch (phaseType) {
		case ComputedTravelTime.PN:
			phaseName = "Pn";
			break;
		case ComputedTravelTime.SN:
			phaseName = "Sn";
			break;
		case ComputedTravelTime.PG:
			phaseName = "Pg";
			break;
		case ComputedTravelTime.SG:
			phaseName = "Sg";
			break;
		case ComputedTravelTime.P:
			phaseName = "P";
			break;
		case ComputedTravelTime.S:
			phaseName = "S";
			break;
		case ComputedTravelTime.Pg1:
			phaseName = "Pg1";
			break;
		case ComputedTravelTime.Sg1:
			phaseName = "Sg1";
			break;
		default:
			logger.warn("IN Nearloc.recLocationData(): Could not use unknow phase type to on location !");
			System.exit(-1);
		}
		int m=0;
		for (int i = 0; i < stnPhases.length; i++) {
			Enumeration Enu = stnPhases[i].elements();
			while(Enu.hasMoreElements()){
				Phase phase = (Phase)Enu.nextElement();
				if(phase.getPhaseName().equals(phaseName) && phase.getWeight()==1){
					// Threshold example: 0.7 sets weight 1, while 0.5 or 0.3 set 0; a phase set to
					// 0 drops out of later recLocationData and setWeight calls.
					phase.setWeight(weight[start+m]>0.5?1:0);
					m++;
				}
			}
		}
		// Returns the number of weights read, so start plus this count is the next unread index in
		// weight.
		return m;	
		
	}

	/**
	 * Takes latitude before longitude, both in degrees; z is always 0.
	 */
	public double[] getRectLocation(double lat, double lon) {
		double[] loc = new double[3];
		loc[0] = Tran.getX(lon*Math.PI/180, lat*Math.PI/180);
		loc[1] = Tran.getY(lon*Math.PI/180, lat*Math.PI/180);
		loc[2] = 0;
		return loc;		
	}

	/**
	 * Same mapping for station stn's stored coordinates; Tran must already exist.
	 */
	public double[] getRectLocation(int stn) {
		double[] loc = new double[3];
		loc[0] = Tran.getX(stnLocations[stn].getLon() * Math.PI / 180,
				stnLocations[stn].getLat() * Math.PI / 180);
		loc[1] = Tran.getY(stnLocations[stn].getLon() * Math.PI / 180,
				stnLocations[stn].getLat() * Math.PI / 180);
		loc[2] = 0;
		return loc;
	}
}

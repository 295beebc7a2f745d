/*
 * Supplies the station and arrival data a locator needs, selected by phase type. initLocData fixes
 * the mean station position in radians and a base time two minutes before a recorded arrival.
 * getLocationData then returns arrival times as seconds after that base. setWeight walks the
 * phases in the same order and with the same filter as getLocationData, so its weight array lines
 * up with the arrivals that call returned; getPhaseType maps names to the same codes.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;

import java.util.Date;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class LocData
      extends LocationData {
	static Logger logger = Logger.getLogger(LocData.class);

	private double lon0;
	private double lat0;
	protected Date BaseDate;

//根据传入的震相类型，返回符合要求的台站位置,到时间,返回值为符合要求的到时个数
	public int getLocationData(double[] lat, double[] lon, double[] arriveT,
	                           int phaseType) {
		// Names must match exactly, case included, and only phases with weight 1 count; a station
		// with two matching phases fills two slots, so the arrays need room for every match. An
		// unknown code logs a warning and ends the process.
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
				logger.warn(
				      "IN Nearloc.recLocationData(): Could not use unknow phase type to on location !");
				System.exit( -1);
		}
		int m = 0;
		for (int i = 0; i < stnPhases.length; i++) {
			Enumeration Enu = stnPhases[i].elements();
			while (Enu.hasMoreElements()) {
				Phase phase = (Phase) Enu.nextElement();
				if (phase.getPhaseName().equals(phaseName) &&
				    phase.getWeight() == 1) {
					lat[m] = stnLocations[i].getLat();
					lon[m] = stnLocations[i].getLon();
					// Milliseconds after BaseDate become seconds, so initLocData must have set
					// BaseDate first.
					arriveT[m] = (phase.getPhaseTime().getTime() - BaseDate.getTime()) /
					      1000.0f;
					m++;
				}
			}
		}
		return m;
	}


	public double getLat0() {
		return this.lat0;
	}


	public double getLon0() {
		return this.lon0;
	}


	/**
	 * With no phases or no stations nothing is set: lon0 and lat0 stay 0 and BaseDate stays unset.
	 */
	protected void initLocData() {
		if (getStnPhases() == null || getStnLocations() == null) {
			return;
		}
		setOPoint();
		setBaseDate();
	}

	/**
	 * Averages only stations with a valid phase; stations at 100° and 102° longitude give 101° =
	 * 1.7628 rad. If none qualifies, the division is 0/0 and the result is NaN.
	 */
	private void setOPoint() {
		double lonSum = 0, latSum = 0;
		int nstn = 0;
		for (int i = 0; i < stnLocations.length; i++) {
			if (!hasValidPhase(i)) {
				continue;
			}
			lonSum += stnLocations[i].getLon();
			latSum += stnLocations[i].getLat();
			nstn++;
		}
		lon0 = lonSum / nstn * Math.PI / 180.0; //平均经度（弧度）
		lat0 = latSum / nstn * Math.PI / 180.0; //平均纬度（弧度）
	}

	/**
	 * Each station's first phase overwrites the base, so the last station with any phase decides
	 * it: a phase at t ms gives t − 120 000 ms. With no phases at all the base stays at the
	 * current time.
	 */
	private void setBaseDate() {
		BaseDate = new Date();

		//计算基准时间。
		for (int i = 0; i < stnPhases.length; i++) {
			Enumeration Enu = stnPhases[i].elements();
			if (Enu.hasMoreElements()) {
				Phase phase = (Phase) Enu.nextElement();
				//取到时前2分钟作为基准时间。
				BaseDate.setTime(phase.getPhaseTime().getTime() - 2 * 60 * 1000);
			}
		}
	}

	/**
	 * 将震相名（Pg,Sg,Pn...）转换为相应的震相类型编号
	 */
	public int getPhaseType(String phaseName) throws
	      java.lang.IllegalArgumentException {
		// Unlike getLocationData, matching ignores case; a name with no match throws, so the
		// initial value is never returned.
		int type = Integer.MAX_VALUE;
		if (phaseName.equalsIgnoreCase("Pg")) {
			type = ComputedTravelTime.PG;
		}
		else if (phaseName.equalsIgnoreCase("Sg")) {
			type = ComputedTravelTime.SG;
		}
		else if (phaseName.equalsIgnoreCase("Pn")) {
			type = ComputedTravelTime.PN;
		}
		else if (phaseName.equalsIgnoreCase("Sn")) {
			type = ComputedTravelTime.SN;
		}
		else if (phaseName.equalsIgnoreCase("P")) {
			type = ComputedTravelTime.P;
		}
		else if (phaseName.equalsIgnoreCase("S")) {
			type = ComputedTravelTime.S;
		}
		else if (phaseName.equalsIgnoreCase("Pg1")) {
			type = ComputedTravelTime.Pg1;
		}
		else if (phaseName.equalsIgnoreCase("Sg1")) {
			type = ComputedTravelTime.Sg1;
		}
		else {
			throw new java.lang.IllegalArgumentException(phaseName +
			      " is a wrong argument");
		}
		return type;
	}

	/**
	 * 将给定的权重表从start位置起依次设到对应震相上
	 */
	public int setWeight(double weight[], int start, int phaseType) {
		// Entry start + k sets the k-th matching phase to weight 1 if it is above 0.5, else 0.
		// Phases set to 0 drop out of later getLocationData and setWeight calls and cannot be
		// restored here. E.g. start 3 with two matches and values 0.7 and 0.2 keeps the first,
		// drops the second and returns 2; the return lets callers move start to the next phase
		// type's block.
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
				logger.warn(
				      "Could not use unknow phase type to on location !");
				System.exit( -1);
		}
		int m = 0;
		for (int i = 0; i < stnPhases.length; i++) {
			Enumeration Enu = stnPhases[i].elements();
			while (Enu.hasMoreElements()) {
				Phase phase = (Phase) Enu.nextElement();
				if (phase.getPhaseName().equals(phaseName) && phase.getWeight() == 1) {
					phase.setWeight(weight[start + m] > 0.5 ? 1 : 0);
					m++;
				}
			}
		}
		return m;
	}

}

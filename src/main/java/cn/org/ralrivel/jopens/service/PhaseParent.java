/*
 * Groups the phase readings of one network and station for a phase browser, and stores station and
 * epicentre coordinates. If a child list is present, net code, station code and distance come from
 * the children's Phase objects on each call. Otherwise they come from the stored fields. compareTo
 * orders parents by that distance, so sorting puts the nearest stations first.
 */
package cn.org.ralrivel.jopens.service;

import java.util.Arrays;
import java.util.List;

/**
 * 用于监测震相Browser的重组结构,即以台网编码，台站编码的不同组合构成Parent 的属性
 * 
 */

public class PhaseParent implements Comparable {
	/**
	 * 台网编码
	 */
	private String netCode;

	/**
	 * 台站编码
	 */
	private String stationCode;

	/**
	 * 震中台站的距离
	 */
	private float distance = 0.0f;

	/**
	 * 台站地理纬度
	 */
	private double staLat;

	/**
	 * 台站地理经度
	 */
	private double staLon;
	
	/**
	 * 震中纬度
	 */
	private double epiLat;
	
	/**
	 * 震中经度
	 */
	private double epiLon;

	/**
	 * 子类
	 */
	private List<PhaseChild> phaseChildren = null;

	public PhaseParent(List<PhaseChild> phaseChildren) {
		this.phaseChildren = phaseChildren;
	}
	public PhaseParent(List<PhaseChild> phaseChildren,double epiLat, double epiLon,
			double staLat, double staLon) {
		this.phaseChildren = phaseChildren;
		this.epiLat = epiLat;
		this.epiLon = epiLon;
		this.staLat = staLat;
		this.staLon = staLon;

	}
	public PhaseParent(String netCode, String stationCode, float distance,
			double epiLat, double epiLon, double staLat, double staLon) {
		this.netCode = netCode;
		this.stationCode = stationCode;
		this.distance = distance;
		this.epiLat = epiLat;
		this.epiLon = epiLon;
		this.staLat = staLat;
		this.staLon = staLon;

	}

	public String getNetCode() {
		if (phaseChildren != null) {
			// Only the first child is read, on the rule that all children share the same network
			// and station.
			netCode = phaseChildren.get(0).getPhase()
					.getChannelLocator().getNetCode();
		}
		return netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	public String getStationCode() {
		if (phaseChildren != null) {
			stationCode = phaseChildren.get(0).getPhase()
					.getChannelLocator().getStationCode();
		}
		return stationCode;
	}

	public void setStationCode(String stationCode) {

		this.stationCode = stationCode;

	}

	public float getDistance() {
		// The distance is the mean of the children's Phase distances, e.g. 10, 20 and 30 give 20.
		// Each child must therefore carry a Phase.
		if (phaseChildren != null) {
			distance = 0.0f;
			int size = phaseChildren.size();
			for (int i = 0; i < size; i++) {
				distance = distance + phaseChildren.get(i).getPhase().getDistance();
			}
		}
		if(phaseChildren != null){
		  distance = distance/phaseChildren.size();
		}
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public List<PhaseChild> getPhaseChildren() {
		return phaseChildren;
	}

	public void setPhaseChildren(List<PhaseChild> phaseChildren) {
		this.phaseChildren = phaseChildren;
	}

	public double getStaLat() {
		return staLat;
	}

	public void setStaLat(double staLat) {
		this.staLat = staLat;
	}

	public double getStaLon() {
		return staLon;
	}

	public void setStaLon(double staLon) {
		this.staLon = staLon;
	}

	public double getEpiLat() {
		return epiLat;
	}

	public void setEpiLat(double epiLat) {
		this.epiLat = epiLat;
	}

	public double getEpiLon() {
		return epiLon;
	}

	public void setEpiLon(double epiLon) {
		this.epiLon = epiLon;
	}

	public int compareTo(Object o) {
		// The float difference is truncated to int, so distances less than 1 apart compare as
		// equal, e.g. 87.2 and 87.9 give (int)(-0.7)=0.
		return (int) (this.getDistance() - ((PhaseParent) o).getDistance());
	}

	public static void main(String[] args) {
		PhaseParent[] phaseParents = new PhaseParent[4];
		phaseParents[0] = new PhaseParent("GD", "XFJ", 143.2f, 0.0, 0.0, 0.0,
				0.0);
		phaseParents[1] = new PhaseParent("GD", "LTK", 87.2f, 0.0, 0.0, 0.0,
				0.0);
		phaseParents[2] = new PhaseParent("GD", "HYJ", 55.0f, 0.0, 0.0, 0.0,
				0.0);
		phaseParents[3] = new PhaseParent("GD", "XIG", 133.2f, 0.0, 0.0, 0.0,
				0.0);

		// These parents have no child list, so stored distances are used and the order is HYJ
		// 55.0, LTK 87.2, XIG 133.2, XFJ 143.2.
		Arrays.sort(phaseParents);
		for (int i = 0; i != phaseParents.length; i++) {
			PhaseParent phaseParent = phaseParents[i];
			System.out.println(phaseParent.getNetCode() + "/"
					+ phaseParent.getStationCode() + " "
					+ phaseParent.getDistance());
		}
	}

}

/*
 * Holds the input for a location run, one phase vector per station index plus the station
 * positions, together with the resulting SourceParam. setInputInfoForLoc loads the arrays and then
 * calls initLocData, a hook for subclasses that isolateStation calls again after it reweights a
 * station. Phase weights are changed in place on the stored Phase objects, and getPhase returns
 * those objects themselves.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.linalg.Distance;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: 地震定位系统
 * </p>
 * <p>
 * Description: 定位数据
 * </p>
 */
public class LocationData {
	static Logger logger = Logger.getLogger(LocationData.class);
	/** *************************定位阵列****************************** */
	protected Vector<Phase>[] stnPhases = null;
	protected StnLocation[] stnLocations = null;
	/** 台站总数 */
	private int stnSum;
	/** 可利用的相位总数 */
	private int locPhaSum;
	/** *************************孤立台站检测****************************** */
	private double isolateLevel = 2.0;
	/** *************************定位结果****************************** */
	protected SourceParam sourceParam = new SourceParam();
	public int getStnSum() {
		return stnSum;
	}

	public int getLocPhaSum() {
		return locPhaSum;
	}

	/**
	 * 初始化定位数据，由子类实现
	 */
	protected void initLocData() {
	}

	/**
	 * 设置定位输入数据
	 * 
	 * @param inputInfoForLoc
	 *            数据阵列
	 */
	public void setInputInfoForLoc(InputInfoForLoc inputInfoForLoc) {
		// initLocData runs last, so a subclass's hook sees the new arrays and counts.
		locPhaSum = inputInfoForLoc.getLocPhaSum();
		stnSum = inputInfoForLoc.getLocStnSum(); // 台站总数
		stnPhases = inputInfoForLoc.getStnPhases();
		stnLocations = inputInfoForLoc.getStnLocations();
		initLocData();
	}

	/**
	 * 返回定位数据阵列。
	 * 
	 * @return Vector[]
	 */
	public Vector<Phase>[] getStnPhases() {
		return stnPhases;
	}

	/**
	 * 返回台站信息。
	 * 
	 * @return StnLocation[]
	 */
	public StnLocation[] getStnLocations() {
		return stnLocations;
	}

	public StnLocation getStnLocation(int i) {
		return stnLocations[i];
	}

	/**
	 * 获取孤立台站判定值
	 * 
	 * @return 孤立台站判定值
	 */
	public double getIsolateLevel() {
		return isolateLevel;
	}

	/**
	 * 获得定位结果
	 * 
	 * @return SourceParam
	 */
	public SourceParam getSourceParam() {
		return sourceParam;
	}

	/**
	 * 返回一个震相。
	 * 
	 * @param stn
	 *            台站序号
	 * @param phaseName
	 *            震相名称
	 * @return Phase
	 */
	public Phase getPhase(int stn, String phaseName) {
		Enumeration<Phase> Enu = stnPhases[stn].elements();
		while (Enu.hasMoreElements()) {
			Phase phase = Enu.nextElement();
			// Phases without a name are skipped, so they never match.
			if (phase.getPhaseName() == null)
				continue;
			if (phase.getPhaseName().equals(new String(phaseName))) {
				return phase;
			}
		}
		return null;
	}

	/**
	 * 获取一个台站接收到的所有震相。
	 * 
	 * @param stn
	 *            int
	 * @return Vector
	 */
	public Vector<Phase> getStnPhases(int stn) {
		return stnPhases[stn];
	}

	/**
	 * 台站下是否有有效震相
	 * 
	 * @param stn
	 *            台站序号
	 * @return boolean
	 */
	public boolean hasValidPhase(int stn) {
		boolean bValid = false;
		Enumeration Enu = stnPhases[stn].elements();
		while (Enu.hasMoreElements()) {
			Phase phase = (Phase) Enu.nextElement();
			// Only a weight of exactly 1 counts as valid.
			if (phase.getWeight() == 1) {
				bValid = true;
				break;
			}
		}
		return bValid;
	}

	/**
	 * 检测孤立台站
	 * 
	 * @return 返回孤立台站序号
	 */
	public int isolateStation() {
		// With fewer than 3 stations no station is flagged.
		if (stnLocations.length < 3)
			return -1;
		double[] dst = new double[stnLocations.length];
		double[] a = new double[2];
		double[] b = new double[2];
		// For each valid station, dst sums the Distance.norm values in latitude and longitude to
		// every valid station, including a zero term for itself. Stations without valid phases
		// keep 0.
		for (int i = 0; i < dst.length; i++) {
			boolean valid = hasValidPhase(i);
			if (valid == false)
				continue;
			a[0] = stnLocations[i].getLat();
			a[1] = stnLocations[i].getLon();
			for (int j = 0; j < dst.length; j++) {
				valid = hasValidPhase(j);
				if (valid == false)
					continue;

				b[0] = stnLocations[j].getLat();
				b[1] = stnLocations[j].getLon();
				dst[i] += Distance.norm(a, b, 2);
			}
		}
		int stn = 0;
		for (int i = 0; i < dst.length; i++) {
			// The strict < keeps the lowest index among equal maxima.
			if (dst[stn] < dst[i])
				stn = i;
		}
		// A zero maximum, for example when no station has a valid phase, returns -1.
		if (dst[stn] <= 0)
			return -1;
		// The farthest station is flagged only if it is still the largest after division. For sums
		// 10, 12 and 30 with level 2, 30/2 = 15 > 12, so station 2 is flagged. For 10, 12 and 20,
		// 20/2 = 10 < 12, so none is flagged.
		dst[stn] /= isolateLevel;
		int stn1 = 0;
		for (int i = 0; i < dst.length; i++) {
			if (dst[stn1] < dst[i]) {
				stn1 = i;
			}
		}
		if (stn == stn1) {
			logger.info(
					stnLocations[stn].getSta() +
							" is isolate station, all phase of this station is weghted to 0");
			setWeightByStation(stn, 0);
			// Recomputes the subclass's derived data now that this station's phases all carry
			// weight 0.
			initLocData();
			return stn;
		}
		return -1;
	}

	/**
	 * 设置相位质量参数
	 * 
	 * @param sta
	 *            台站名称
	 * @param weight
	 *            相位质量参数
	 */
	public void setWeightByStation(String sta, int weight) {
		// Matches by station code across every station index. Unlike isolateStation, it does not
		// call initLocData.
		for (int i = 0; i < stnPhases.length; i++) {
			Enumeration Enu = stnPhases[i].elements();
			while (Enu.hasMoreElements()) {
				Phase phase = (Phase) Enu.nextElement();
				if (phase.getStationCode().equals(sta)) {
					phase.setWeight(weight);
				}
			}
		}
	}

	/**
	 * 设置相位质量参数
	 * 
	 * @param sta
	 *            台站序号
	 * @param weight
	 *            相位质量参数
	 */
	public void setWeightByStation(int sta, int weight) {
		Enumeration Enu = stnPhases[sta].elements();
		while (Enu.hasMoreElements()) {
			Phase phase = (Phase) Enu.nextElement();
			phase.setWeight(weight);
		}
	}

	/**
	 * 设置孤立台站判定系数
	 * 
	 * @param isolateLevel
	 *            double
	 */
	public void setIsolateLevel(double isolateLevel) {
		this.isolateLevel = isolateLevel;
	}

	/**
	 * 设置震源参数
	 * 
	 * @param sourceParam
	 *            SourceParam
	 */
	public void setSourceParam(SourceParam sourceParam) {
		this.sourceParam = sourceParam;
	}

}

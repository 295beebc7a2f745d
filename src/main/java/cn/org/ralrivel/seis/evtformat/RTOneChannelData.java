/*
 * Holds one seismic channel as a fixed-length array of double samples tied to an absolute start
 * time, with station metadata in an RTStationInfo and instrument response in an RTResponse. Most
 * getters and setters just forward to those two objects. Picked, automatic and theoretical phases
 * are kept in three separate vectors. compareTo orders channels by a sort mode read from static
 * EvtData state, so sort results depend on that shared mode and event data at the time of sorting.
 * add keeps the array as a sliding window: it first moves the window to a new start time, then
 * writes one miniSEED record's samples into place.
 */
package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.Phase;

import edu.valrotra.miniseedutils.steim.MiniSeedRecordDouble;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RTOneChannelData implements TimeSeries, Cloneable, Serializable,
		Comparable {
	static Logger logger = Logger.getLogger(RTOneChannelData.class);
	static final long serialVersionUID = 5188272734733252642L;

	/**
	 * 记录台站的排序号
	 */
	private int stationSeqNumber;

	public int getStationSeqNumber() {
		return stationSeqNumber;
	}

	public void setStationSeqNumber(int stationSeqNumber) {
		this.stationSeqNumber = stationSeqNumber;
	}

	/**
	 * 台站信息
	 */
	private RTStationInfo rtSI = new RTStationInfo();

	/**
	 * 反映台站仪器仪器的各种传递函数
	 */
	private RTResponse rtRsp = new RTResponse();

	/**
	 * 数据的到达的绝对时间
	 */
	private Date arrivalTime = null;

	/**
	 * 波形数据
	 */
	private double[] sampData = null;

	private Vector<Phase> phases = new Vector<Phase>();

	/**
	 * Starts with empty RTStationInfo and RTResponse objects and no samples or arrival time, so
	 * getSamples returns -1 and add cannot be used until setData or the setters have filled them.
	 */
	public RTOneChannelData() {
		 
	}

	private Vector<Phase> autoPhases = new Vector<Phase>();
	/**
	 * 存贮理论到时
	 */
	private Vector<Phase> theoreticPhases = new Vector<Phase>();

	public Vector<Phase> getPhases() {
		return phases;
	}

	public void setPhases(Vector<Phase> phases) {
		this.phases = phases;
	}

	/**
	 * Reads the static EvtData.WaveFormSortType on every call, so all pairs in one sort must be
	 * compared under the same mode; a mode that matches none of the branches makes every pair
	 * equal. The cast throws ClassCastException for any argument that is not an RTOneChannelData.
	 */
	public int compareTo(Object o) {
		RTOneChannelData wp = (RTOneChannelData) o;
		if (EvtData.WaveFormSortType == EvtData.SORT_STATION_NAME) {
			return getChannelLocator().compareTo(wp.getChannelLocator());
		}
		if (EvtData.WaveFormSortType == EvtData.SORT_STATION_NUM) {
			int r = getStationSeqNumber() - wp.getStationSeqNumber();
			if (r != 0) {
				return r;
			}
			return getChannelLocator().compareTo(wp.getChannelLocator());
		}
		if (EvtData.WaveFormSortType == EvtData.SORT_P_ARRIVAL) {
			int rr = getStationCode().compareTo(wp.getStationCode());
			if (rr == 0) {
				return getChannelLocator().compareTo(wp.getChannelLocator());
			} else {
				// Different stations: gather the phases of every channel that EvtData.thisEvtData
				// lists for this station, and likewise for the other station, then sort each list
				// so firstElement is its lowest-ordered phase.
				Vector<Phase> the_vec_phase = new Vector<Phase>();
				int[] chns = EvtData.thisEvtData.getChanOrder(getNetworkCode(),
						getStationCode());
				for (int i = 0; i < chns.length; i++) {
					the_vec_phase.addAll(EvtData.thisEvtData
							.getPhases(chns[i]));
				}
				Collections.sort(the_vec_phase);
				Vector<Phase> wp_vec_phase = new Vector<Phase>();
				chns = EvtData.thisEvtData.getChanOrder(wp.getNetworkCode(), wp
						.getStationCode());
				for (int i = 0; i < chns.length; i++) {
					wp_vec_phase.addAll(EvtData.thisEvtData
							.getPhases(chns[i]));
				}
				Collections.sort(wp_vec_phase);

				// A station with at least one phase sorts before one with none; two stations with
				// no phases, or with equal first phases, fall back to channel-locator order.
				if (the_vec_phase.size() == 0 && wp_vec_phase.size() == 0) {
					return getChannelLocator().compareTo(
							wp.getChannelLocator());
				} else if (the_vec_phase.size() != 0
						&& wp_vec_phase.size() == 0) {
					return -1;
				} else if (the_vec_phase.size() == 0
						&& wp_vec_phase.size() != 0) {
					return 1;
				} else {
					Phase the_phase = the_vec_phase.firstElement();
					Phase wp_phase = wp_vec_phase.firstElement();
					int r = the_phase.compareTo(wp_phase);
					if (r != 0) {
						return r;
					}
					return getChannelLocator().compareTo(
							wp.getChannelLocator());
				}
			}

		}
		// 按震中距排序
		if (EvtData.WaveFormSortType == EvtData.SORT_DELTA) {
			// Distance and azimuth only order channels when EvtData.source is set; otherwise
			// channel-locator order is used. Order is ascending, so a delta of 12.5 sorts before
			// 30.0.
			if (EvtData.source != null) {
				double the_dist = getStationLocation().getDelta();
				double wp_dist = wp.getStationLocation().getDelta();
				return the_dist < wp_dist ? -1
						: (the_dist == wp_dist ? 0 : 1);
			} else
				return getChannelLocator().compareTo(wp.getChannelLocator());
		}
		// 按地震波方位角排序
		if (EvtData.WaveFormSortType == EvtData.SORT_AZIMUTH) {
			if (EvtData.source != null) {
				double the_azi = getStationLocation().getAzimuth();
				double wp_azi = wp.getStationLocation().getAzimuth();

				return the_azi < wp_azi ? -1
						: (the_azi == wp_azi ? 0 : 1);
			} else
				return getChannelLocator().compareTo(wp.getChannelLocator());
		}
		// 按激发震源械的最大振幅残差排序(注意是从大到小)
		if (EvtData.WaveFormSortType == EvtData.SORT_RES) {
			// Residual order is reversed: the larger getMaxResi comes first, so 3.0 against 1.5
			// returns -1.
			if (EvtData.source != null) {
				double the_res = getStationLocation().getMaxResi();
				double wp_res = wp.getStationLocation().getMaxResi();
				return the_res > wp_res ? -1
						: (the_res == wp_res ? 0 : 1);
			} else
				return getChannelLocator().compareTo(wp.getChannelLocator());
		}
		// 按纬度从北到南排序
		if (EvtData.WaveFormSortType == EvtData.SORT_LAT_LON) {
			// Northern stations come first: latitude 40 against 30 gives signum(30 - 40) = -1, so
			// this channel sorts first. On equal latitude the larger longitude comes first.
			// Math.signum cast to int yields only -1, 0 or 1.
			double lat = getStationLocation().getLatitude();
			double wp_lat = wp.getStationLocation().getLatitude();
			if (lat == wp_lat) {
				// 按经度从东到西排
				double lon = getStationLocation().getLongtitude();
				double wp_lon = wp.getStationLocation().getLongtitude();
				return (int) Math.signum(wp_lon - lon);
			} else {
				return (int) Math.signum(wp_lat - lat);
			}
		}
		// 按经度从东到西排序
		if (EvtData.WaveFormSortType == EvtData.SORT_LON_LAT) {
			// Same rule with the keys swapped: larger longitude first, with ties broken by larger
			// latitude.
			double lon = getStationLocation().getLongtitude();
			double wp_lon = wp.getStationLocation().getLongtitude();
			if (lon == wp_lon) {
				// 按纬度从北到南排
				double lat = getStationLocation().getLatitude();
				double wp_lat = wp.getStationLocation().getLatitude();
				return (int) Math.signum(wp_lat - lat);
			} else {
				return (int) Math.signum(wp_lon - lon);
			}
		}

		// Reached only when WaveFormSortType matches none of the modes above.
		return 0;
	}

	/**
	 * Object.clone copies fields by reference, so the copy shares sampData, rtSI, rtRsp and all
	 * three phase vectors with this object; changing the samples or station info through one
	 * changes the other.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * 得到台站信息
	 * 
	 * @return RTStationInfo 台站信息
	 */
	public RTStationInfo getStationInfo() {
		return rtSI;
	}

	/**
	 * 得到台站的反应信息
	 * 
	 * @return RTResponse 台站的反应信息
	 */
	public RTResponse getResponseInfo() {
		return rtRsp;
	}

	public RTOneChannelData(RTStationInfo rtSI, RTResponse rtRsp,
			Date arrivalTime, double[] SampData) {
		// Keeps references to the passed objects rather than copies, so the caller's sample array
		// and info objects stay shared with this channel.
		setData(rtSI, rtRsp, arrivalTime, SampData);
	}

	/**
	 * 初始化信息，包括：道信息，仪器设备信息，到达时间，波形数据
	 * 
	 * @param rtSI
	 *            台站信息
	 * @param rtRsp
	 *            仪器响应信息
	 * @param arrivalTime
	 *            数据的绝对时间
	 * @param sampData
	 *            数据
	 */
	public void setData(RTStationInfo rtSI, RTResponse rtRsp,
			Date arrivalTime, double[] sampData) {
		this.rtSI = rtSI;
		this.rtRsp = rtRsp;
		this.arrivalTime = arrivalTime;
		this.sampData = sampData;
		return;
	}

	/**
	 * 得到数据的绝对到达时间
	 * 
	 * @return Date 绝对时间
	 */
	public Date getArrivalTime() {
		return arrivalTime;
	}

	/**
	 * 设置绝对到达时间
	 * 
	 * @param newArrivalTime
	 */
	public void setArrivalTime(Date newArrivalTime) {
		arrivalTime = newArrivalTime;
	}

	/**
	 * get the number of samples in this trace
	 * 
	 * @return int
	 */
	public int getSamples() {
		// -1 tells "no array set" apart from an empty array, which gives 0.
		return sampData == null ? -1 : sampData.length;
	}

	/**
	 * 返回波形数据
	 * 
	 * @return double[]
	 */
	public double[] getSampData() {
		return sampData;
	}

	/**
	 * 设置波形数据
	 * 
	 * @param sampData
	 *            double[]
	 */
	public void setSampData(double[] sampData) {
		this.sampData = sampData;
	}

	public String getNetworkCode() {
		return rtSI.getNetworkCode();
	}

	public String getStationCode() {
		return rtSI.getStationCode();
	}

	public String getAuxId() {
		return rtSI.getAuxId();
	}

	public String getStationType() {
		return rtSI.getStationType();
	}

	public String getChannelCode() {
		return rtSI.getChannelCode();
	}

	/**
	 * A new ChannelLocator is built on each call from the current station info, so later setter
	 * calls are reflected; compareTo calls this repeatedly while sorting.
	 */
	public ChannelLocator getChannelLocator() {
		return new ChannelLocator(rtSI.getNetworkCode(), rtSI
				.getStationCode(), rtSI.getAuxId(), rtSI.getChannelCode());
	}

	public Location getStationLocation() {
		return rtSI.getStationLocation();
	}

	public String getCoordSys() {
		return rtSI.getCoordSys();
	}

	public String getInstrumentType() {
		return rtSI.getInstrumentType();
	}

	public double getHAng() {
		return rtSI.getHAng();
	}

	public double getVAng() {
		return rtSI.getVAng();
	}

	public void setChannelComp(int newChannelComp) {
		rtSI.setChannelComp(newChannelComp);
	}

	public int getChannelComp() {
		return rtSI.getChannelComp();
	}

	public void setAuxId(String newAuxId) {
		rtSI.setAuxId(newAuxId);
	}

	public void setChannelCode(String newChannelCode) {
		rtSI.setChannelCode(newChannelCode);
	}

	public void setCoordSys(String newCoordSys) {
		rtSI.setCoordSys(newCoordSys);
	}

	public void setHAng(double newHAng) {
		rtSI.setHAng(newHAng);
	}

	public void setInstrumentType(String newInstrumentType) {
		rtSI.setInstrumentType(newInstrumentType);
	}

	public void setNetworkCode(String newNetworkCode) {
		rtSI.setNetworkCode(newNetworkCode);
	}

	public void setStationLocation(Location newStationlocation) {
		rtSI.setStationLocation(newStationlocation);
	}

	public void setStationCode(String newStationCode) {
		rtSI.setStationCode(newStationCode);
	}

	public void setStationType(String newStationType) {
		rtSI.setStationType(newStationType);
	}

	public void setVAng(double newVAng) {
		rtSI.setVAng(newVAng);
	}

	public void setSampleRate(double newSampleRate) {
		rtSI.setSampleRate(newSampleRate);
	}

	public double getSampleRate() {
		return rtSI.getSampleRate();
	}

	public double getCalibFactor() {
		return rtRsp.getCalibFactor();
	}

	public void setCalibFactor(double newCalibFactor) {
		rtRsp.setCalibFactor(newCalibFactor);
	}

	public void setCalper(double newCalper) {
		rtRsp.setCalper(newCalper);
	}

	public double getCalper() {
		return rtRsp.getCalper();
	}

	public void setScaleFactor(double newScaleFactor) {
		rtRsp.setScaleFactor(newScaleFactor);
	}

	public double getScaleFactor() {
		return rtRsp.getScaleFactor();
	}

	public void setZero(Complex[] newZero) {
		rtRsp.setZero(newZero);
	}

	public Complex[] getZero() {
		return rtRsp.getZero();
	}

	public void setPole(Complex[] newPole) {
		rtRsp.setPole(newPole);
	}

	public Complex[] getPole() {
		return rtRsp.getPole();
	}

	public int getZeroNum() {
		return rtRsp.getZeroNum();
	}

	public int getPoleNum() {
		return rtRsp.getPoleNum();
	}

	public void setOriginalType(int newOriginalType) {
		rtRsp.setOriginalType(newOriginalType);
	}

	public int getOriginalType() {
		return rtRsp.getOriginalType();
	}

	/**
	 * 获得理论震相
	 */
	public Vector<Phase> getTheoreticPhases() {
		return theoreticPhases;
	}

	/**
	 * 设置理论到时
	 * 
	 * @param theoreticPhase
	 *            新的theoreticPhases由理论到时的Vector表
	 */
	public void setTheoreticPhases(Vector<Phase> theoreticPhase) {
		this.theoreticPhases = theoreticPhase;
	}

	public Vector<Phase> getAutoPhases() {
		return autoPhases;
	}

	public void setAutoPhases(Vector<Phase> autoPhases) {
		this.autoPhases = autoPhases;
	}

	// 得到时间窗
	public double[] getTimeWindow(Date start, int len) {
		return null;
	}

	public double[][] getTreeCompTimeWindow(Date start, int len) {
		return null;
	}

	// 添加新的数据
	public boolean add(Date newArrival, MiniSeedRecordDouble mrd) {
		// Slides the window only when the new start time differs. The offset in samples is the
		// time difference in seconds times the sample rate, rounded: at 100 Hz with newArrival 2 s
		// later, start = 200. Needs arrivalTime and sampData already set.
		if (!newArrival.equals(arrivalTime)) {
			int start = (int) Math.round((newArrival.getTime() / 1000.0
					- arrivalTime.getTime() / 1000.0) * getSampleRate());
			// A start time earlier than the current one gives start < 0 and returns false with the
			// buffer untouched. One at or past the buffer end (start >= length) clears the whole
			// buffer and re-anchors it at newArrival.
			if (start < 0 || start >= sampData.length) {
				if (start < 0 || start < sampData.length) {
					return false;
				} else {
					for (int i = 0; i < sampData.length; i++)
						sampData[i] = 0;
					arrivalTime = newArrival;

				}
			} else {
				// Otherwise shift samples left by start: with 1000 samples and start 200, old
				// samples 200..999 move to 0..799 and slots 800..999 are zeroed.
				System.arraycopy(sampData, start, sampData, 0,
						sampData.length - start);
				for (int i = sampData.length - start; i < sampData.length; i++)
					sampData[i] = 0;
				arrivalTime = newArrival;

			}

		}
		// A null record only moves the window, and that alone counts as success.
		if (mrd == null)
			return true;
		// The sample-rate check, with a tolerance of 0.0001 Hz, runs after the window shift above,
		// so a false return here can still leave the buffer moved.
		if (Math.abs(mrd.getSampleRate() - getSampleRate()) > 0.0001) {
			logger.warn("samprate is not same(" + getSampleRate()
					+ "), Ignore packet: " + mrd);
			return false;
		}
		// The record start time is in seconds while Date.getTime is in milliseconds, hence the
		// division by 1000. A record 1.5 s after arrivalTime at 100 Hz lands at index 150.
		int start = (int) Math.round((mrd.getStartTime() - arrivalTime.getTime()
				/ 1000.0) * getSampleRate());
		// The record must start inside the buffer and its last sample must land before the final
		// slot; otherwise it is dropped and false returned.
		if (start < 0 || start + mrd.getNumSamples() >= sampData.length)
			return false;
		System.arraycopy(mrd.getData(), 0, sampData, start,
				mrd.getNumSamples());
		// Everything after the copied record is zeroed, so placing a record earlier than data
		// already written discards the later samples.
		for (int i = start + mrd.getNumSamples(); i < sampData.length; i++)
			sampData[i] = 0;
		return true;
	}

}

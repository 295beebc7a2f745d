/*
 * Measures the amplitude and period of the waveforms in an EvtData for three magnitude types, ML,
 * mb and MS, and adds each accepted reading as a new Phase on its channel. PMZ is read on channels
 * inside CalMagnitude's mb distance limits that have a P pick. SME or SMN is read on horizontal
 * channels whose distance, cut to an integer, is at most 10. LE or LN is read on horizontal
 * channels inside the Airy-wave distance table. Each pass builds a sample window, subtracts its
 * mean, asks EvtData for the largest peak under a PeriodBound, measures its period with
 * LocationMath, and keeps the result only when that pass's bound class accepts it. setEvt must be
 * called first. A channel that already holds the named reading is skipped, so running a pass again
 * adds no second copy. The static helpers interpolate the distance tables to give expected times.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.evtformat.EvtData;

import java.util.Date;

/**
 * 自动量取ML、MB、MS所需的振幅和周期
 */
public class AutoMag {
    /**
     * AIRY_sigma[i] belongs to distance MS_MIN_DIST + i*MS_STEP, so its 30 entries cover 10 to
     * 155.
     */
    private static int MS_MIN_DIST = 10;
    private static int MS_MAX_DIST = 150;
    private static int MS_STEP = 5;

    /**
     * getAiryWaveMaxAmpTime multiplies the interpolated value by 60 to give seconds.
     */
    private static double[] AIRY_sigma = {
	    4.5, 7.0, 9.5, 11.0, 13.5, 15.5, 18.5, 21.0, 24.0, 26.0, 28.5, 31.0, 33.0,
	    35.0, 37.0, 39.5, 42.0, 43.0, 45.5, 47.5, 48.5, 53.0, 55.0, 57.0, 60.0,
	    62.0, 64.0, 67.0, 70.0, 73.0};
    /**
     * RICHARD_sigma[i] belongs to distance i*ML_STEP, so its 22 entries cover 0 to 10.5.
     */
    private static double ML_STEP = 0.5;
    private static double[] RICHARD_sigma = {
	    8.0, 30.0, 30.0, 30.0, 40.0, 50.0, 65.0, 90.0, 100.0, 110.0, 130.0, 160.0,
	    170.0, 180.0, 200.0, 200.0, 210.0, 230.0, 240.0, 250.0, 280.0, 290.0};

    /**
     * Indexed by the rounded magnitude minus 2, clamped to 0..6: a magnitude below 2.5 gets 2.0,
     * and 7.5 or above gets 40.0.
     */
    private static double[] DELAY_TIME = {
	    2.0, 4.0, 6.0, 8.0, 12.0, 20.0, 40.0};
	
	/**
     * 
     * @param delta double
     * @param mag double
     * @return double
     */
    public static double getDelayTime(double delta, double mag) {
	    // Example: mag 4.6 rounds to 5, giving imag 3 and a delay of 8.0.
	    int imag = (int) Math.round(mag) - 2;
	    if (imag < 0) imag = 0;
	    if (imag > 6) imag = 6;

	    if (delta < MS_MIN_DIST) {
		    int idist = (int) delta;

		    // idx counts half-degree steps, so idx*ML_STEP is the distance rounded down to a half degree.
		    int idx = (int) (delta / ML_STEP);
		    // Example: delta 3.2 gives idx 6 and d 0.4, so 65 + 0.4*25 = 75, and 75/60 = 1.25
		    // before the delay is added.
		    double d = (delta - idx * ML_STEP) / ML_STEP;
		    d *= RICHARD_sigma[idx + 1] - RICHARD_sigma[idx];
		    double min = (RICHARD_sigma[idx] + d) / 60;

		    return min + DELAY_TIME[imag];
	    } else {
		    int idist = (int) delta;

		    // Past 150 the index stops at the last segment, but d still uses the real delta, so
		    // the value extends along that segment.
		    if (idist > MS_MAX_DIST) {
			    idist = MS_MAX_DIST;
		    }
		    int idx = (idist - MS_MIN_DIST) / MS_STEP;
		    // Example: delta 37.3 gives idx 5 and d 0.46, so 15.5 + 0.46*3 = 16.88.
		    double d = (delta - MS_MIN_DIST - idx * MS_STEP) / MS_STEP;
		    d *= AIRY_sigma[idx + 1] - AIRY_sigma[idx];
		    double min = (AIRY_sigma[idx] + d);

		    return min + DELAY_TIME[imag];
	    }
    }

    /**
     * Shared by every measuring pass; it must be set before they run.
     */
    private EvtData evt;
	
	/**
     * autoMeasure
     */
    public void autoMeasure() {
	    autoMeasureMl();
	    autoMeasureMB();
	    autoMeasureMs();
    }
	
	/**
     * 自动量取MB
     */
    public void autoMeasureMB() {
		int TCN = evt.getTCN();
		PeriodBound pb = new PeriodBoundMB();
		for (int chn = 0; chn < TCN; chn++) {
			double delta = evt.getStationLocation(chn).getDelta();
			int idist = (int) Math.round(delta);
			if (idist < CalMagnitude.MB_MIN_DIST || idist > CalMagnitude.MB_MAX_DIST) { // 震中距范围为16°-120°
				continue;
			}
			Phase phaseP = evt.getPhase(chn, "P"); // 得到此通道的P震相
			Phase phasePMZ = evt.getPhase(chn, "PMZ");// 得到此通道PMZ振相
			if (phaseP == null || phasePMZ != null) { // 无P震相或者已有PMZ振相，转入下一循环
				continue;
			}
			// The P offset below is a sample index: (pick time minus channel start) in ms, times
			// sr, over 1000; 2.5 s at 100 Hz gives 250.
			double[] wdat = evt.getSampData(chn);
			double sr = evt.getSampleRate(chn);
			
			// 对P振相开始查找
			phaseP.offset = (int) ((phaseP.getPhaseTime().getTime() - evt
					.getArrivalTime(chn).getTime())
					* evt.getSampleRate(chn) / 1000); // 得到P振相的采样点号
			int start = phaseP.offset;
			int end = phaseP.offset + (int) (sr * 5); // 从P相到达后5秒
			start = Math.max(0, start); // 如果P相到达时间小于0，则起始时间为0
			end = Math.min(end, wdat.length); // 如果P相到达后5秒大于此通道所有采样点数，则取最大采样点数
			// The window mean is the baseline for the peak-to-peak search.
			double mean = evt.getMean(chn, start, end); // 求从start至end平均值
			int max = evt.getMaxPPCountWithPeriod(chn, start, end, mean, pb);
			// par[0] is the period in seconds, used as sr*par[0] samples; the bound classes also
			// test par[1].
			double[] par = LocationMath.measurePeriod(wdat, max, start, end,
					sr, mean);
			if (pb.accept(par)) {
				phasePMZ = new Phase();
				phasePMZ.setPhaseName("PMZ");
				phasePMZ.setStationCode(evt.getStationCode(chn));
				phasePMZ.setBelongedChannelID(evt.toComp(chn) - 1);
				phasePMZ.setChanCode(evt.getChannelCode(chn));
				phasePMZ.setRecType(evt.getOriginalType(chn));
				phasePMZ.setInstrumentName(evt.getInstrumentType(chn));
				phasePMZ.setNetCode(evt.getNetworkCode(chn));
	
				phasePMZ.setPhaType(1);
				phasePMZ.setAmpType(0);
				phasePMZ.offset = max;
				// The amplitude is half the largest peak-to-peak in one period centred on the
				// peak, divided by the calibration factor; a 0.8 s period at 100 Hz spans max-40
				// to max+40.
				phasePMZ.iPeriod = (int) (sr * par[0]);
				phasePMZ.setPeriod(par[0]);
				double amp = evt.getMaxPPCount(chn, phasePMZ.offset
						- phasePMZ.iPeriod / 2, phasePMZ.offset
						+ phasePMZ.iPeriod / 2)
						/ 2.0;
				phasePMZ.setAmp(amp / evt.getCalibFactor(chn));
				// The reading's time is the channel start plus offset/sr seconds, so offset 1234
				// at 100 Hz adds 12340 ms.
				long date = evt.getArrivalTime(chn).getTime()
						+ (long) (phasePMZ.offset * 1000L / sr);
				phasePMZ.setPhaseTime(new Date(date));
				evt.getPhases(chn).addElement(phasePMZ);
				
			}
		}
	}
	
	/**
     * 求艾里波波峰走时
     * @param delta 震中距度数
     * @return double 艾里波波峰走时(秒)，震中距超出范围时为NaN
     */
    public static double getAiryWaveMaxAmpTime(double delta) {
	    // Accepts whole-degree distances from 10 to 150; for example, 37.3 interpolates to 16.88,
	    // then 1012.8, and is cut to 1012 s.
	    int idist = (int) delta;
	    if (idist < MS_MIN_DIST || idist > MS_MAX_DIST)
		    return java.lang.Double.NaN;
	    int idx = (idist - MS_MIN_DIST) / MS_STEP;
	    double d = (delta - MS_MIN_DIST - idx * MS_STEP) / MS_STEP;
	    d *= AIRY_sigma[idx + 1] - AIRY_sigma[idx];
	    double second = (int) ((AIRY_sigma[idx] + d) * 60);

	    return second;
    }
	
	/**
     * 自动量取MS
     * 自动得到MS分量E和MS分量N的艾里波的参量，地面最大幅值，地面最大幅值时间和周期
     */
    public void autoMeasureMs() {
	    int TCN = evt.getTCN();
	    PeriodBound pb = new PeriodBoundMs();
	    for (int chn = 0; chn < TCN; chn++) {
		    double delta = evt.getStationLocation(chn).getDelta();
		    double sec = getAiryWaveMaxAmpTime(delta);
		    if(Double.isNaN(sec)) continue;
		    int second = (int)sec;
		    String chan = evt.getChannelCode(chn);
		    // Only horizontal channels; an N channel gives LN and any other gives LE.
		    if(!chan.endsWith("Z")) {
			String ampName = "LE";
			if(chan.endsWith("N")) ampName="LN";
			Phase phaseP = evt.getTheoreticPhase(chn, "P"); // 得到此通道的P震相
			Phase phaseAMP = evt.getPhase(chn, ampName); // 得到振相
			String net = evt.getNetworkCode(chn);
			String sta = evt.getStationCode(chn);
			if (evt.hasPhase(net,sta)   && phaseAMP == null) {
			    double[] wdat = evt.getSampData(chn);
		    	int start = 0;
				int end = wdat.length;
			    double sr = evt.getSampleRate(chn);
			    // Without a theoretical P, the whole record is searched.
			    if (phaseP != null) {
				phaseP.offset = (int) ((phaseP.getPhaseTime().getTime() - evt.getArrivalTime(chn).getTime())	* evt.getSampleRate(chn) / 1000); // 得到P振相的采样点号
				// The window runs 120 s either side of the P offset plus the Airy time: for 1012 s
				// at 1 Hz, that is P+892 to P+1132, and it never starts before the S offset.
				start = Math.max(0, phaseP.offset + (int)((second-120)*sr)); // 如果起始点小于0，则起始点为0
				Phase phaseS = evt.getTheoreticPhase(chn, "S");
				if (phaseS != null) {
					start = Math.max(start, phaseS.offset);
				}
				end = Math.min(phaseP.offset + (int)((second+120)*sr),
						wdat.length);
				start = Math.max(0, start); // 如果起始点小于0，则起始点为0
				end = Math.min(end, wdat.length); // 如果结束点大于此通道所有采样点数，则取最大采样点数
				// An inverted window means the Airy peak lies outside this record.
				if (start > end)
					continue;
			    }
			    double mean = evt.getMean(chn, start, end); // 求从start至end平均值
			    int max = evt.getMaxPPCountWithPeriod(chn, start, end, mean, pb);
			    double[] par = LocationMath.measurePeriod(wdat, max, start, end, sr, mean);
			    if (pb.accept(par)) {
				phaseAMP = new Phase();
				phaseAMP.setPhaseName(ampName);
				phaseAMP.setStationCode(evt.getStationCode(chn));
				phaseAMP.setBelongedChannelID(evt.toComp(chn) - 1);
				phaseAMP.setChanCode(evt.getChannelCode(chn));
				phaseAMP.setRecType(evt.getOriginalType(chn));
				phaseAMP.setInstrumentName(evt.getInstrumentType(chn));
				phaseAMP.setNetCode(evt.getNetworkCode(chn));
				phaseAMP.setPhaType(1);
				phaseAMP.setAmpType(0);
				phaseAMP.offset = max;
				phaseAMP.iPeriod = (int) (sr * par[0]);
				phaseAMP.setPeriod(par[0]);
				double amp = evt.getMaxPPCount(chn, phaseAMP.offset - phaseAMP.iPeriod / 2, phaseAMP.offset
						+ phaseAMP.iPeriod / 2)
						/ 2.0;
				phaseAMP.setAmp(amp / evt.getCalibFactor(chn));
				long date = evt.getArrivalTime(chn).getTime()
						+ (long) (phaseAMP.offset * 1000L / sr);
				phaseAMP.setPhaseTime(new Date(date));
				evt.getPhases(chn).addElement(phaseAMP);
			    }
			}
		    }
	    }
    }
	
	/**
     * 自动量取ML
     */
    public void autoMeasureMl() {
		int TCN = evt.getTCN(); // 得到总通道数
		PeriodBound pb = new PeriodBoundMl();
		for (int chn = 0; chn < TCN; chn++) { // 逐道循环，开始量取
			double delta = evt.getStationLocation(chn).getDelta(); // 得到台站和震中的震中距
			int idist = (int) delta;
			// The integer part is compared, so distances below 11 are still measured.
			if (idist > 10.0f) // 大于此震中距则跳过，不量取ML
				continue;
			String chan = evt.getChannelCode(chn);
			if (!chan.endsWith("Z")) { // 不以Z结尾
				String ampName = "SME"; // 得到振相名
				if (chan.endsWith("N")) {
					ampName = "SMN";
				}
				Phase phaseP = evt.getTheoreticPhase(chn, "P"); // 得到此通道的P震相
				Phase phaseS = evt.getTheoreticPhase(chn, "S"); // 得到此通道的S震相
				Phase phaseAMP = evt.getPhase(chn, ampName); // 得到振相
				String net = evt.getNetworkCode(chn); // 得到台网代码
				String sta = evt.getStationCode(chn); // 得到台站代码
				// 以上为得到震中距，震相名和台站代码等有关基本信息
	
				if (evt.hasPhase(net, sta) && phaseAMP == null) { // 尚未量取此分量的地面最大振幅
					double[] wdat = evt.getSampData(chn);
					int start = 0;
					// An Sg pick's offset gives the first start; a later S offset can push it
					// back.
					Phase phaseSg = evt.getPhase(net, sta, "Sg");
					if (phaseSg != null) {
						start = phaseSg.offset;
					}
					int end = wdat.length;
					double sr = evt.getSampleRate(chn);
					// Both theoretical phases are needed to narrow the window; otherwise the
					// search runs from start to the end of the record.
					if (phaseS != null && phaseP != null) {
					    
						phaseS.offset = (int) ((phaseS.getPhaseTime().getTime() - evt
								.getArrivalTime(chn).getTime())
								* evt.getSampleRate(chn) / 1000); // 得到S振相的采样点号
						phaseP.offset = (int) ((phaseP.getPhaseTime().getTime() - evt
								.getArrivalTime(chn).getTime())
								* evt.getSampleRate(chn) / 1000); // 得到P振相的采样点号
	
						start = Math.max(start, phaseS.offset);
						// idx is capped at 20 so idx+1 stays within 22 entries; delta 10.8 gives d
						// 1.6 and 280 + 16 = 296 s.
						int idx = Math.min((int) (delta / ML_STEP), RICHARD_sigma.length - 2);
						double d = (delta - idx * ML_STEP) / ML_STEP;
						d *= RICHARD_sigma[idx + 1] - RICHARD_sigma[idx];
	
						int second = (int) (RICHARD_sigma[idx] + d);
						// The window ends the interpolated number of seconds after P: delta 3.2
						// gives 75 s, or P+7500 samples at 100 Hz.
						end = Math.min(phaseP.offset + (int) (sr * second),wdat.length);
						if (start > end)
							continue;
					}
					double mean = evt.getMean(chn, start, end); // 求从start至end平均值
					int max = evt.getMaxPPCountWithPeriod(chn, start, end, mean, pb);
					double[] par = LocationMath.measurePeriod(wdat, max, start, end, sr, mean);
					if (pb.accept(par)) {
						phaseAMP = new Phase();
						phaseAMP.setPhaseName(ampName);
						phaseAMP.setStationCode(evt.getStationCode(chn));
						phaseAMP.setBelongedChannelID(evt.toComp(chn) - 1);
						phaseAMP.setChanCode(evt.getChannelCode(chn));
						phaseAMP.setRecType(evt.getOriginalType(chn));
						phaseAMP.setInstrumentName(evt.getInstrumentType(chn));
						phaseAMP.setNetCode(evt.getNetworkCode(chn));
						phaseAMP.setPhaType(1);
						phaseAMP.setAmpType(0);
						phaseAMP.offset = max;
						phaseAMP.iPeriod = (int) (sr * par[0]);
						phaseAMP.setPeriod(par[0]);
						double amp = evt.getMaxPPCount(chn, phaseAMP.offset - phaseAMP.iPeriod / 2, phaseAMP.offset
								+ phaseAMP.iPeriod / 2)
								/ 2.0;
						phaseAMP.setAmp(amp / evt.getCalibFactor(chn));
						long date = evt.getArrivalTime(chn).getTime()
								+ (long) (phaseAMP.offset * 1000L / sr);
						phaseAMP.setPhaseTime(new Date(date));
						evt.getPhases(chn).addElement(phaseAMP);
					}
				}
			}
	
		}
	
	}
	
	/**
     * 获取evt
     * @return evtData 台站波形数据文件
     */
    public EvtData getEvt() {
	    return evt;
    }
	
	/**
     * 设置evt
     * @param evt 相关信息的波动文件
     */
    public void setEvt(EvtData evt) {
	    this.evt = evt;
    }

	
	/**
     * ML的振幅门槛类
     */
    private static class PeriodBoundMl implements PeriodBound {
	    /**
	     * Accepts a period of at most 5 s with par[1] at most 1.
	     */
	    @Override
		public boolean accept(double[] par) {
		    if (Double.isNaN(par[0]) || par[1] > 1.0 || par[0] > 5) {
			    return false;
		    }
		    return true;
	    }
    }
	
	/**
     * MS的振幅门槛类
     */
    private static class PeriodBoundMs implements PeriodBound {
	    /**
	     * Accepts a period from 5 to 30 s with par[1] at most 5.
	     */
	    @Override
		public boolean accept(double[] par) {
		    if (Double.isNaN(par[0]) || par[1] > 5 || par[0] > 30
			    || par[0] < 5) {
			    return false;
		    }
		    return true;
	    }
    }
	
	/**
     * MB的振幅门槛类
     */
    private static class PeriodBoundMB implements PeriodBound {
	    /**
	     * Accepts a period from 0.2 to 4 s with par[1] at most 2.
	     */
	    @Override
		public boolean accept(double[] par) {
		    if (Double.isNaN(par[0]) || par[1] > 2 || par[0] > 4
			    || par[0] < 0.2) {
			    return false;
		    }
		    return true;
	    }
    }
	
}

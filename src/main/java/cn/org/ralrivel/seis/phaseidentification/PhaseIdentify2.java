/*
 * Picks P (APG) and S (ASG) arrival times for one station of an event held in EvtData. setStation
 * must be called first, because getPhaseP returns null otherwise. getPhaseP builds the scaled
 * three-component matrix over the whole record and finds a coarse trigger and an upper bound
 * derived from the first channel's largest sample. It then splits that span at the midpoint and
 * runs the multi-window eigenvalue-ratio pick on each half. Each pick becomes a Phase with station
 * codes, an absolute time and an azimuth, and every step shares nez and one Polarization instance.
 */
package cn.org.ralrivel.seis.phaseidentification;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.evtformat.DatabaseEvtData;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.pca.Polarization;

import java.util.Date;

public class PhaseIdentify2{
	private int[] chanOrder = null;
	private double samp;
	//信号检测窗
	private int winLenDetect = 200;
	//信号检测滑动步长
	private int stepDetect = 20;
	//信号检测阈值
	private double threshold = 3.5;
	/**
	 * This class never recomputes delay from the sample rate, so it stays at 100 / 20 = 5 steps.
	 */
	private int delay = 100 / stepDetect;
	private double SNR = 2;
	//地震波偏振分析窗
	private int[] winLens = { 200, 50, 5 };
	private Polarization polarization = new Polarization();
	private double[][] nez = null;
	private EvtData evt =null;
	
	public PhaseIdentify2(EvtData evt){
		this.evt = evt;
	}
	
	/**
	 * 得到相位到时
	 * @return Phase[] 返回相位(pg、sg)
	 */
	public Phase[] getPhaseP() {
		if(chanOrder == null)  return null;
		
		//计算三分量数据
		calThreeCompData();
		
		int minIndex = getEventTriggerIndex();
		int maxIndex = getMaxIndex(); //地震动幅度最大位置
		// For example, a trigger at 600 and a bound at 1400 give 1000, so P is searched from 600
		// to 1000 and S from 1000 to 1400.
		int midIndex = (minIndex + maxIndex) / 2; //P波与S波间点
		
		int[] winLenP = { 200, 50, 10 };
		int[] winLenS = { 200, 50, 20 }; 
		
		int indexPhaseP = getPhaseAT(minIndex, midIndex, winLenP);
		int indexPhaseS = getPhaseAT(midIndex, maxIndex, winLenS);		
		
		Phase[] phase = new Phase[2];
		phase[0] = fillPhase(indexPhaseP, "APG", 0);
		// The last argument selects the channel code: P gets the code of chanOrder[0] and S gets
		// the code of chanOrder[1].
		phase[1] = fillPhase(indexPhaseS, "ASG", 1);
		
		return phase;
	}

	public void setThreshold(double newThreshold) {
		threshold = newThreshold;
	}
	
	public void setStation( int[] newChanOrder ) {
		chanOrder = newChanOrder;
		// The first channel's rate is used for every sample-to-time conversion in fillPhase.
		samp = evt.getSampleRate(chanOrder[0]);
	}
	
	//填充相位
	private Phase fillPhase(int idx, String phaseName, int chnID) {
		Phase phase = new Phase();
		phase.setPhaseName(phaseName);
		phase.setBelongedChannelID(chnID);
		phase.setNetCode(evt.getNetworkCode(chanOrder[0]));
		phase.setStationCode(evt.getStationCode(chanOrder[0]));
		phase.setChanCode(evt.getChannelCode(chanOrder[chnID]));
		phase.setLocId(evt.getAuxId(chanOrder[0]));
		phase.offset = idx;
		// Converts the sample offset to milliseconds after the first channel's arrival time; for
		// example, offset 250 at 100 Hz adds 2500 ms.
		long date = evt.getArrivalTime(chanOrder[0]).getTime() + (long)(phase.offset *1000/ samp);
		phase.setPhaseTime( new Date(date) );
		// Polarization is recomputed at the picked index with the detection window, so the azimuth
		// describes that point.
		polarization.calPolarization(nez, idx, winLenDetect);
		phase.setAzimuth(polarization.getEQAzi3()) ;
		return phase;
	}
	
	private int getMaxIndex(){
		int chn = chanOrder[0];
		int max = 0;
		// Compares raw, unscaled values of the first channel and keeps the first index of the
		// largest value; large negative swings are not considered.
		for(int i = 1; i < evt.getSampData(chn).length; i++){
			if(evt.getSampData(chn)[max] < evt.getSampData(chn)[i]){
				max = i;
			}	
		}
		// The returned index is shifted by 2*winLenDetect past the sample with the largest raw
		// value, e.g. peak at 1000 gives 1400, capped at samples - 2*winLenDetect.
		if(max + 2 * winLenDetect >= evt.getSamples(chn) - 2 * winLenDetect){
			return evt.getSamples(chn) - 2 * winLenDetect;
		}
		return max + 2 * winLenDetect;
	}


	
	/**
	 * 事件触发检测算法
	 * @return int 返回事件的初动时间点（下标）
	 */
	private int getEventTriggerIndex() {
		int minP = 2 * winLenDetect;
		int maxP = getMaxIndex();
		
		if(maxP >= evt.getSamples(chanOrder[0]) - 2 * winLenDetect){
			maxP = evt.getSamples(chanOrder[0]) - 2 * winLenDetect;
		}

		// One slot per step from minP to maxP: with 400 and 1400 that gives 51 slots, and the loop
		// fills 50 of them.
		double[] maxEig = new double[(maxP - minP) / stepDetect + 1];

		int n = 0;
		for (int i = minP; i < maxP; i += stepDetect, n++) {
			polarization.calPolarization(nez, i, winLenDetect);
			maxEig[n] = polarization.getMaxEig();
		}

		for (n = delay; n < maxEig.length; n++) {
			if (maxEig[n] - threshold * maxEig[n - delay] > 0) {
				break;
			}
		}

		// With the defaults, n = 10 gives 400 + 200 + 200 - 400 = 400.
		return minP + n * stepDetect + winLenDetect - 2 * winLenDetect;
	}

	//特征函数的计算
	private int getPhaseAT(int startIdx, int endIdx, int[] winLen) {
		double[] character = new double[endIdx - startIdx + 1];

		for (int i = 0; i < character.length; i++) {
			character[i] = 1;
		}
		// Only indices below endIdx are scored, so the last slot keeps its initial value of 1.
		for (int i = startIdx; i < endIdx; i++) {
			for (int j = 0; j < winLen.length; j++) {
				polarization.calPolarization(nez, i, winLen[j]);
				character[i - startIdx] *= polarization.getMaxEig();

				polarization.calPolarization(nez, i - winLen[j], winLen[j]);
				character[i - startIdx] /= polarization.getMaxEig();
			}
		}
		int maxIndx = 0;
		for (int i = character.length - 1; i >= 0; i--) {
			if (character[i]  > character[maxIndx] ){
				maxIndx = i;
			}
		}
		return startIdx + maxIndx;
	}

	private void calThreeCompData() {
		int chn = chanOrder[0];
		int samples = evt.getSamples(chn);
		// The matrix spans every sample of the first channel, and the other two channels are read
		// at the same indices.
		nez = new double[samples][3];
		double norm = evt.getCalibFactor(chn);
		
		if(evt instanceof DatabaseEvtData){
			for (int j = 0; j < 3; j++) {
				double factor = evt.getCalibFactor(chanOrder[j]);
				for (int k = 0; k < samples; k++) {
					nez[k][j] = evt.getSampData(chanOrder[j])[k] * norm / factor;				
				}
			}
		} else{
			// 分量顺序反转
			for (int j = 0; j < 3; j++) {
				double factor = evt.getCalibFactor(chanOrder[j]);
				for (int k = 0; k < samples; k++) {
					// Reverses the column order, as in PhaseIdentify, for sources other than
					// DatabaseEvtData.
					nez[k][2-j] = evt.getSampData(chanOrder[j])[k] * norm / factor;				
				}
			}		
		}
	}
}

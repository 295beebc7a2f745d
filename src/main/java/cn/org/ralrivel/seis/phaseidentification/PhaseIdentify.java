/*
 * Picks a P-wave arrival index from a slice of three-component samples that the constructor copies
 * into the nez matrix. getPhaseIndex first finds a coarse trigger by sliding a fixed window over
 * the data and comparing the largest polarization eigenvalue with its value a few steps earlier.
 * It then refines the pick by scanning forward from that trigger for the peak of a multi-window
 * eigenvalue ratio. One Polarization instance is shared by every call, and it is recomputed before
 * each read of its largest eigenvalue.
 */
package cn.org.ralrivel.seis.phaseidentification;

import cn.org.ralrivel.seis.evtformat.DatabaseEvtData;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.pca.Polarization;

import org.apache.log4j.Logger;

public class PhaseIdentify{
	static Logger logger = Logger.getLogger(PhaseIdentify.class);
	private double samp;
	//信号检测窗
	private int winLenDetect = 200;
	//信号检测滑动步长
	private int stepDetect = 20;
	//信号检测阈值
	private double threshold = 3.5;
	private int delay = 100 / stepDetect;
	private Polarization polarization = new Polarization();
	private int length = 0 ;
	private double[][] nez = null;
	/**
	 * Each channel is scaled by the first channel's calibration factor over its own, so all three
	 * columns share the first channel's scale. Row 0 holds sample start, and chanOrder must hold
	 * at least three channel indices.
	 */
	public PhaseIdentify(EvtData evt, int[] chanOrder, int start, int length){
		this.length = length;
		samp = evt.getSampleRate(chanOrder[0]);
		// delay counts detection steps, not samples: at 100 Hz with stepDetect 20 it is 5 steps,
		// which is 100 samples.
		delay = (int)( samp / stepDetect );
		int chn = chanOrder[0];
		nez = new double[length][3];
		double norm = evt.getCalibFactor(chn);
		
		if(evt instanceof DatabaseEvtData){
			for (int j = 0; j < 3; j++) {
				double factor = evt.getCalibFactor(chanOrder[j]);
				for (int k = start; k < start+length; k++) {
					nez[k-start][j] = evt.getSampData(chanOrder[j])[k] * norm / factor;				
				}
			}
		} else{
			// 分量顺序反转
			for (int j = 0; j < 3; j++) {
				double factor = evt.getCalibFactor(chanOrder[j]);
				for (int k = start; k < start+length; k++) {
					// Channel j goes into column 2-j, so the first listed channel ends up in the
					// last column.
					nez[k-start][2-j] = evt.getSampData(chanOrder[j])[k] * norm / factor;				
				}
			}		
		}
	}
	
	/**
	 * 得到P波到时
	 * @return int 返回P波到时点（下标）
	 */
	public int getPhaseIndex() {
		int minIndex = getEventTriggerIndex();

		int[] winLenP = { 200, 50, 10 };
		int[] winLenS = { 200, 50, 20 };

		int indexPhaseP = getPhaseAT(minIndex, length - 2 * winLenDetect, winLenP);

		return indexPhaseP;
	}

	/**
	 * 事件触发检测算法
	 * @return int 返回事件的初动时间点（下标）
	 */
	private int getEventTriggerIndex() {
		int minP = 2 * winLenDetect;
		int maxP = length - 2 * winLenDetect;

		double[] maxEig = new double[(maxP - minP) / stepDetect + 1];

		int n = 0;
		for (int i = minP; i < maxP; i += stepDetect, n++) {
			polarization.calPolarization(nez, i, winLenDetect);
			maxEig[n] = polarization.getMaxEig();
		}

		for (n = delay; n < maxEig.length; n++) {
			// A trigger is the first step whose largest eigenvalue exceeds threshold times the
			// value delay steps earlier, here 3.5 times.
			if (maxEig[n] - threshold * maxEig[n - delay] > 0) {
				break;
			}
		}

		// With the defaults this is 400 + n*20 + 200 - 400; for example, n = 10 gives 400. If no
		// step passes the test, n equals maxEig.length here.
		return minP + n * stepDetect + winLenDetect - 2 * winLenDetect;
	}

	//特征函数的计算
	private int getPhaseAT(int startIdx, int endIdx, int[] winLen) {
		double[] character = new double[endIdx - startIdx + 1];

		for (int i = 0; i < character.length; i++) {
			character[i] = 1;
		}
		// For each i, the value is the product, over all window lengths, of the eigenvalue
		// computed at i divided by the one computed at i - winLen[j], so a rise in energy at i
		// gives a large value.
		for (int i = startIdx; i < endIdx; i++) {
			for (int j = 0; j < winLen.length; j++) {
				polarization.calPolarization(nez, i, winLen[j]);
				character[i - startIdx] *= polarization.getMaxEig();

				polarization.calPolarization(nez, i - winLen[j], winLen[j]);
				character[i - startIdx] /= polarization.getMaxEig();
			}
		}
		int maxIndx = 0;
		// Starting from index 0 and using strict greater-than while walking down from the end, the
		// latest index wins among equal values above character[0].
		for (int i = character.length - 1; i >= 0; i--) {
			if (character[i]  > character[maxIndx] ){
				maxIndx = i;
			}
		}
		return startIdx + maxIndx;
	}

		
}

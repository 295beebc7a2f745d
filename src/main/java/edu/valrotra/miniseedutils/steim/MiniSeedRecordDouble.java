/*
 * Holds one record's samples as doubles, built from a parsed record or from an integer
 * MiniSeedRecord. cut trims them to a time window with the same rounding as MiniSeedRecord.cut.
 */
package edu.valrotra.miniseedutils.steim;

/**
 * A MiniSeed record has the data expanded so it can be massaged easily.
 */
public class MiniSeedRecordDouble extends MiniSeedRecordHeader {

	private double[] data;

	public MiniSeedRecordDouble() {
		super();
	}

	/**
	 * Example: start 10, rate 100, time 10, offset 0, length 0.5 gives noff 0 and nlen 50, so
	 * samples 0 to 49 remain and endTime becomes 10.5. If offset plus the window runs past the
	 * last sample, arraycopy throws.
	 */
	public MiniSeedRecordDouble cut(double offset, double length, double time) {
		// NB time >= st && time <= ed
		double st = startTime;
		double dt = time - st + offset;

		int noff = (int) ((dt * sampleRate) + 0.5);
		int nlen = (int) ((length * sampleRate) + 0.5);
		if (noff < 0) {
			nlen += noff;
			noff = 0;
		}
		double[] d = new double[nlen];
		System.arraycopy(data, noff, d, 0, nlen);
		data = d;
		st += noff / sampleRate;
		startTime = st;
		endTime = st + (nlen / sampleRate);

		return this;
	}

	/**
	 * Copies header fields one by one, and recordLength is not among them. It widens each integer
	 * sample to double; g must not hold more samples than its header count, or the loop overruns
	 * the new array.
	 */
	public static MiniSeedRecordDouble build(MiniSeedRecord g) {
		MiniSeedRecordDouble msr = new MiniSeedRecordDouble();
		msr.setNetwork(g.getNetwork());
		msr.setStation(g.getStation());
		msr.setLocID(g.getLocID());
		msr.setChannel(g.getChannel());
		msr.setStartTime(g.getStartTime());
		msr.setEndTime(g.getEndTime());
		msr.setSampleRate(g.getSampleRate());
		msr.setNumSamples(g.getNumSamples());
		msr.sequenceNumber = g.getSequenceNumber();
		msr.activeFlag = g.getActiveFlag();
		msr.caliFlag = g.getCaliFlag();
		msr.setData(new double[g.getNumSamples()]);
		int[] udata = g.getData();
		for (int i = 0; i < udata.length; i++) {
			msr.getData()[i] = (double) udata[i];
		}
		return msr;
	}

	/**
	 * Returns null only when g has no decoded samples. An empty sample array leaves all numSamples
	 * values at zero.
	 */
	public static MiniSeedRecordDouble build(GenericMiniSeedRecord g) {
		MiniSeedRecordDouble msr = new MiniSeedRecordDouble();
		MiniSeedRecordHeader.build(g, msr);
		msr.setData(new double[g.getNumSamples()]);
		int[] udata = g.getUData();
		if (udata == null) {
			return null;
		}
		for (int i = 0; i < udata.length; i++) {
			msr.getData()[i] = (double) udata[i];
		}
		return msr;
	}

	public double[] getData() {
		return data;
	}

	public void setData(double[] data) {
		this.data = data;
	}
}

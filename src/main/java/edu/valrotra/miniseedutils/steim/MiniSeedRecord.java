/*
 * Holds one record's decoded integer samples with its header fields, so cut can trim them to a
 * time window.
 */
package edu.valrotra.miniseedutils.steim;

/**
 * A MiniSeed record has the data expanded so it can be massaged easily.
 */
public class MiniSeedRecord extends MiniSeedRecordHeader {
	private int[] data;

	public MiniSeedRecord() {
		super();
	}

	/**
	 * Keeps nlen samples starting noff samples past the start, both rounded from time times
	 * sampleRate, then moves startTime and endTime to match. A negative noff shortens the window
	 * instead. Example: start 100, rate 20, time 101, offset 0.5, length 2 gives noff 30 and nlen
	 * 40, so the span becomes 101.5 to 103.5.
	 */
	public MiniSeedRecord cut(double offset, double length, double time) {
		// NB time >= st && time <= ed
		double st = startTime;
		double dt = time - st + offset;
		int noff = (int) ((dt * sampleRate) + 0.5);
		int nlen = (int) ((length * sampleRate) + 0.5);
		if (noff < 0) {
			nlen += noff;
			noff = 0;
		}
		int[] d = new int[nlen];
		System.arraycopy(data, noff, d, 0, nlen);
		data = d;
		st += noff / sampleRate;
		startTime = st;
		double ed = st + (nlen / sampleRate);
		endTime = ed;
		return this;
	}

	public static MiniSeedRecord build(GenericMiniSeedRecord g) {
		MiniSeedRecord msr = new MiniSeedRecord();
		MiniSeedRecordHeader.build(g, msr);
		// Returns null for missing or empty decoded samples. The array is sized from the header
		// count, so more decoded samples makes arraycopy throw.
		msr.setData(new int[g.getNumSamples()]);
		int[] udata = g.getUData();
		if (udata == null) {
			return null;
		}
		if (udata.length == 0) {
			System.out.println(
					new StringBuffer().append("udata.length should not be 0: ").append(g).toString());
			return null;
		}
		System.arraycopy(udata, 0, msr.getData(), 0, udata.length);
		return msr;
	}

	public int[] getData() {
		return data;
	}

	public void setData(int[] data) {
		this.data = data;
	}
}

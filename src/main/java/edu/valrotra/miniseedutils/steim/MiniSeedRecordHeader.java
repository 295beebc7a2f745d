/*
 * Carries the identity, timing and flags of one miniSEED record and sorts such headers by start
 * time, breaking ties on the joined network, station, location and channel codes. build copies a
 * GenericMiniSeedRecord's fields into a header the caller supplies and derives endTime from them.
 * The setters store values as given, so setting start time, rate or count by hand leaves endTime
 * to be set separately.
 */
package edu.valrotra.miniseedutils.steim;

/**
 * Header fields of a decoded miniSEED record; times are epoch seconds, endTime being the time of
 * the sample after the last one (startTime + numSamples / sampleRate).
 */
public class MiniSeedRecordHeader implements Comparable {
	protected String network, station, locID, channel, sequenceNumber;
	protected double startTime, endTime, sampleRate;
	protected int numSamples, activeFlag, caliFlag, recordLength;

	/**
	 * Fills and returns the same h it was given, so one header can be reused. numSamples and
	 * sampleRate must be stored before endTime is derived from them. Example: start 1000.0 with
	 * 100 samples at 20.0 gives endTime 1005.0.
	 */
	public static MiniSeedRecordHeader build(GenericMiniSeedRecord g, MiniSeedRecordHeader h) {
		h.network = g.getNetwork();
		h.station = g.getStation();
		h.locID = g.getLocID();
		h.channel = g.getChannel();
		h.sequenceNumber = g.getSequenceNumber();
		h.startTime = g.getStartTime().toEpochTime();
		h.sampleRate = g.getSampleRate();
		h.numSamples = g.getNumSamples();
		// The int count is divided as a double, so a zero rate gives an infinite endTime, or NaN
		// when the count is also zero.
		h.endTime = h.startTime + h.numSamples / h.sampleRate;
		h.activeFlag = g.getActiveFlag();
		h.caliFlag = g.getCaliFlag();
		h.recordLength = g.getRecordLength();
		return h;
	}

	/** Orders by start time, then by channel name. */
	public int compareTo(Object o) {
		MiniSeedRecordHeader h = (MiniSeedRecordHeader) o;
		int c = Double.compare(startTime, h.startTime);
		// Codes are joined without a separator, so among equal start times the network decides
		// first. A null code joins as "null".
		return c != 0 ? c : (network + station + locID + channel).compareTo(h.network + h.station + h.locID + h.channel);
	}

	public String getNetwork() { return network; }
	public void setNetwork(String network) { this.network = network; }
	public String getStation() { return station; }
	public void setStation(String station) { this.station = station; }
	public String getLocID() { return locID; }
	public void setLocID(String locID) { this.locID = locID; }
	public String getChannel() { return channel; }
	public void setChannel(String channel) { this.channel = channel; }
	public String getSequenceNumber() { return sequenceNumber; }
	public void setSequenceNumber(String sequenceNumber) { this.sequenceNumber = sequenceNumber; }
	public double getStartTime() { return startTime; }
	public void setStartTime(double startTime) { this.startTime = startTime; }
	public double getEndTime() { return endTime; }
	public void setEndTime(double endTime) { this.endTime = endTime; }
	public double getSampleRate() { return sampleRate; }
	public void setSampleRate(double sampleRate) { this.sampleRate = sampleRate; }
	public int getNumSamples() { return numSamples; }
	public void setNumSamples(int numSamples) { this.numSamples = numSamples; }
	public int getActiveFlag() { return activeFlag; }
	public void setActiveFlag(int activeFlag) { this.activeFlag = activeFlag; }
	public int getCaliFlag() { return caliFlag; }
	public void setCaliFlag(int caliFlag) { this.caliFlag = caliFlag; }
	public int getRecordLength() { return recordLength; }
	public void setRecordLength(int recordLength) { this.recordLength = recordLength; }
}

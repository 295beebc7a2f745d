/*
 * Identifies one channel by four codes and gives it the text form "net/sta/loc/chan". That one
 * string drives parsing, equality, hashing and ordering alike, so two locators with the same four
 * codes are interchangeable as map keys and sort together.
 */
package cn.org.ralrivel.seis;

import java.io.Serializable;

/**
 * Names one channel by network, station, location and channel code; written as "N/S/L/C".
 */
public class ChannelLocator implements Comparable<ChannelLocator>, Serializable {
	private static final long serialVersionUID = 1L;
	private String netCode = "";
	private String stationCode = "";
	private String locID = "";
	private String chanCode = "";

	public ChannelLocator() {
	}

	public ChannelLocator(String net, String sta, String loc, String chan) {
		setChannelLocator(net, sta, loc, chan);
	}

	/** Parses "N/S/L/C" (the location may be empty); null when it has not four parts. */
	public static ChannelLocator parse(String s) {
		// The limit -1 keeps trailing empty parts, so "N/S/L/" yields four parts with an empty
		// channel instead of three and a null result, and "N/S//C" gives an empty location.
		String[] f = s.split("/", -1);
		if (f.length != 4) return null;
		return new ChannelLocator(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim());
	}

	public void setChannelLocator(String net, String sta, String loc, String chan) {
		netCode = net;
		stationCode = sta;
		locID = loc;
		chanCode = chan;
	}

	public String getNetCode() { return netCode; }
	public String getStationCode() { return stationCode; }
	public String getLocID() { return locID; }
	public String getChanCode() { return chanCode; }

	public ChannelLocator copy() {
		return new ChannelLocator(netCode, stationCode, locID, chanCode);
	}

	public String toString() {
		return netCode + "/" + stationCode + "/" + locID + "/" + chanCode;
	}

	public boolean equals(Object o) {
		return o instanceof ChannelLocator && toString().equals(o.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * Orders by the joined string: network first, then station and so on; "/" sorts below digits
	 * and letters, so "AB/..." comes before "ABC/...".
	 */
	public int compareTo(ChannelLocator o) {
		return toString().compareTo(o.toString());
	}
}

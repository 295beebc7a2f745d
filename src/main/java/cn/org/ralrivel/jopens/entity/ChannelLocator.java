/*
 * Holds the four codes naming one channel, stored as columns of whatever entity embeds it, with
 * equality and hashing both taken from the slash-joined text.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * 通道编码：台网、台站、位置号、通道。Embedded in the waveform, phase and channel tables as
 * Net_code, Sta_code, Loc_id and Chn_code; written as "N/S/L/C".
 */
@Embeddable
public class ChannelLocator implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Column widths are 2, 5, 2 and 3 characters for network, station, location and channel.
	 */
	@Column(name = "Net_code", length = 2)
	private String netCode;

	@Column(name = "Sta_code", length = 5)
	private String stationCode;

	@Column(name = "Loc_id", length = 2)
	private String locId;

	@Column(name = "Chn_code", length = 3)
	private String chanCode;

	public ChannelLocator() {
	}

	public ChannelLocator(String netCode, String stationCode, String locId, String chanCode) {
		this.netCode = netCode;
		this.stationCode = stationCode;
		this.locId = locId;
		this.chanCode = chanCode;
	}

	public String getNetCode() {
		return netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getLocId() {
		return locId;
	}

	public void setLocId(String locId) {
		this.locId = locId;
	}

	public String getChanCode() {
		return chanCode;
	}

	public void setChanCode(String chanCode) {
		this.chanCode = chanCode;
	}

	@Override
	public String toString() {
		return netCode + "/" + stationCode + "/" + locId + "/" + chanCode;
	}

	@Override
	public boolean equals(Object o) {
		// Two locators are equal when their texts match, e.g. both print "XX/ABC/00/BHZ"; hashCode
		// hashes the same text, so the two stay consistent in sets and maps, and any change to
		// toString changes equality.
		return o instanceof ChannelLocator && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}

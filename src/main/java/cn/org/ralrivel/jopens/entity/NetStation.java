/*
 * Pairs a network code and a station code that an embedding entity, such as StationSite, stores as
 * two of its own columns.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * 网络编码+台站编码, embedded as the Net_code and Sta_code columns of the owning table.
 */
@Embeddable
public class NetStation implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Widths of 2 and 5 characters match the network and station columns of ChannelLocator.
	 */
	@Column(name = "Net_code", length = 2)
	private String netCode;

	@Column(name = "Sta_code", length = 5)
	private String staCode;

	public NetStation() {
	}

	public NetStation(String netCode, String staCode) {
		this.netCode = netCode;
		this.staCode = staCode;
	}

	public String getNetCode() {
		return netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	public String getStaCode() {
		return staCode;
	}

	public void setStaCode(String staCode) {
		this.staCode = staCode;
	}
}

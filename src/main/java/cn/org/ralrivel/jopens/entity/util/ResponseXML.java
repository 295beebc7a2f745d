/*
 * Plain holder for a list of responses together with the network, station, location and channel
 * codes that identify them, plus a version string. Location defaults to 00, version to 1.0, and
 * the other codes to empty strings.
 */
package cn.org.ralrivel.jopens.entity.util;

import cn.org.ralrivel.jopens.entity.seed.Response;

import java.util.List;

public class ResponseXML {

	private String netCode = "";
    private String stationCode = "";
    private String locId = "00";
    private String chanCode = "";
    private String version = "1.0";
    
    /**
     * Unlike the codes, rsp has no default and stays null until setRsp is called.
     */
    private List<Response> rsp;

	public String getChanCode() {
		return chanCode;
	}

	public void setChanCode(String chanCode) {
		this.chanCode = chanCode;
	}

	public String getLocId() {
		return locId;
	}

	public void setLocId(String locId) {
		this.locId = locId;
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<Response> getRsp() {
		return rsp;
	}

	public void setRsp(List<Response> rsp) {
		this.rsp = rsp;
	}
    
}

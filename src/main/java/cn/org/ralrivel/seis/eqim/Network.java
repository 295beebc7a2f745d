/*
 * Plain bean for a network: every field starts non-null (empty strings and an empty Station array)
 * and is replaced whole by its setter; getStation returns the stored array itself, so changes to
 * it show in the bean.
 */
package cn.org.ralrivel.seis.eqim;

/**
 * Seismic network of an EQIM location message: its code, names and stations.
 */
public class Network {

	private String code = "";

	private String cname = "";

	private String sname = "";

	private Station[] station = new Station[0];

	public Network() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public Station[] getStation() {
		return station;
	}

	public void setStation(Station[] station) {
		this.station = station;
	}
}

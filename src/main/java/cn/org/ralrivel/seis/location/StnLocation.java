package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.evtformat.Location;

/**
 * A station and its coordinates, as the locators read them (degrees, altitude in km).
 */
public class StnLocation extends Location {
	private static final long serialVersionUID = 1L;
	private String sta;

	public StnLocation(String sta, double lat, double lon, double alt) {
		// Location keeps lat, lon and alt, and the getters below read those fields.
		super(lat, lon, alt);
		this.sta = sta;
	}

	public String getSta() { return sta; }
	public double getLat() { return lat; }
	public double getLon() { return lon; }
	public double getAlt() { return alt; }
}

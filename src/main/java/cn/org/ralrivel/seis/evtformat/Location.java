/*
 * Holds a position as latitude and longitude in degrees plus altitude, along with delta, azimuth
 * and a residual value that callers set. It is Serializable rather than Externalizable, so Java
 * serialization stores all fields, and writeExternal and readExternal run only when called
 * directly.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

/**
 * Class to contain a latitude, longitude pair
 * 
 */
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;
	protected double lat ;
	protected double lon;
	protected double alt;
	private double delta;
	private double azimuth;
	private double maxResi;
	public Location() {} 
	/**
	 * Altitude stays 0 with this constructor.
	 */
	public Location(double latitude, double longtitude) {
		lat = latitude;
		lon = longtitude;
	}
	
	public Location(double latitude, double longtitude, double alt) {
		lat = latitude;
		lon = longtitude;
		this.alt = alt;
	}
 
	public double getAltitude() { return alt; }
	public double getLatitude() { return lat; }
	public double getLatitudeRadians() {
	    // For example, 90 degrees gives π/2, about 1.5708.
	    return lat*Math.PI/180.0; 
	}
	public double getLongtitude() { return lon; }
	public double getLongtitudeRadians() {
	    return lon*Math.PI/180.0; 
	}
	/** Implementation of Object.toString */
	public String toString() {
		return "Lat " + lat + ", lon " + lon;
	}
 
	/**
	 * Writes only lat then lon; readExternal reads them back in the same order and leaves the
	 * other fields unchanged.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeDouble(lat);
		out.writeDouble(lon);
	}
 
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		lat = in.readDouble();
		lon = in.readDouble();
	}
	public double getDelta() {
		return delta;
	}
	public void setDelta(double delta) {
		this.delta = delta;
	}
	public double getAzimuth() {
		return azimuth;
	}
	public void setAzimuth(double azimuth) {
		this.azimuth = azimuth;
	}
	public double getMaxResi() {
		return maxResi;
	}
	public void setMaxResi(double resi) {
		this.maxResi = resi;
	}
}

// Stand-in for GeoTools org.geotools.referencing.crs.DefaultGeographicCRS: names the geographic
// coordinate system (longitude, latitude in degrees) that geometries are in.
package org.geotools.referencing.crs;

public class DefaultGeographicCRS {
	public static final DefaultGeographicCRS WGS84 = new DefaultGeographicCRS("WGS84");

	private final String name;

	private DefaultGeographicCRS(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}

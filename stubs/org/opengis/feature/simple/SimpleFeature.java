// Stand-in for GeoTools/OpenGIS org.opengis.feature.simple.SimpleFeature (GeoTools is not
// served): a feature whose attribute 0 is its JTS geometry, followed by its other attributes.
package org.opengis.feature.simple;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

public class SimpleFeature {
	private final String id;
	private final Object[] attributes;

	public SimpleFeature(String id, Object[] attributes) {
		this.id = id;
		this.attributes = attributes;
	}

	public String getID() {
		return id;
	}

	public Object getAttribute(int index) {
		return attributes[index];
	}

	public Object getDefaultGeometry() {
		return attributes[0];
	}

	/** Bounds of the geometry (a JTS envelope: getMinX/getMinY, contains(x, y)). */
	public Envelope getBounds() {
		// A null geometry throws here; GeoTools returns empty bounds instead.
		return ((Geometry) attributes[0]).getEnvelopeInternal();
	}
}

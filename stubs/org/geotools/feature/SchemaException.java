// Stand-in for GeoTools org.geotools.feature.SchemaException: a feature type cannot be built.
package org.geotools.feature;

public class SchemaException extends Exception {
	public SchemaException(String msg) {
		super(msg);
	}
}

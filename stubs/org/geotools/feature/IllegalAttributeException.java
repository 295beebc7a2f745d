// Stand-in for GeoTools org.geotools.feature.IllegalAttributeException: a value does not fit
// its attribute.
package org.geotools.feature;

public class IllegalAttributeException extends RuntimeException {
	public IllegalAttributeException(String msg) {
		super(msg);
	}
}

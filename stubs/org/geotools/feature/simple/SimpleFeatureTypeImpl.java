// Stand-in for GeoTools org.geotools.feature.simple.SimpleFeatureTypeImpl: a named list of
// attribute descriptors.
package org.geotools.feature.simple;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

public class SimpleFeatureTypeImpl implements SimpleFeatureType {
	private final String name;
	private final AttributeDescriptor[] descriptors;

	public SimpleFeatureTypeImpl(String name, AttributeDescriptor[] descriptors) {
		this.name = name;
		this.descriptors = descriptors;
	}

	/**
	 * This stub returns an array, while GeoTools returns a List of descriptors.
	 */
	public AttributeDescriptor[] getAttributeDescriptors() {
		return descriptors;
	}

	public String getTypeName() {
		return name;
	}
}

// Stand-in for GeoTools org.geotools.feature.FeatureTypes: makes a feature type from attribute
// descriptors, the first of which must be the geometry.
package org.geotools.feature;

import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

public class FeatureTypes {
	public static SimpleFeatureTypeImpl newFeatureType(AttributeDescriptor[] types, String name)
			throws SchemaException {
		if (types.length == 0 || !(types[0] instanceof GeometryDescriptor))
			throw new SchemaException(name + ": the first attribute must be the geometry");
		return new SimpleFeatureTypeImpl(name, types);
	}
}

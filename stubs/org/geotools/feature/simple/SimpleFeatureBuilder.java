// Stand-in for GeoTools org.geotools.feature.simple.SimpleFeatureBuilder: builds a feature from
// positional values, checked against the feature type.
package org.geotools.feature.simple;

import org.geotools.feature.IllegalAttributeException;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

public class SimpleFeatureBuilder {
	public static SimpleFeature build(SimpleFeatureType type, Object[] values, String id) {
		AttributeDescriptor[] d = type.getAttributeDescriptors();
		if (values.length != d.length)
			throw new IllegalAttributeException(values.length + " values for " + d.length + " attributes");
		// Values are only checked here, while GeoTools first converts each one to its attribute's
		// binding.
		for (int i = 0; i < d.length; i++)
			if (!d[i].accepts(values[i]))
				throw new IllegalAttributeException(d[i].getLocalName() + ": " + values[i]);
		return new SimpleFeature(id, values.clone());
	}
}

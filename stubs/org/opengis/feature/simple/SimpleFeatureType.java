// Stand-in for GeoTools/OpenGIS org.opengis.feature.simple.SimpleFeatureType: the attribute
// descriptors of a feature type.
package org.opengis.feature.simple;

import org.opengis.feature.type.AttributeDescriptor;

public interface SimpleFeatureType {
	AttributeDescriptor[] getAttributeDescriptors();
}

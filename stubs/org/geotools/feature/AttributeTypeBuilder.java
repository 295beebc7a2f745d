// Stand-in for GeoTools org.geotools.feature.AttributeTypeBuilder: builds attribute descriptors
// (a geometry descriptor when the binding is a JTS geometry class).
package org.geotools.feature;

import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

import com.vividsolutions.jts.geom.Geometry;

public class AttributeTypeBuilder {
	private Class<?> binding = Object.class;
	private boolean nillable = true;
	private DefaultGeographicCRS crs;

	public void setName(String name) {
	}

	public void setBinding(Class<?> binding) {
		this.binding = binding;
	}

	public void setNillable(boolean nillable) {
		this.nillable = nillable;
	}

	/**
	 * setLength and setDefaultValue ignore their argument here, unlike GeoTools, which keeps both
	 * on the built descriptor.
	 */
	public void setLength(int length) {
	}

	public void setDefaultValue(Object value) {
	}

	public void setCRS(DefaultGeographicCRS crs) {
		this.crs = crs;
	}

	public AttributeDescriptor buildDescriptor(String name) {
		if (Geometry.class.isAssignableFrom(binding))
			return new GeometryDescriptor(name, binding, nillable, crs);
		return new AttributeDescriptor(name, binding, nillable);
	}
}

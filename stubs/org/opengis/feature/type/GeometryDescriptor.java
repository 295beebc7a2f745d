// Stand-in for GeoTools/OpenGIS org.opengis.feature.type.GeometryDescriptor: an attribute whose
// values are JTS geometries, with its coordinate reference system.
package org.opengis.feature.type;

public class GeometryDescriptor extends AttributeDescriptor {
	final Object crs;

	public GeometryDescriptor(String name, Class<?> binding, boolean nillable, Object crs) {
		super(name, binding, nillable);
		this.crs = crs;
	}
}

// Stand-in for GeoTools/OpenGIS org.opengis.feature.type.AttributeDescriptor: name, value class
// and nillability of one feature attribute.
package org.opengis.feature.type;

public class AttributeDescriptor {
	final String name;
	final Class<?> binding;
	final boolean nillable;

	public AttributeDescriptor(String name, Class<?> binding, boolean nillable) {
		this.name = name;
		this.binding = binding;
		this.nillable = nillable;
	}

	/** Whether value may be stored under this attribute. */
	public boolean accepts(Object value) {
		return value == null ? nillable : binding.isInstance(value);
	}

	public String getLocalName() {
		return name;
	}
}

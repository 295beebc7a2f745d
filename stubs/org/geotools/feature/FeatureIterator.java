// Stand-in for GeoTools org.geotools.feature.FeatureIterator: walks the features of a
// collection.
package org.geotools.feature;

import java.util.Iterator;

import org.opengis.feature.simple.SimpleFeature;

public class FeatureIterator {
	private final Iterator<SimpleFeature> it;

	FeatureIterator(Iterator<SimpleFeature> it) {
		this.it = it;
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public SimpleFeature next() {
		return it.next();
	}

	public void close() {
	}
}

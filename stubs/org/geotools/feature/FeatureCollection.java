// Stand-in for GeoTools org.geotools.feature.FeatureCollection: the features read from a
// shapefile, held in memory.
package org.geotools.feature;

import java.util.List;

import org.opengis.feature.simple.SimpleFeature;

public class FeatureCollection {
	private final List<SimpleFeature> features;

	public FeatureCollection(List<SimpleFeature> features) {
		this.features = features;
	}

	public int size() {
		return features.size();
	}

	public FeatureIterator features() {
		return new FeatureIterator(features.iterator());
	}
}

// Stand-in for GeoTools org.geotools.data.FeatureSource: hands out the features of a data store.
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;

public interface FeatureSource {
	/**
	 * GeoTools' FeatureSource also has getSchema and getBounds; this one has only getFeatures.
	 */
	FeatureCollection getFeatures() throws IOException;
}

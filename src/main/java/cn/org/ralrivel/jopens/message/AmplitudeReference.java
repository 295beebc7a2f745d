/*
 * Message reference that names a catalog, a pick and a station amplitude by id. Each find method
 * passes one stored id to the given SeedVolumeService and returns whatever that lookup gives, so
 * the fields must be set first.
 */
package cn.org.ralrivel.jopens.message;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.Pick;
import cn.org.ralrivel.jopens.entity.StationAmplitude;
import cn.org.ralrivel.jopens.service.SeedVolumeService;

import java.io.Serializable;

public class AmplitudeReference extends PublicObjectReference implements Serializable {
	public String catalogId;
	public String pickId;
	public String amplitudeId;

	public Catalog findCatalog(SeedVolumeService svs) {
		return svs.findCatalog(catalogId);
	}
	
	public Pick findPickById(SeedVolumeService svs) {
		return svs.findPickById(pickId);
	}
	
	public StationAmplitude findStationAmplitudeById(SeedVolumeService svs) {
		return svs.findStationAmplitudeById(amplitudeId);
	}
}

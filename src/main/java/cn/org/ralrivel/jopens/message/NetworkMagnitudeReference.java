/*
 * Message reference pairing a catalog id with a numeric network magnitude id. Each find method
 * forwards its field to a SeedVolumeService lookup; findNetworkMagnitude goes through findMag.
 */
package cn.org.ralrivel.jopens.message;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.service.SeedVolumeService;

import java.io.Serializable;

public class NetworkMagnitudeReference extends PublicObjectReference implements Serializable {
	public String catalogId;
	public long networkMagnitudeId;

	public Mag findNetworkMagnitude(SeedVolumeService svs) {
		return svs.findMag(networkMagnitudeId);
	}
	
	public Catalog findCatalog(SeedVolumeService svs) {
		return svs.findCatalog(catalogId);
	}
}

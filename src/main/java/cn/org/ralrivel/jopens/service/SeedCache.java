/*
 * Declares id-based get and update of Dataless and SeedConfig entries, plus a destroy call.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.seed.Dataless;

public interface SeedCache {

	Dataless getDataless(long id);

	void updateDataless(Dataless dataless);

	SeedConfig getSeedConfig(long id);

	void updateSeedConfig(SeedConfig config);

	void destroy();

}

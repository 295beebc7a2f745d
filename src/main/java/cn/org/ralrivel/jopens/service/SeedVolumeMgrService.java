/*
 * Extends the seed volume service with wiping all events and listing catalog event ids.
 */
package cn.org.ralrivel.jopens.service;

import java.util.List;

public interface SeedVolumeMgrService extends SeedVolumeService {
	void clearStationAndEvent();

	List findEventList();

}

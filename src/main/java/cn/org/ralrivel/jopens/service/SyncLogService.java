/*
 * Declares how copies of center and station logs are stored and removed, each keyed by network
 * code plus the sender's log id.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.LogCenter;
import cn.org.ralrivel.jopens.entity.LogStation;

public interface SyncLogService {
	
	public void removeLogCenter(String nid, long id);
	
	public void syncLogCenter(LogCenter log);
	
	public void removeLogStation(String nid, long id);

	public void syncLogStation(LogStation log);
}

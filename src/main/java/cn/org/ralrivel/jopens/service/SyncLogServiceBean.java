/*
 * Keeps local copies of center and station logs under string keys built from network code, a dot
 * and the sender's log id; GD with 42 gives GD.42. A sync call inserts a wrapper the first time a
 * key arrives. On later calls it overwrites the stored log's fields but keeps that log's local id.
 * Remove calls delete by the same key, and an unknown key is ignored.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.LogCenter;
import cn.org.ralrivel.jopens.entity.LogStation;
import cn.org.ralrivel.jopens.entity.SyncLogCenter;
import cn.org.ralrivel.jopens.entity.SyncLogStation;

import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

@Stateless
@Local(SyncLogService.class)
@Remote(SyncLogService.class)
public class SyncLogServiceBean implements SyncLogService {
	static Logger logger = Logger.getLogger(SyncLogServiceBean.class);

	@PersistenceContext
	private EntityManager em;

	@Override
	public void removeLogCenter(String net, long id) {
		String nid = net+"."+id;
		SyncLogCenter syncLog = em.find(SyncLogCenter.class, nid);
		if (syncLog != null)
			em.remove(syncLog);
	}

	@Override
	public void syncLogCenter(LogCenter log) {
		String id = log.getNetCode() + "." + log.getId();
		SyncLogCenter syncLog = em.find(SyncLogCenter.class, id);
		if (syncLog == null) {
			syncLog = new SyncLogCenter();
			syncLog.setId(id);
			// The incoming id is cleared before persisting, so the sender's id survives only
			// inside the wrapper key.
			log.setId(0);
			syncLog.setLogCenter(log);
			em.persist(syncLog);
		} else {
			LogCenter logn = syncLog.getLogCenter();
			// newid is the stored log's own id; copyProperties overwrites it with the incoming id,
			// and setId puts it back.
			long newid = logn.getId();
			try {
				BeanUtils.copyProperties(logn, log);
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
				// EJBException is a system exception, so the container rolls back the transaction
				// and no partial copy is merged.
				throw new EJBException(e);
			}
			logn.setId(newid);
			em.merge(syncLog);
		}
	}

	@Override
	public void removeLogStation(String net, long id) {
		String nid = net+"."+id;
		SyncLogStation syncLog = em.find(SyncLogStation.class, nid);
		if (syncLog != null)
			em.remove(syncLog);
	}

	@Override
	public void syncLogStation(LogStation log) {
		// Station logs take the network code from their NetStation rather than from the log
		// itself.
		String id = log.getNetStation().getNetCode() + "." + log.getId();
		SyncLogStation syncLog = em.find(SyncLogStation.class, id);
		if (syncLog == null) {
			syncLog = new SyncLogStation();
			syncLog.setId(id);
			log.setId(0);
			syncLog.setLogStation(log);
			em.persist(syncLog);
		} else {
			LogStation logn = syncLog.getLogStation();
			long newid = logn.getId();
			try {
				BeanUtils.copyProperties(logn, log);
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
				throw new EJBException(e);
			}
			logn.setId(newid);
			em.merge(syncLog);
		}
	}
}

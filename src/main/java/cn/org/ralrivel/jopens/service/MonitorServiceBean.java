/*
 * Stateless session bean that serves the MonitorService contract both locally and remotely by
 * passing each call to a container-injected EntityManager. It covers SSS clients, station and
 * center logs, and calibration parameters, and adds JPQL list queries over catalogs and station
 * info. Each method is independent and shares no state besides the persistence context. The
 * "ByWhere" finders join a caller-supplied condition into the query text, so that fragment must be
 * valid JPQL that names the entity through the alias e.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.CaliParam;
import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.LogCenter;
import cn.org.ralrivel.jopens.entity.LogStation;
import cn.org.ralrivel.jopens.entity.StationInfo;
import cn.org.ralrivel.jopens.entity.mon.SSSClient;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

@Stateless
@Local(MonitorService.class)
@Remote(MonitorService.class)
public class MonitorServiceBean implements MonitorService {

	static Logger logger = Logger.getLogger(MonitorServiceBean.class);

	/**
	 * The container injects and manages this persistence context, so every method here runs
	 * against the same unit of work as its calling transaction.
	 */
	@PersistenceContext
	private EntityManager manager;

	public SSSClient findSSSClientById(long id) {
		return manager.find(SSSClient.class, id);
	}

	public void updateSSSClient(SSSClient sc) {
		manager.merge(sc);
	}

	/**
	 * When no SSSClient has this id, the method does nothing.
	 */
	public void removeSSSClient(long id) {
		SSSClient sc = manager.find(SSSClient.class, id);
		if (sc != null) {
			manager.remove(sc);
		}
	}

	public void addSSSClient(SSSClient sc) {
		manager.persist(sc);
	}

	@SuppressWarnings("unchecked")
	public Collection<SSSClient> findAllSSSClient() {
		return manager.createQuery("select e from SSSClient e").getResultList();
	}

	@SuppressWarnings("unchecked")
	public Collection<LogStation> findAllLogStation() {

		// The newest log comes first, because the rows are sorted on startTime descending.
		return manager
				.createQuery(
						"select e from LogStation e ORDER BY e.startTime DESC")
				.getResultList();
	}

	public LogStation findLogStationById(long id) {
		return manager.find(LogStation.class, id);
	}

	public void addLogStation(LogStation stationLog) {
		manager.persist(stationLog);
	}

	public void removeLogStation(long id) {
		manager.remove(findLogStationById(id));
	}

	/**
	 * The id is read from the managed copy that merge returns, because the argument passed in is
	 * not the instance the context tracks.
	 */
	public long updateLogStation(LogStation stationLog) {
		LogStation log = manager.merge(stationLog);
		return log.getId();
	}

	public Collection<LogCenter> findAllLogCenter() {
		return manager.createQuery(
				"select e from LogCenter e ORDER BY e.startTime DESC")
				.getResultList();
	}

	public LogCenter findLogCenterById(long id) {

		return manager.find(LogCenter.class, id);
	}

	public void addLogCenter(LogCenter logCenter) {
		manager.persist(logCenter);
	}

	public void removeLogCenter(long id) {
		manager.remove(findLogCenterById(id));
	}

	public long updateLogCenter(LogCenter logCenter) {
		LogCenter log = manager.merge(logCenter);
		return log.getId();
	}

	@SuppressWarnings("unchecked")
	public List<LogCenter> findAllLogCenterByWhere(String where) {
		// The where text is inserted between fixed clauses, e.g. "e.id > 5" gives "select e from
		// LogCenter e  where e.id > 5 order by e.startTime". The results are sorted ascending,
		// unlike findAllLogCenter.
		return manager.createQuery(
				"select e from LogCenter e " + " where " + where
						+ " order by e.startTime").getResultList();
	}

	@SuppressWarnings("unchecked")
	public List<LogStation> findAllLogStationByWhere(String where) {
		return manager.createQuery(
				"select e from LogStation e " + " where " + where
						+ " order by e.startTime").getResultList();
	}

	public List<Catalog> findAllCatalogIByWhere(String whereC) {
		// Besides whereC, the query keeps only rows whose Auto_flag is 'I'. It sorts on whole time
		// and then on the fraction, so events in the same second stay in order.
		return manager
				.createQuery(
						"select e from Catalog e where " + whereC
								+ " and Auto_flag ='I' "
								+ " order by e.originTime, e.originTimeFrac")
				.getResultList();
	}

	@Override
	public Collection findAllCaliParam() {
		return manager.createQuery("select e from CaliParam e "
				+ "    order by e.staCode").getResultList();
	}

	/**
	 * Despite the name, the lookup is by primary key id.
	 */
	public CaliParam findCaliParamByStaCode(long id) {
		CaliParam cali = manager.find(CaliParam.class, id);
		return cali;
	}

	public void updateCaliParam(CaliParam caliParam) {
		manager.merge(caliParam);
	}

	public List<StationInfo> findAllSta_code() {
		return manager.createQuery("select e from StationInfo e  ")
				.getResultList();
	}
}

/*
 * Runs two read-only JPQL queries over Catalog for a time window, both limited to Auto_flag C and
 * sorted by origin time. One covers six network codes; the other covers GD alone.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Catalog;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.log4j.Logger;

@Stateless
@Local(UniCatalogService.class)
@Remote(UniCatalogService.class)
public class UniCatalogServiceBean implements UniCatalogService {
	static Logger logger = Logger.getLogger(UniCatalogServiceBean.class);

	@PersistenceContext
	private EntityManager em;

	/**
	 * 查询指定时间段内 GD、FJ、HN、HI、JX、GX 台网 Auto_flag 为 C 的目录,按发震时间排序
	 * 
	 * @param starttime 开始时间
	 * @param endtime 结束时间
	 * @return 目录列表
	 */
	@SuppressWarnings("unchecked")
	public List<Catalog> findCatalogByParams(Date starttime, Date endtime) {

		StringBuilder statement;
		statement = new StringBuilder();
		// Both bounds are inclusive, so an event exactly at endtime is returned.
		statement
				.append("select e from  Catalog e where ( e.originTime >= :start  and e.originTime <= :end) and (  ");
		statement.append("Net_code='GD' or Net_code='FJ' or  Net_code='HN' or  Net_code='HI' or  Net_code='JX' or  Net_code='GX' ) ");
		statement.append("and Auto_flag='C'  order by e.originTime");

		Query query;
		// TemporalType.TIMESTAMP binds date and time together, so a window from 00:00 to 12:00 on
		// one day stops at noon rather than widening to whole days.
		query = em.createQuery(statement.toString())
				.setParameter("start", starttime, TemporalType.TIMESTAMP)
				.setParameter("end", endtime, TemporalType.TIMESTAMP);

		// A window with no matching rows gives an empty list.
		List<Catalog> cl = query.getResultList();
		return cl;

	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Catalog> getGDCataList(Date beginDate, Date stopDate) {

		StringBuilder statement;
		statement = new StringBuilder();
		// Uses the same inclusive window and ordering as findCatalogByParams, with the network
		// filter narrowed to GD.
		statement
				.append("select e from  Catalog e where ( e.originTime >= :start  and e.originTime <= :end) and (   ");
		statement.append("Net_code='GD' and Auto_flag='C' )   order by e.originTime");

		Query query;
		query = em.createQuery(statement.toString())
				.setParameter("start", beginDate, TemporalType.TIMESTAMP)
				.setParameter("end", stopDate, TemporalType.TIMESTAMP);

		List<Catalog> cl = query.getResultList();
		return cl;
	}
}

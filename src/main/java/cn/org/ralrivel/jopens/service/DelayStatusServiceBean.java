/*
 * Implements DelayStatusService with an injected EntityManager: a find by id, a save that merges a
 * copy, and a time-window query.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.DelayStatus;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.log4j.Logger;

public class DelayStatusServiceBean implements DelayStatusService {
    static Logger logger = Logger.getLogger(LostWaveformServiceBean.class);
    @PersistenceContext
    private EntityManager manager;

    public DelayStatus findById(long id) {
        return this.manager.find(DelayStatus.class, id);
    }

    @SuppressWarnings("unchecked")
    public List<DelayStatus> findByInterval(Date start, Date end) {
        // Both ends are exclusive, so a record whose actionTime equals start or end is left out;
        // results are grouped by station code and then ordered by time.
        final Query query = manager.createQuery("select e from DelayStatus e where e.actionTime > :start and e.actionTime < :end order by e.channelLocator.stationCode, e.actionTime")
                .setParameter("start", start, TemporalType.TIMESTAMP)
                .setParameter("end", end, TemporalType.TIMESTAMP);
        return query.getResultList();
    }

    public DelayStatus save(DelayStatus delayStatus) {
        // A new DelayStatus built from the argument is merged and the managed instance is
        // returned; the caller's object is not itself handed to the persistence context.
        return this.manager.merge(new DelayStatus(delayStatus));
    }

}

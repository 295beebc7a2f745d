/*
 * Stateless bean, local and remote, that stores LinkStatus rows and reads them back by id or by
 * time range through the injected EntityManager.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.LinkStatus;

import java.io.Serializable;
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
@Local(LinkStatusService.class)
@Remote(LinkStatusService.class)
public class LinkStatusServiceBean implements LinkStatusService,
        Serializable {

    private static final long serialVersionUID = -5375720000276151814L;

    static Logger logger = Logger.getLogger(LostWaveformServiceBean.class);

    @PersistenceContext
    private EntityManager manager;

    public LinkStatus findById(long id) {
        return manager.find(LinkStatus.class, id);
    }

    public List<LinkStatus> findByInterval(Date start, Date end) {
        // Both bounds are exclusive, and rows come back grouped by name, then in actionTime order
        // within each name; the dates are bound as timestamps, so their time of day takes part.
        Query query = manager
                .createQuery(
                        "select e from LinkStatus e where e.actionTime > :start and e.actionTime < :end order by e.name, e.actionTime")
                .setParameter("start", start, TemporalType.TIMESTAMP)
                .setParameter("end", end, TemporalType.TIMESTAMP);

        return query.getResultList();
    }

    public LinkStatus save(LinkStatus linkStatus) {
        // Merges a new LinkStatus built from the argument and returns the managed instance, not
        // the one passed in.
        return manager.merge(new LinkStatus(linkStatus));
    }
}

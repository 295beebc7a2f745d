/*
 * Stateless bean, local and remote, that saves LostWaveform records and reports on them.
 * findByInterval sums lost seconds per network, station and time bucket, and findDelayByInterval
 * lists DelayStatus records above a delay threshold. Both reports look only at channels whose code
 * ends in Z and use exclusive time bounds.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.LostWaveform;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.log4j.Logger;

@Stateless
@Local(LostWaveformService.class)
@Remote(LostWaveformService.class)
public class LostWaveformServiceBean implements LostWaveformService,
        Serializable {

    private static final long serialVersionUID = 1L;

    static Logger logger = Logger.getLogger(LostWaveformServiceBean.class);

    @PersistenceContext
    private EntityManager em;

    public LostWaveformServiceBean() {
    }

    public LostWaveform save(LostWaveform lostWaveform) {
        // Merges a LostWaveform built from the argument and returns the managed result.
        return em.merge(new LostWaveform(lostWaveform));
    }

    public LostWaveform findById(long id) {
        return em.find(LostWaveform.class, id);
    }

    @SuppressWarnings("unchecked")
    public List findByInterval(Date start, Date end, Mode mode) {

        // The bucket is the first width characters of startTime, with width taken from the mode.
        // For example, DAY gives 10, so rows sharing the first 10 characters of their start-time
        // text are summed together per net and station code. Results are ordered by startTime and
        // net code.
        Query query = em
                .createQuery(
                        "select substring(e.startTime, 1, :width),e.channelLocator.netCode, e.channelLocator.stationCode, sum(e.duraSecs) from LostWaveform e where e.startTime > :start and e.startTime < :end and e.channelLocator.chanCode like '%Z' group by e.channelLocator.netCode, e.channelLocator.stationCode, substring(e.startTime,1,:width) order by e.startTime ,e.channelLocator.netCode")
                .setParameter("width", new Integer(mode.width()))
                .setParameter("start", start, TemporalType.TIMESTAMP)
                .setParameter("end", end, TemporalType.TIMESTAMP);

        return query.getResultList();
    }

    @Remove
    public void checkout() {
        em.flush();
    }

    @SuppressWarnings("unchecked")
    public List findDelayByInterval(Date start, Date end, float minSecond) {
        // minSecond is a strict lower limit; rows are ordered by station code and then action
        // time.
        Query query = em
                .createQuery(
                        "select e from DelayStatus e where e.actionTime > :start and e.actionTime < :end  and  e.delaySecond > :minSecond and e.channelLocator.chanCode like '%Z' order by e.channelLocator.stationCode, e.actionTime")
                .setParameter("minSecond", minSecond)
                .setParameter("start", start, TemporalType.TIMESTAMP)
                .setParameter("end", end, TemporalType.TIMESTAMP);

        return query.getResultList();
    }
}

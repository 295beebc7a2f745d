/*
 * Spring JpaDaoSupport version of LostWaveformService that runs the lost-waveform queries through
 * its JpaTemplate. LostWaveformServiceSpringBean obtains it as the bean "lostWaveformServiceDAO"
 * and forwards its calls here.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.LostWaveform;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.orm.jpa.support.JpaDaoSupport;

/**
 * Spring JpaTemplate implementation of the lost-waveform service.
 */
public class LostWaveformServiceDAO extends JpaDaoSupport implements LostWaveformService {

    static Logger logger = Logger.getLogger(LostWaveformServiceSpringBean.class);

    public LostWaveformServiceDAO() {
    }

    public LostWaveform save(LostWaveform lostWaveform){
        return getJpaTemplate().merge(new LostWaveform(lostWaveform));
    }

    public LostWaveform findById(long id) {
        // JpaTemplate.find takes an Object key, so the primitive id is boxed as a Long.
        return getJpaTemplate().find(LostWaveform.class, Long.valueOf(id));
    }

    @SuppressWarnings("unchecked")
    public List findByInterval(Date start, Date end, Mode mode) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("width", new Integer(mode.width()));
        map.put("start", start);
        map.put("end", end);

        // Unlike the EJB bean, buckets group only by station code and the start-time prefix, so
        // rows have three columns and no net code; parameters are bound by name from the map.
        List result=getJpaTemplate().
            findByNamedParams("select substring(e.startTime, 1, :width), e.channelLocator.stationCode, sum(e.duraSecs) "
                + "from LostWaveform e where e.startTime > :start and e.startTime < :end and e.channelLocator.chanCode like '%Z' group by e.channelLocator.stationCode, substring(e.startTime,1,:width) order by e.startTime, e.channelLocator.stationCode",map);

        return result;

    }

    public void checkout()
    {
            getJpaTemplate().flush();
     }

    public List findDelayByInterval(Date start, Date end, float minSecond) {
        return null;
    }
}

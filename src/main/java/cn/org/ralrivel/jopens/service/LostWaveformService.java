package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.LostWaveform;

import java.util.Date;
import java.util.List;

import javax.ejb.Remove;

/**
 * Service for lost-waveform statistics and transmission delay records.
 */
public interface LostWaveformService {
    /**
     * Width is the number of leading characters of the start timestamp kept for grouping, e.g.
     * "2010-05-03 14:22:01" cut to 13 gives the hour "2010-05-03 14".
     */
    public enum Mode {
        YEAR(4),
        MONTH(7),
        DAY(10),
        HOUR(13),
        DETAIL(19);

        private final int width;

        Mode(int width) {
            this.width = width;
        }

        int width() {
            return width;
        }
    }

    public LostWaveform findById(long id);

    public LostWaveform save(LostWaveform lostWaveform);

    /**
     * @param start start time
     * @param end   end time
     * @param mode  see Mode for detail
     * @return time prefix, net code, station code, lost in seconds
     */
    public List findByInterval(Date start, Date end, Mode mode);

    @Remove
    public void checkout();

    /**
     * Queries transmission delay records in the given interval whose delay
     * exceeds the given number of seconds.
     */
    public List findDelayByInterval(Date start, Date end, float second);
}

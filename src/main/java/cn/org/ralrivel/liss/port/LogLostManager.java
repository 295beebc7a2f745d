/*
 * Tracks the last time span seen per channel and logs a warning when the next span leaves a gap or
 * overlaps the previous one. log compares each new TimeInfo with the stored one for that
 * ChannelLocator, then overwrites it. Entries are keyed by ChannelLocator equality.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.seis.ChannelLocator;

import java.util.Date;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class LogLostManager {
    static Logger logger = Logger.getLogger(LogLostManager.class);
    //存放每个通道的情况，KEY是ChannelLocator
    private Hashtable tbl = new Hashtable();

    public LogLostManager() {
    }

    //使用长通道配置初始化数据，则在遇到短通道时就不会每次去new一次TimeInfo对象了
    public LogLostManager(ChannelLocator[] cls) {
        for (int i = 0; i < cls.length; i++) {
            if (cls[i] != null) {
                tbl.put(cls[i], new TimeInfo());
            }
        }
    }

    /**
     * With a stored date of 1000 and length 1000 the expected next start is 2000: a current date
     * of 2500 logs 500 msec lost at 2000, 1800 logs a time order warning, and exactly 2000 logs
     * nothing. The first call per channel, with date -1, only stores; dates are epoch milliseconds
     * as passed to Date.
     */
    public void log(ChannelLocator cl, TimeInfo curTimeInfo) {
        TimeInfo lastTimeInfo = getTimeInfo(cl);
        if (lastTimeInfo.date != -1 && curTimeInfo.date > lastTimeInfo.date + lastTimeInfo.length) {
            Date lostDate = new Date(lastTimeInfo.date + lastTimeInfo.length);
            int msec = (int) (curTimeInfo.date - lastTimeInfo.date - lastTimeInfo.length);
            logger.warn(new StringBuffer().append(lostDate)
                    .append(":\t").append(cl)
                    .append(" lost ").append(msec).append(" msec data.")
                    .toString());
        } else if (lastTimeInfo.date != -1 && curTimeInfo.date < lastTimeInfo.date + lastTimeInfo.length) {
            logger.warn(new StringBuffer()
                    .append(new Date(lastTimeInfo.date + lastTimeInfo.length))
                    .append(":\t")
                    .append(cl)
                    .append(": Time Order WARNING, Current Time:\t")
                    .append(new Date(curTimeInfo.date))
                    .toString());
        }
        lastTimeInfo.date = curTimeInfo.date;
        lastTimeInfo.length = curTimeInfo.length;
    }

    /**
     * An unseen channel gets a fresh TimeInfo stored and returned; log then updates that object in
     * place.
     */
    public TimeInfo getTimeInfo(ChannelLocator cl) {
        TimeInfo timeInfo = (TimeInfo) tbl.get(cl);
        if (timeInfo == null) {
            logger.info("Create TimeInfo for " + cl);
            tbl.put(cl, new TimeInfo());
        }
        return (TimeInfo) tbl.get(cl);
    }

    public static class TimeInfo {
        /**
         * -1 marks a channel that has no span yet.
         */
        public long date = -1;
        public long length = -1;
    }

}

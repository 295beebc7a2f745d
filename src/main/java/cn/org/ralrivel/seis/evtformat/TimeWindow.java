/*
 * Declares a single lookup that returns the miniSEED record for one channel between two times.
 */
package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.seis.ChannelLocator;

import edu.valrotra.miniseedutils.steim.MiniSeedRecordDouble;

public interface TimeWindow {

    public MiniSeedRecordDouble getTimeWindow(ChannelLocator cl, double startTime, double endTime);

}

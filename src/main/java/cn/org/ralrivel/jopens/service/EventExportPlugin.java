/*
 * Collects the waveform records for one export and groups them by channel locator, so later calls
 * can hand out each channel's list, its total chunk size and the record length. The services and
 * filter are set first, then getDataless or setDataless must supply dl before process, because
 * process looks each channel up in it. process clears and rebuilds the shared table on every call.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;


public class EventExportPlugin implements SeedExportPlugin {
    static Logger logger = Logger.getLogger(EventExportPlugin.class);
    private SeedVolumeService stationService;
    private SeedVolumeService waveformService;
    private Dataless dl;
    /**
     * Starts at 512 and is overwritten by process with the record length of the last waveform
     * read, so with mixed lengths only the final one survives.
     */
    private int waveformRecordLength = 512;
    private String[] net;
    private String[] station;
    /**
     * Hashtable rejects null keys, so a waveform without a channel locator makes process throw.
     */
    private Hashtable<ChannelLocator, List<Waveform>> tbl
            = new Hashtable<ChannelLocator, List<Waveform>>();

    public void process(String eventId, Date startTime, Date endTime) {
        long now = System.currentTimeMillis();
        tbl.clear();
        List<Waveform> list = null;
        // Without an event id the search opens 1,200,000 ms, that is 20 minutes, before startTime
        // and keeps only the networks and stations set through setFilter.
        if (eventId != null) {
            list = waveformService.getWaveform(eventId);
        } else {
            list = waveformService.getWaveform(
                    new Date(startTime.getTime() - 1200000L),
                    endTime, net, station);
        }
        for (Waveform w : list) {
            ChannelLocator cl = w.getChannelLocator();
            List<Waveform> wlist = tbl.get(cl);
            if (wlist == null) {
                wlist = new LinkedList<Waveform>();
                tbl.put(cl, wlist);
            }
            wlist.add(w);
            waveformRecordLength = w.getRecLenth();
        }
        Vector<String> net_staVec = new Vector<String>();
        for (ChannelLocator cl : tbl.keySet()) {
            Channel chn = dl.findChannel(cl);
            // Channels missing from the dataless are only logged; their waveforms stay in the
            // table and remain available from getWaveform.
            if (chn == null) {
                logger.warn(cl + " have waveform, but could not found suitable station info!");
            } else {
                String net_sta = cl.getNetCode() + "/" + cl.getStationCode();
                if (!net_staVec.contains(net_sta))
                    net_staVec.add(net_sta);
            }
        }
        logger.info("Fetch waveform from DB elapse time: " + (System.currentTimeMillis() - now));
    }

    public List<Waveform> getWaveform(ChannelLocator cl) {
        return tbl.get(cl);
    }

    /**
     * Delegates to waveformService only; the grouped table keeps its entries until the next
     * process call.
     */
    public void clear() {
        waveformService.findClear();
    }

    /**
     * Returns 0 for an unknown locator, otherwise the sum of chunk sizes; for example chunks of
     * 512, 512 and 1024 give 2048.
     */
    public int getWaveformChunkSize(ChannelLocator cl) {
        List<Waveform> wlist = tbl.get(cl);
        if (wlist == null)
            return 0;
        int size = 0;
        for (Waveform w : wlist) {
            size += w.getChunkSize();
        }
        return size;
    }

    public int getWaveformRecordLength() {
        return waveformRecordLength;
    }

    public void setFilter(String[] net, String[] sta) {
        this.net = net;
        this.station = sta;
    }

    public Dataless getDataless(String eventId, Date startTime, Date endTime) {
        // Without an event id the first default dataless loaded is cached and reused; with one, it
        // is reloaded on every call, and a null result would throw on the next line.
        if (eventId == null) {
            if (dl == null)
                dl = stationService.findDefaultDataless();
        } else {
            dl = stationService.findDatalessByEventId(eventId);
            startTime = dl.getVolumeIndex().getBlockette010().getStartTime();
            endTime = dl.getVolumeIndex().getBlockette010().getEndTime();
        }
        return dl;
    }

    public SeedVolumeService getStationService() {
        return stationService;
    }

    public void setStationService(SeedVolumeService stationService) {
        this.stationService = stationService;
    }

    public SeedVolumeService getWaveformService() {
        return waveformService;
    }

    public void setWaveformService(SeedVolumeService waveformService) {
        this.waveformService = waveformService;
    }

    public void setDataless(Dataless dl) {
        this.dl = dl;
    }
}

/*
 * Assembles a multichannel event from SEED metadata and from miniSEED records that a
 * SeedVolumePlugin delivers, and can write the result back as one SEED volume. readEvtFile first
 * builds one channel entry per station channel in the dataless and gives each an arrival time. It
 * then copies location, sensitivity and pole-zero response from blockettes 050, 052, 058 and 053,
 * and drops channels missing any of these. Next it streams miniSEED records, buffering the blocks
 * of the current channel and turning them into a sample array through getSamples whenever the
 * channel changes. The time span and uniTime settings decide the window and sample counts, and the
 * plugin must be set before reading or before any regex setter runs.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import JSci.maths.Complex;

import cn.org.ralrivel.jopens.entity.seed.Blockette050;
import cn.org.ralrivel.jopens.entity.seed.Blockette052;
import cn.org.ralrivel.jopens.entity.seed.Blockette053;
import cn.org.ralrivel.jopens.entity.seed.Blockette058;
import cn.org.ralrivel.jopens.entity.seed.Blockette074;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.entity.seed.TimeSpan;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.RTOneChannelData;
import cn.org.ralrivel.seis.evtformat.TimeSeries;

import edu.valrotra.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.valrotra.miniseedutils.steim.MiniSeedRecord;
import edu.valrotra.timeutils.TimeStamp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * seed format dataless + mseed
 * 
 */
public class SeedVolume extends EvtData {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds one decoded miniSEED block for the channel being assembled; compareTo orders blocks by
	 * start_ms, so sorting puts them in time order, and it compares by sign rather than casting
	 * the long difference to int.
	 */
	class Element implements Comparable<Element> {
		long start_ms;
		int[] intDat;
		int len;
		long end_ms;

		public int compareTo(Element anotherElement) {
			long diff = start_ms - anotherElement.start_ms;
			if (diff > 0)
				return 1;
			else if (diff < 0)
				return -1;
			else
				return 0;
		}
	}
	static Logger logger = Logger.getLogger( SeedVolume.class );
	private Dataless dataless = null;
	/**
	 * When true, every channel's arrival time is the window start and its sample count is fixed by
	 * the window length.
	 */
	private boolean uniTime = false;
	private java.util.Date beg = null;
	private java.util.Date end = null;
	/**
	 * Set by setTimeSpan; while false, the window comes from the volume start and end times in
	 * blockette 010 instead of beg and end.
	 */
	private boolean bUseTimeSpan = false;
	/**
	 * Transient, so a deserialized instance has no plugin until setSeedVolumePlugin is called
	 * again.
	 */
	transient private SeedVolumePlugin seedVolumePlugin = null;
	private String networkRegex = null;
	private String stationRegex = null;
	private String locIdRegex = null;
    private String chanRegex = null;
	public SeedVolume() {
		evtFormat = FORMAT_SEED_VOLUME;
	}

	public SeedVolume(boolean uniTime) {
		evtFormat = FORMAT_SEED_VOLUME;
		this.uniTime = uniTime;
	}

	/**
	 * Any later readEvtFile uses beg..end as the window, both as the arrival time fallback and for
	 * each channel's sample count.
	 */
	public void setTimeSpan(java.util.Date beg, java.util.Date end) {
		this.beg = beg;
		this.end = end;
		bUseTimeSpan = true;
	}

	public void setUniTime(boolean uniTime) {
		this.uniTime = uniTime;
	}

	public void cleanTimeSpan() {
		bUseTimeSpan = false;
		beg = null;
		end = null;
	}

	/**
	 * Returns false when the plugin yields no dataless, when no channel survives the metadata
	 * checks or when no record matches a known channel; otherwise it fills list and returns true.
	 * fileName is used only as the event id in getSamples log messages.
	 */
	@SuppressWarnings("unchecked")
    public boolean readEvtFile(String fileName) {
		long now_ms = new java.util.Date().getTime();
		// Each read starts from an empty channel list, so channels from an earlier read are
		// discarded.
		list.clear();
		Iterator itr = null;
		RTOneChannelData ocd = null;

		dataless = seedVolumePlugin.getDataless();
		if (dataless == null)
			return false;
		for (Station stn : dataless.getSeedConfig().getStation()) {
			Blockette050 b050 = stn.getBlockette050();
			for (Channel chn : stn.getChannel()) {
				RTOneChannelData oneChannel = new RTOneChannelData();
				oneChannel.setStationSeqNumber(stn.getSeqNumber());
				oneChannel.setNetworkCode(b050.getNetworkCode());
				oneChannel.setStationCode(b050.getStation());
				oneChannel.setAuxId(chn.getBlockette052().getLocation());
				oneChannel.setChannelCode(chn.getBlockette052().getChannel());
				if (logger.isDebugEnabled()) {
					logger.debug("PreProcess: " + oneChannel.getNetworkCode()
							+ "/" + oneChannel.getStationCode() + "/"
							+ oneChannel.getAuxId() + "/"
							+ oneChannel.getChannelCode());
				}
				list.add(oneChannel);

			}
		}

		// Invoked here after the channel list is built and again after the no-data pass, each time
		// after list has changed.
		setTimeSeries();

		long uniEDms = -1;
		long uniSTms = -1;
		// Window in epoch milliseconds: the explicit span if one is set, otherwise the volume's
		// blockette 010 start and end.
		if (bUseTimeSpan) {
			uniSTms = beg.getTime();
			uniEDms = end.getTime();
		} else {
			uniSTms = dataless.getVolumeIndex().getBlockette010().getStartTime()
					.getTime();
			uniEDms = dataless.getVolumeIndex().getBlockette010().getEndTime()
					.getTime();
		}
		itr = list.iterator();
		while (itr.hasNext()) {
			ocd = (RTOneChannelData) itr.next();
			if (uniTime) {
				ocd.setArrivalTime(new java.util.Date(uniSTms));
			} else {
				// In per-channel mode the arrival time comes from the first time span's index
				// entry for this channel, or the window start when it has no entry.
				TimeSpan ts = dataless.getTimeSpan().get(0);
				Blockette074 b074 = ts.findBlockette074(ocd.getNetworkCode(),
						ocd.getStationCode(), ocd.getAuxId(), ocd
								.getChannelCode());
				ocd.setArrivalTime(b074 != null ? b074.getStartTime()
						: new java.util.Date(uniSTms));
			}
		}

		// Refine Station Info
		itr = list.iterator();
		while (itr.hasNext()) {
			ocd = (RTOneChannelData) itr.next();
			String chanId = ocd.getNetworkCode() + "/" + ocd.getStationCode()
					+ "/" + ocd.getAuxId() + "/" + ocd.getChannelCode();
			if (logger.isDebugEnabled()) {
				logger.debug("Process Station Info: " + chanId);
			}
			// Each missing piece (station, blockette 052, stage 0 response or its 058, stage 1
			// response or its 053) removes the channel through the iterator, so the walk can go on
			// over the rest.
			Station stn = dataless.findStation(ocd.getNetworkCode(), ocd
					.getStationCode());
			if (stn == null) {
				logger.warn("station should not be null, check database for "
								+ chanId);
				logger.warn("remove " + chanId);
				itr.remove();
				continue;
			}
			Blockette050 b050 = stn.getBlockette050();
			ocd.setStationLocation(new Location(b050.getLatitude(), b050
					.getLongitude(), b050.getElevation() / 1000.0));
			int chn_size = stn.getChannel().size();
			ocd.setChannelComp(chn_size);
			// Uses the station's channel count, so a station with three channels is typed 3C.
			ocd.setStationType(chn_size + "C");
			ocd.setCoordSys("");
			Channel chn = stn.findChannel(ocd.getAuxId(), ocd.getChannelCode());
			Blockette052 b052 = chn.getBlockette052();
			if (b052==null){
				logger.warn("Channel should not be null, check database for "
								+ chanId);
				logger.warn("remove " + chanId);
				itr.remove();
				continue;
			}
            Response rsp = chn.findResponse(0);
			if (rsp == null) {
				logger.warn("Response stage 0 should not be null, check database for "
								+ chanId);
				logger.warn("remove " + chanId);
				itr.remove();
				continue;
			}
			Blockette058 b058 = rsp.getBlockette058();
			if (b058 == null){
				logger.warn("Response stage 0 Blockette058 should not be null, check database for "
								+ chanId);
				logger.warn("remove " + chanId);
				itr.remove();
				continue;
			}

			ocd.setCalper(b058.getFreq());
			// Sensitivity is scaled down by one million, so 1.5e9 becomes 1500.0.
			ocd.setCalibFactor(b058.getSensitivity() / 1000000.0);
			ocd.setHAng(b052.getAzimuth());
			ocd.setVAng(b052.getDip());
			ocd.setInstrumentType("");
			ocd.setOriginalType(VELOCITY);
			ocd.setSampleRate(b052.getSampleRate());
			rsp = chn.findResponse(1);
			if (rsp == null) {
				logger.warn("Could not find Stage 1 rsp for: "+ chn.getStation().getBlockette050().getStation());
				logger.warn("remove " + chanId);
				itr.remove();
				continue;
			}
            Blockette053 b053 =  rsp.getBlockette053();
			if (b053  == null){
				logger.warn("Response stage 1 Blockette053 should not be null, check database for "
								+ chanId);
				logger.warn("remove " + chanId);
				itr.remove();
				continue;
			}
			ocd.setScaleFactor(b053.getNormalizationFactor());
			// Stage 1 poles and zeros are copied pairwise into JSci Complex arrays of the same
			// sizes.
			Complex[] zero = new Complex[b053.getZeros().size()];
			Complex[] pole = new Complex[b053.getPoles().size()];

			for (int i = 0; i < zero.length; i++) {
				zero[i] = new Complex(b053.getZeros().get(i).getRealPart(),
						b053.getZeros().get(i).getImPart());
			}
			for (int i = 0; i < pole.length; i++) {
				pole[i] = new Complex(b053.getPoles().get(i).getRealPart(),
						b053.getPoles().get(i).getImPart());
			}
			ocd.setZero(zero);
			ocd.setPole(pole);

		}

		long n_now_ms = new java.util.Date().getTime();

		if (list.size() == 0) {
			logger.warn("no channel info found");
			return false;
		}
		logger.info("Total Channel :" + list.size()
				+ ",Load station info elapse time: " + (n_now_ms - now_ms)
				+ " ms.");
		now_ms = n_now_ms;
		double dat[]= null;
        int nTotal =-1;
		ChannelLocator cl;
		MiniSeedRecord msr = null;
		ChannelLocator pre_cl;
		// Holds only the blocks of the channel being read and is emptied on each channel change,
		// so assembly expects each channel's records to arrive together.
		Vector<Element> bufVec = new Vector<Element>(512, 128);
        logger.info("process waveform...");
        msr = seedVolumePlugin.getNextMiniSeedData();
        if (msr == null) {
            logger.warn("Your open event do not have waveform data!");
            return false;
        }
        // skip records until one belongs to a known channel
        do {
            cl = new ChannelLocator(msr.getNetwork(), msr.getStation(),
                    msr.getLocID(), msr.getChannel());

            if (logger.isDebugEnabled()) {
                logger.debug("Process Wavform: " + msr);
            }
        } while ((getTimeSeries(cl) == null) &&
                 ((msr = seedVolumePlugin.getNextMiniSeedData()) != null));
        // If the stream ran out, cl is still the last unmatched locator, so this test finds that
        // no record matched.
        if (getTimeSeries(cl) == null) {
            logger.warn("All waveform could not found his Station info.");
            return false;
        }

        pre_cl = cl;
		TimeSeries tSeries = getTimeSeries(cl);
		double srate = tSeries.getSampleRate();

		long start_ms = tSeries.getArrivalTime().getTime();
		logger.info(cl + "\trate= " + srate + "/startTime=" + tSeries.getArrivalTime());
		if (bUseTimeSpan) {
            // Window length times rate: a 60000 ms window at 100 Hz gives 6000 samples; -1 tells
            // getSamples to size the array from the last block instead.
            nTotal = (int)Math.round((uniEDms - uniSTms) * srate / 1000.0);

			if (nTotal < 0)
				nTotal=-1;
		}else {
            nTotal = -1;
        }

		// In uniTime mode the window fixes the count, including the blockette 010 window when no
		// span was set.
		if ((uniTime) && (uniEDms != -1)) {
			nTotal = (int)Math.round((uniEDms - uniSTms) * srate / 1000.0);

		}

		// The first pass handles the matched record found above before any further fetch.
		do {
			cl = new ChannelLocator(msr.getNetwork(), msr.getStation(), msr
					.getLocID(), msr.getChannel());

			if (getTimeSeries(cl) == null) {
				if (logger.isDebugEnabled()) {

					logger.debug(msr + " could not found his Station info.");
				}
			} else {
				// A new locator flushes the buffered blocks into the previous channel's series,
				// then loads rate, start and count for the new channel the same way as for the
				// first one.
				if (!cl.equals(pre_cl)) {
					dat = getSamples(fileName,pre_cl,start_ms,srate,nTotal,bufVec);
					tSeries.setSampData(dat);
					bufVec.removeAllElements();
					pre_cl = cl;
					tSeries = getTimeSeries(cl);
					srate = tSeries.getSampleRate();
					// A mismatch is only logged; the channel table's rate stays in use for sizing
					// and gap counting.
					if (msr.getSampleRate() != srate) {
						logger.warn(cl + ": waveform sample rate("
										+ msr.getSampleRate() + ") is not as same as sample rate in channel table("
										+ srate + ").");
					}
					start_ms = tSeries.getArrivalTime().getTime();
					if (bUseTimeSpan) {
                        nTotal = (int)Math.round((uniEDms - uniSTms) * srate / 1000.0);
						if (nTotal < 0)
							nTotal = -1;
					}else {
                        nTotal = -1;
                    }

					if ((uniTime) && (uniEDms != -1)) {
						nTotal = (int)Math.round((uniEDms -
								uniSTms) * srate / 1000.0);
						if (nTotal < 0)
							nTotal = -1;

					}
				}

				// Record start time in seconds becomes rounded milliseconds, so 12.3456 s gives
				// 12346 ms.
				long ms = java.lang.Math.round(msr.getStartTime() * 1000.0);
                Element e = new Element();
                e.start_ms = ms;
                e.len = msr.getNumSamples();
                e.intDat = new int[e.len];
                System.arraycopy(msr.getData(), 0, e.intDat, 0, e.len);
                // End is start plus duration, so 400 samples at 100 Hz add 4000 ms.
                e.end_ms = ms + (int)Math.round(e.len * 1000 / msr.getSampleRate());
                bufVec.add(e);
			}
		} while ((msr = seedVolumePlugin.getNextMiniSeedData()) != null);
		// The stream has ended, so the blocks still buffered belong to the last channel and are
		// flushed here.
		dat = getSamples(fileName, pre_cl, start_ms, srate, nTotal, bufVec);
		tSeries.setSampData(dat);
		n_now_ms = new java.util.Date().getTime();
		logger.info("DECODE MiniSeed elapse time: " + (n_now_ms - now_ms)
				+ " ms.");
		now_ms = n_now_ms;
		// Channels that got no records still have no sample data. They are removed when
		// cleanNodataChannel is set, and otherwise get a zero array as long as the window at their
		// own rate (60 s at 20 Hz gives 1200 zeros). Both kinds are listed in noDataChannel.
		ListIterator li = list.listIterator();
		TimeSeries ts;
		StringBuilder sb = new StringBuilder();
		noDataChannel.clear();
		while (li.hasNext()) {
			ts = (TimeSeries)li.next();
			if (ts.getSampData() == null) {
				if (cleanNodataChannel) {
					if (logger.isDebugEnabled()) {
						logger.debug("Remove no data channel: " +
								ts.getChannelLocator());
					}
					li.remove();
				} else {
					// WARNING: condition all DataChannels has same Array
					// Length
					srate = ts.getSampleRate();
					nTotal = (int)Math.round((uniEDms - uniSTms) * srate /
							1000.0);
					ts.setSampData(new double[nTotal]);
				}
				noDataChannel.add(ts.getChannelLocator());
				sb.append(ts.getNetworkCode() + "/" + ts.getStationCode()+" ");

			}
		}
		// Logged on every read that reaches this point, even when the list is empty.
		logger.warn("These stations have not data: " + sb.substring(0));
		setTimeSeries();
		try {
			// maxTRL ends as the largest getTRL value over the TSN series, truncated to int; a
			// NullPointerException anywhere in the loop leaves it at -1.
			for (int i = 0; i < TSN; i++) {
				double theTRL = getTRL(i);
				if (maxTRL < theTRL)
					maxTRL = (int) theTRL;
			}
		} catch (NullPointerException npe) {
			maxTRL = -1;
		}

        seedVolumePlugin.cleanUpSource();
        return true;
	}

	/**
	 * Sorts the blocks by start and allocates nTotal samples; for -1 it allocates enough to reach
	 * the last block's end, so 10000 ms past start_ms at 50 Hz gives 500. It then copies the
	 * blocks in order. A block starting after the previous end leaves its gap samples at zero, one
	 * starting earlier skips its overlapping leading samples, and one ending before the previous
	 * end is skipped. Because pre_end_ms starts at start_ms, data before the channel start is cut
	 * off and a late first block yields leading zeros.
	 */
	@SuppressWarnings("unchecked")
    private double[] getSamples(String event_id, ChannelLocator cl,long start_ms, double srate, int nTotal,Vector<Element> vec) {
		int cnt = 0;
		Collections.sort(vec);
        if (nTotal == -1) {
            Element E = vec.lastElement();
            nTotal = (int)Math.round((E.end_ms - start_ms) * srate / 1000.0);
        }
		double dat[]= new double[ nTotal ];
		long pre_end_ms= start_ms;
		Enumeration<Element> enu = vec.elements();
		while (enu.hasMoreElements()) {
			Element E = enu.nextElement();

			if (E.end_ms < pre_end_ms)
				continue;//all data is in past

			int firstIdx = 0, endIdx = E.len;
			// Gap in samples: a previous end of 1000 ms and a start of 1020 ms at 100 Hz give 2
			// zeros; a start of 980 ms gives -2, so the block's first two samples are dropped.
			int ngaps = (int) Math
					.round( (E.start_ms - pre_end_ms) * srate / 1000.0);
			if (ngaps > 0) { //time is forward, contain gaps
				cnt += ngaps;
				if (logger.isDebugEnabled()) {
					logger.info("Event ID is " + event_id + ", contain gaps : " +
							cl + " at " + new java.util.Date(pre_end_ms) +
							",length=" + ngaps / srate + " seconds");
				}
				// A gap that runs past the array ends assembly, and later blocks are not used.
				if (cnt > dat.length) { // if time is too big ,it should be
                    // ignored
					if (logger.isDebugEnabled()) {
						logger.info(
								"Event ID is " + event_id +
								", contain big gaps ignore " +
								"blocks after gaps: " +
								cl);
					}
					return dat;
				}
			} else if (ngaps < 0) { //time is backward, overlapping data
				firstIdx = -ngaps;
				endIdx = E.len;
			}
			// Copying stops once the array is full, so data past nTotal samples is dropped.
			for (int j = firstIdx; (j < endIdx) && (cnt < dat.length); j++) {
				dat[cnt++] = E.intDat[j];
			}
			// Advances even when an overlap consumed the whole block.
			pre_end_ms = E.end_ms;
		}

		return dat;

	}

	/**
	 * Writes the dataless first, then encodes each channel's samples as Steim-2 records of 63
	 * frames, numbering them onward from the sequence value that the dataless write returned.
	 * Returns false after logging an IOException.
	 */
	public boolean writeEvtFile(String fileName) {
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            int seq = dataless.writeSeedVolumeDataless(fos);

            int begSec = 0; // always write out whole time serials
            int cutSec = getMaxTRL();
            // Six-digit zero-padded sequence text, so 42 becomes 000042, which is copied over the
            // first six bytes of each record.
            java.text.DecimalFormat fmt = new java.text.DecimalFormat("000000");
            short steimLevel = 2;
            short dframes = 63;
            GenericCompressMiniSeedRecord cmsr = new GenericCompressMiniSeedRecord(
                    steimLevel, dframes);
            int tcn = getTCN();

            for (int chn = 0; chn < tcn; chn++) {
                TimeSeries TS = getTimeSeries(chn);

                cmsr.setStartTime(new TimeStamp(TS.getArrivalTime().getTime() +
                                                begSec * 1000));

                // Rate is rounded to an int, so 19.5 Hz is written as 20.
                cmsr.setSampleRate((int) Math.round(TS.getSampleRate()));
                cmsr.setStationInfo(TS.getNetworkCode(), TS.getStationCode(),
                                    TS.getAuxId(), TS.getChannelCode());
                cmsr.setActivityFlag(0);

                double[] sdata = TS.getSampData();

                //
                // Create an integer buffer and convert the double data
                // into integers
                //
                int buf[] = new int[cutSec *
                        (int) Math.round(TS.getSampleRate())];

                int begPnt = begSec * (int) Math.round(TS.getSampleRate());

                for (int j = 0; j < buf.length; j++) {
                    buf[j] = (int) sdata[begPnt + j];
                }

                int nSamps = cmsr.encodeMiniSeedRecord(buf, buf.length);
                // A count short of buf.length means the encoder did not take every sample; this is
                // only logged.
                if (nSamps != buf.length) {
                    logger.warn("Error in handle gaps data in addWaveForm()");
                }

                java.util.Vector vec = cmsr.getComressFrame();
                Enumeration Enum = vec.elements();

                // stamp each record with its sequence number and write it out
                while (Enum.hasMoreElements()) {
                    byte[] msBytes = (byte[]) Enum.nextElement();
                    System.arraycopy(fmt.format(seq++).getBytes(), 0, msBytes, 0, 6);
                    fos.write(msBytes);
                }
            }
            fos.close();
            return true;
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(),ioEx);
            return false;
        }
	}

	public boolean readEvtFile(java.net.URL urlFile) {
		throw new java.lang.UnsupportedOperationException(
				"Method readEvtFile() not yet implemented.");
	}

	public boolean writeEvtFile(java.net.URL urlFile) {
		throw new java.lang.UnsupportedOperationException(
				"Method writeEvtFile() not yet implemented.");
	}

    public SeedVolumePlugin getSeedVolumePlugin() {
        return seedVolumePlugin;
    }

    public void setSeedVolumePlugin(SeedVolumePlugin seedVolumePlugin) {
        this.seedVolumePlugin = seedVolumePlugin;
    }

	/**
	 * @return Dataless
	 */
	public Dataless getDataless() {
		return dataless;
	}
    public void setDataless(Dataless dataless)
    {
        this.dataless = dataless;
    }

    public String getChanRegex() {
        return chanRegex;
    }

    public void setChanRegex(String chanRegex) {
        this.chanRegex = chanRegex;
        setChannelFilter();
    }

    public String getLocIdRegex() {
        return locIdRegex;
    }

    public void setLocIdRegex(String locIdRegex) {
        this.locIdRegex = locIdRegex;
        setChannelFilter();
    }

    public String getNetworkRegex() {
        return networkRegex;
    }

    public void setNetworkRegex(String networkRegex) {
        this.networkRegex = networkRegex;
        setChannelFilter();
    }

    public String getStationRegex() {
        return stationRegex;
    }

    public void setStationRegex(String stationRegex) {
        this.stationRegex = stationRegex;
        setChannelFilter();
    }

    // escapes a value for use inside a single-quoted SQL string literal
    private static String escapeSqlLiteral(String value)
    {
        // Backslashes are doubled before quotes are doubled, so it's becomes it''s and one
        // backslash becomes two.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Rebuilds the whole clause from all four patterns whenever any setter runs, in the order
     * network, station, location, channel, and skips null or empty ones. For example, network IC
     * and channel BH. give AND Net_code REGEXP 'IC' AND Chn_code REGEXP 'BH.', and with none set
     * the clause is empty. It calls seedVolumePlugin, which must already be set.
     */
    private void setChannelFilter()
    {
        String channelFilter = "";
        if(networkRegex != null && networkRegex.length() != 0){
            channelFilter += " AND Net_code REGEXP '" + escapeSqlLiteral(networkRegex) + "'";
        }
        if(stationRegex != null && stationRegex.length() != 0){
            channelFilter += " AND Sta_code REGEXP '" + escapeSqlLiteral(stationRegex) + "'";
        }
        if(locIdRegex != null && locIdRegex.length() != 0){
            channelFilter += " AND Loc_id REGEXP '" + escapeSqlLiteral(locIdRegex) + "'";
        }
        if(chanRegex != null && chanRegex.length() != 0){
            channelFilter += " AND Chn_code REGEXP '" + escapeSqlLiteral(chanRegex) + "'";
        }
        seedVolumePlugin.setChannelFilter(channelFilter);
    }
    /**
     * Wires a database-backed plugin from the seedVolumeService bean defined in
     * JOPENS-service-test.xml in the working directory and runs one read, ignoring its result.
     */
    public static void main(String[] args)
    {
        Resource res = new FileSystemResource("JOPENS-service-test.xml");
        XmlBeanFactory factory = new XmlBeanFactory(res);
        
        SeedVolumeService service = (SeedVolumeService) factory.getBean(
                "seedVolumeService");

        SeedVolumeDatabasePlugin plugin = new SeedVolumeDatabasePlugin();
        plugin.setSeedVolumeService(service);
        plugin.setSource(1L, null);
        SeedVolume seedVolume = new SeedVolume();
        seedVolume.setSeedVolumePlugin(plugin);
        // The empty name only appears as the event id in log messages.
        seedVolume.readEvtFile( "" );

    }
}

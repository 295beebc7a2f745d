/*
 * Builds a seismic data volume file for either an event or a time range. It loads station metadata
 * into a Dataless and picks stations by explicit arrays or by patterns. It groups the stored
 * waveforms by channel, then computes the logical-record sequence numbers of each header section.
 * The order is volume index, abbreviations, stations, time span, then per-channel data ranges,
 * carried through the shared seq* counters. It writes the headers through the Dataless and then
 * appends each channel's data records, stamped with those sequence numbers and padded to whole
 * logical records.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.seed.Blockette010;
import cn.org.ralrivel.jopens.entity.seed.Blockette011;
import cn.org.ralrivel.jopens.entity.seed.Blockette012;
import cn.org.ralrivel.jopens.entity.seed.Blockette030;
import cn.org.ralrivel.jopens.entity.seed.Blockette031;
import cn.org.ralrivel.jopens.entity.seed.Blockette032;
import cn.org.ralrivel.jopens.entity.seed.Blockette033;
import cn.org.ralrivel.jopens.entity.seed.Blockette034;
import cn.org.ralrivel.jopens.entity.seed.Blockette051;
import cn.org.ralrivel.jopens.entity.seed.Blockette052;
import cn.org.ralrivel.jopens.entity.seed.Blockette070;
import cn.org.ralrivel.jopens.entity.seed.Blockette074;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Pair;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Span;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.entity.seed.TimeSpan;

import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.regexp.RE;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class SeedExporterUtil2 {
	static Logger logger = Logger.getLogger(SeedExporterUtil2.class);

	private File file;
	private Date startTime;
	private Date endTime;
	private String eventId;
	/**
	 * Parallel arrays: net[i] and station[i] together name one selected station. Either
	 * setNetStation or export's pattern matching must fill them before export runs.
	 */
	private String[] net;
	private String[] station;
	private String netRegexp;
	private String stationRegexp;
	private SeedVolumeService stationService;
	private SeedVolumeService waveformService;

	/**
	 * Each counter holds the first logical-record sequence number of a volume section (V = volume
	 * index, A, S, T). Export recomputes them in order from seqV, because each one is assigned
	 * from the one before it rather than accumulated across calls.
	 */
	private int seqV = 1;
	private int seqA = 1;
	private int seqS = 1;
	private int seqT = 1;
	/**
	 * Number of logical records taken by the time span header, as computed by fixupTimeSpan.
	 */
	private int sizeT = 1;
	/**
	 * Data record length in bytes, taken from the loaded waveforms. It keeps its previous value,
	 * 512 at first, when no waveform is found.
	 */
	private int waveformRecordLength = 512;

	/**
	 * Waveforms keyed by channel, rebuilt on every getWaveform() call and read by the chunk-size
	 * and write steps.
	 */
	private Hashtable<ChannelLocator, List<Waveform>> tbl = new Hashtable<ChannelLocator, List<Waveform>>();

	/**
	 * Station metadata reused by later exports when no event id is set; export narrows its station
	 * list while writing and then puts it back.
	 */
	private Dataless dl;

	/**
	 * Loads the waveforms and groups them by channel.
	 */
	private void getWaveform() {
		long now = System.currentTimeMillis();

		tbl.clear();
		List<Waveform> list = null;

		// For a time query the start is moved back 2*60*10000 ms, that is 20 minutes, so records
		// that begin before the window are included.
		if (eventId != null)
			list = waveformService.getWaveform(eventId);
		else
			list = waveformService.getWaveform(new Date(startTime.getTime()
					- 2 * 60 * 10000), endTime, net, station);

		// Appends in query order, so each channel's list keeps the order the service returned.
		for (Waveform w : list) {
			ChannelLocator cl = w.getChannelLocator();
			List<Waveform> wlist = tbl.get(cl);

			if (wlist == null) {
				wlist = new LinkedList<Waveform>();
				tbl.put(cl, wlist);
			}
			wlist.add(w);

			// Each waveform overwrites the value, so the last one in the list decides the length
			// used for the whole volume.
			waveformRecordLength = w.getRecLenth();
		}

		logger.info("waveformRecordLength: " + waveformRecordLength);
		logger
				.info("Fetch waveform from DB elapse time: "
						+ (System.currentTimeMillis() - now));
	}

	/**
	 * @param cl
	 * @return
	 */
	private List<Waveform> getWaveform(ChannelLocator cl) {
		// Returns null for a channel with no waveforms; export skips such channels on that null.
		return tbl.get(cl);
	}

	/**
	 * @param cl
	 * @return
	 */
	private int getWaveformChunkSize(ChannelLocator cl) {
		// Sums the data record counts of a channel's waveforms, giving the number of data records
		// it will write, or 0 when it has none.
		List<Waveform> wlist = tbl.get(cl);

		if (wlist == null)
			return 0;

		int size = 0;

		for (Waveform w : wlist) {
			size += w.getChunkSize();
		}

		return size;
	}

	/**
	 * Sets the data record length exponent of every b052 from the waveform
	 * record length.
	 */
	private void setBlockette052RecordLength() {
		// Computes n as the base-2 exponent of the record length, with a minimum of 8. For 512,
		// len becomes 512 (n=9) and then 1024, which stops the loop, so n=9. For 4096 the result
		// is 12, and a non-power such as 1000 rounds down to 9.
		int len = 256;
		int n = 8;

		while ((len *= 2) <= waveformRecordLength)
			n++;

		// Runs before the station list is narrowed, so every station in the Dataless gets the new
		// exponent. Channels without a b052 are skipped.
		for (Station s : dl.getSeedConfig().getStation()) {
			for (Channel c : s.getChannel()) {
				Blockette052 b052 = c.getBlockette052();

				if (b052 == null)
					continue;

				b052.setDataRecordLength(n);
			}
		}
	}

	/**
	 * 
	 * @throws IOException
	 */
	public void export() throws IOException {
		long now = System.currentTimeMillis();
		// The target file is opened and truncated before any metadata or waveform is loaded.
		OutputStream os = new BufferedOutputStream(new FileOutputStream(file),
				4096);

		// find station info
		if (eventId == null) {
			// A Dataless already loaded by an earlier export is reused for time-range exports.
			if (dl == null)
				dl = stationService.findDefaultDataless();
		} else {
			// In event mode the time window comes from the event's volume index, replacing any
			// null start and end times left by setEventId.
			dl = stationService.findDatalessByEventId(eventId);
			startTime = dl.getVolumeIndex().getBlockette010().getStartTime();
			endTime = dl.getVolumeIndex().getBlockette010().getEndTime();
		}

		logger.info("Load station info elapse time: "
				+ (System.currentTimeMillis() - now));

		// has set networkRegex/stationRegexp
		if ((netRegexp != null) || (stationRegexp != null)) {
			Vector<String> netVec = new Vector<String>();
			Vector<String> stationVec = new Vector<String>();
			RE reNet = null;
			RE reStation = null;

			if (netRegexp != null)
				reNet = new RE(netRegexp);
			if (stationRegexp != null)
				reStation = new RE(stationRegexp);

			for (Station s : dl.getSeedConfig().getStation()) {
				boolean found = false;

				if (reNet != null && stationRegexp == null)
					found = reNet.match(s.getBlockette050().getNetworkCode());
				if (reNet == null && stationRegexp != null)
					found = reStation.match(s.getBlockette050().getStation());
				if (reNet != null && stationRegexp != null)
					found = reNet.match(s.getBlockette050().getNetworkCode())
							&& reStation.match(s.getBlockette050().getStation());

				if (found) {
					netVec.add(s.getBlockette050().getNetworkCode());
					stationVec.add(s.getBlockette050().getStation());
				}
			}

			// The vectors grow together, so the two arrays stay aligned index by index.
			net = new String[netVec.size()];
			station = new String[net.length];
			netVec.toArray(net);
			stationVec.toArray(station);
		}

		// load waveforms
		getWaveform();

		// b052.record length
		setBlockette052RecordLength();

		Vector<String> net_staVec = new Vector<String>();

		// Channels that have waveforms but no channel in the Dataless are only logged. No b074 is
		// built for them, so their data is never written.
		for (ChannelLocator cl : tbl.keySet()) {
			Channel chn = dl.findChannel(cl);

			if (chn != null) {
				String net_sta = cl.getNetCode() + "/" + cl.getStationCode();

				if (!net_staVec.contains(net_sta))
					net_staVec.add(net_sta);
			} else
				logger.warn(cl
						+ " have waveform, but could not found suitable station info!");
		}

		// The narrowed list is a new LinkedList, so removing stations leaves the original list
		// untouched. The original is restored after the file is closed.
		List<Station> origStaList = dl.getSeedConfig().getStation();
		List<Station> newStaList = new LinkedList<Station>();
		newStaList.addAll(origStaList);
		dl.getSeedConfig().setStation(newStaList);

		// Keeps only stations whose network and station codes match a selected pair, so the
		// headers written cover just the selection.
		for (Iterator<Station> it = dl.getSeedConfig().getStation().iterator(); it
				.hasNext();) {
			Station s = it.next();
			boolean found = false;

			for (int i = 0; i < station.length; i++) {
				if (s.getBlockette050().getNetworkCode().equals(net[i])
						&& s.getBlockette050().getStation().equals(station[i])) {
					found = true;
					break;
				}
			}

			if (!found)
				it.remove();
		}

		logger.info("station size: " + station.length);

		// export
		buildVolumeIndex(dl);
		// The order matters: each step reads the sequence counter set by the one before it, and
		// fixupB074 needs the b074 list that fixupTimeSpan creates.
		buildAbbr(dl);
		fixupVolumeIndex(dl);
		fixupTimeSpan(dl, 'P');
		fixupB074(dl);
		// The returned value serves as the sequence number of the first data logical record.
		int seq = dl.writeSeedVolumeDataless(os);

		// waveform
		DecimalFormat fmt = new DecimalFormat("000000");
		// The exponent is 12 as set in buildVolumeIndex, giving 4096-byte logical records; with
		// 512-byte data records, 8 data records share one sequence number.
		int lsize = (int) Math.pow(2, dl.getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());
		List<Waveform> wfList = null;

		// Data is written in b074 order, which is the order of the selected stations and their
		// channels, so the sequence ranges from fixupB074 line up with the bytes written.
		for (Blockette074 b074 : dl.getTimeSpan().get(0).getBlockette074()) {
			ChannelLocator cl = new ChannelLocator(b074.getNetworkCode(), b074
					.getStation(), b074.getLocation(), b074.getChannel());
			int chunkSize = getWaveformChunkSize(cl);
			wfList = getWaveform(cl);

			if (wfList == null)
				continue;

			// Restarts for each channel, so every channel begins a new logical record.
			int c = 1;

			// write the data records with their sequence numbers
			for (Waveform w : wfList) {
				byte[] buf = w.getWaveform();
				int recLen = w.getRecLenth();

				for (int k = 0; k < w.getChunkSize(); k++) {
					// Puts the zero-padded six-digit sequence number into the first six bytes of
					// the k-th record before it is written.
					System.arraycopy(fmt.format(seq).getBytes(), 0, w
							.getWaveform(), k * recLen, 6);
					os.write(buf, k * recLen, recLen);

					// For example, with 8 records per logical record, records 1 to 8 carry
					// sequence N and record 9 carries N+1.
					if ((c++ % (lsize / waveformRecordLength)) == 0)
						seq++;
				}
			}

			// pad the last logical record
			int nblock = chunkSize % (lsize / waveformRecordLength);
			byte[] zero = new byte[waveformRecordLength];

			// A padding record is filled with spaces apart from its six-digit sequence number.
			for (int i = 0; i < zero.length; i++)
				zero[i] = ' ';

			// With 13 records and 8 per logical record, nblock is 5, so 3 padding records are
			// written and seq moves on. For an exact multiple, the write loop has already advanced
			// seq.
			if (nblock != 0) {
				int leftBlock = lsize / waveformRecordLength - nblock;

				for (int i = 0; i < leftBlock; i++) {
					System.arraycopy(fmt.format(seq).getBytes(), 0, zero, 0, 6);
					os.write(zero);
				}

				seq++;
			}
		}

		// release memory
		wfList = null;
		os.close();
		// Restores the full station list so a reused Dataless is not left narrowed.
		dl.getSeedConfig().setStation(origStaList);
		logger.info("Export " + file + " elapse time: "
				+ (System.currentTimeMillis() - now));
	}

	/**
	 * Delegates to the waveform service's findClear.
	 */
	public void clear() {
		waveformService.findClear();
	}

	/**
	 * 
	 * @param net
	 * @param sta
	 * @param locId
	 * @param chan
	 * @return
	 * @throws IOException
	 */
	int getWaveformChunkSize(String net, String sta, String locId, String chan)
			throws IOException {
		// Asks the service for a channel's record length and record count. For a time range the
		// start is moved back 10*60*1000 ms, that is 10 minutes.
		long now = System.currentTimeMillis();
		ChannelLocator cl = new ChannelLocator(net, sta, locId, chan);

		int[] par = null;

		if (eventId == null)
			par = waveformService.getWaveformChunkSize(new Date(startTime
					.getTime()
					- 10 * 60 * 1000), endTime, cl);
		else
			par = waveformService.getWaveformChunkSize(eventId, cl);

		logger.info("util.getWaveformChunkSize time: "
				+ (System.currentTimeMillis() - now));

		// A null reply means no data: it returns 0 and leaves waveformRecordLength unchanged.
		if (par == null)
			return 0;

		// Side effect: the service's record length replaces the shared waveformRecordLength.
		waveformRecordLength = par[0];

		return par[1];
	}

	/**
	 * @param dl
	 * @throws IOException
	 */
	private void fixupB074(Dataless dl) throws IOException {
		// Assigns each channel's data records a range of logical records starting at seqT. It
		// mirrors how export advances seq while writing, so the headers match the file.
		int lsize = (int) Math.pow(2, dl.getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());
		List<Blockette074> b074s = dl.getTimeSpan().get(0).getBlockette074();

		for (Blockette074 b074 : b074s) {
			ChannelLocator cl = new ChannelLocator(b074.getNetworkCode(), b074
					.getStation(), b074.getLocation(), b074.getChannel());
			int nblock = getWaveformChunkSize(cl);

			// Data always starts at the first data record of a logical record, because each
			// channel starts a fresh one.
			b074.setFirstSequence(seqT);
			b074.setFirstSubSequence(1);

			// data record block
			seqT += (nblock * waveformRecordLength / lsize);

			// With 8 records per logical record, 16 records move seqT on by 2 and end at seqT-1,
			// record 8. 13 records move seqT by 1, end at seqT, record 5, and then take one more
			// increment. 0 records give last = first with sub-sequence 0.
			if (nblock > 0 && nblock % (lsize / waveformRecordLength) == 0) {
				b074.setLastSequence(seqT - 1);
				b074.setLastSubSeuence(lsize / waveformRecordLength);
			} else {
				b074.setLastSequence(seqT);
				b074.setLastSubSeuence(nblock % (lsize / waveformRecordLength));
			}

			if (nblock % (lsize / waveformRecordLength) > 0)
				seqT++;
		}
	}

	/**
	 * 
	 * @param dl
	 * @param flag
	 * @throws IOException
	 */
	private void fixupTimeSpan(Dataless dl, char flag) throws IOException {
		// Rebuilds the single time span: it sets the b070 window and a fresh b074 per channel of
		// every selected station. It then advances seqT past the header records they need.
		int total = 0;

		// Creates the time span and its b070 when the Dataless has none.
		if (dl.getTimeSpan().size() == 0) {
			dl.getTimeSpan().add(new TimeSpan());
			dl.getTimeSpan().get(0).setBlockette070(new Blockette070());
		}

		TimeSpan ts = dl.getTimeSpan().get(0);
		Blockette070 b070 = ts.getBlockette070();
		b070.setStartTime(new TimeStamp(startTime.getTime()));
		b070.setEndTime(new TimeStamp(endTime.getTime()));
		b070.setTimeSpanFlag(flag);

		b070.fixupBlocketteLength();
		total += b070.getBlocketteLength();

		// Replaces any earlier b074 list. Sequence fields start at 0 here, and fixupB074 fills
		// them later.
		List<Blockette074> b074s = new ArrayList<Blockette074>();
		dl.getTimeSpan().get(0).setBlockette074(b074s);

		for (int i = 0; i < station.length; i++) {
			Station sta = dl.findStation(net[i], station[i]);

			if (sta == null)
				continue;

			for (Channel c : sta.getChannel()) {
				Blockette074 b074 = new Blockette074();
				b074s.add(b074);
				b074.setStation(sta.getBlockette050().getStation());
				b074.setNetworkCode(sta.getBlockette050().getNetworkCode());
				b074.setLocation(c.getBlockette052().getLocation());
				b074.setChannel(c.getBlockette052().getChannel());
				b074.setStartTime(new TimeStamp(startTime.getTime()));
				b074.setFirstSequence(0);
				b074.setFirstSubSequence(0);
				b074.setLastSequence(0);
				b074.setLastSequence(0);
				b074.setEndTime(new TimeStamp(endTime.getTime()));

				b074.fixupBlocketteLength();
				total += b074.getBlocketteLength();
			}
		}

		// Each logical record holds lsize-8 bytes of blockettes after its 8-byte header, so the
		// count is rounded up. For example, 5000 bytes with 4096-byte records gives 5000/4088 = 1,
		// plus 1 for the remainder, so 2 records.
		int lsize = (int) Math.pow(2, dl.getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());
		int nblock = total / (lsize - 8);

		if (total % (lsize - 8) > 0)
			nblock++;

		sizeT = nblock;
		seqT += sizeT;
	}

	/**
	 * 
	 * @param dl
	 * @param net
	 * @param stn
	 * @return
	 */
	private int getStationBlockSize(Dataless dl, String net, String stn) {
		// Counts the logical records needed for one station's blockettes, rounded up the same way
		// as the other sections; it returns 0 for a station not in the Dataless.
		int total = 0;
		Station sta = dl.findStation(net, stn);

		if (sta == null)
			return 0;

		sta.getBlockette050().fixupBlocketteLength();
		total += sta.getBlockette050().getBlocketteLength();

		// b051 lengths are added as stored; no fixupBlocketteLength is called on them.
		for (Blockette051 b051 : sta.getBlockette051())
			total += b051.getBlocketteLength();

		for (Channel chn : sta.getChannel()) {
			chn.getBlockette052().fixupBlocketteLength();
			total += chn.getBlockette052().getBlocketteLength();

			for (Response rsp : chn.getResponse()) {
				if (rsp.getBlockette053() != null) {
					rsp.getBlockette053().fixupBlocketteLength();
					total += rsp.getBlockette053().getBlocketteLength();
				}

				if (rsp.getBlockette054() != null) {
					rsp.getBlockette054().fixupBlocketteLength();
					total += rsp.getBlockette054().getBlocketteLength();
				}

				if (rsp.getBlockette055() != null) {
					rsp.getBlockette055().fixupBlocketteLength();
					total += rsp.getBlockette055().getBlocketteLength();
				}

				if (rsp.getBlockette056() != null) {
					rsp.getBlockette056().fixupBlocketteLength();
					total += rsp.getBlockette056().getBlocketteLength();
				}

				if (rsp.getBlockette057() != null) {
					rsp.getBlockette057().fixupBlocketteLength();
					total += rsp.getBlockette057().getBlocketteLength();
				}

				if (rsp.getBlockette058() != null) {
					rsp.getBlockette058().fixupBlocketteLength();
					total += rsp.getBlockette058().getBlocketteLength();
				}

				if (rsp.getBlockette061() != null) {
					rsp.getBlockette061().fixupBlocketteLength();
					total += rsp.getBlockette061().getBlocketteLength();
				}
			}
		}

		int lsize = (int) Math.pow(2, dl.getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());
		int nblock = total / (lsize - 8);

		if (total % (lsize - 8) > 0)
			nblock++;

		return nblock;
	}

	/**
	 * 
	 * @param dl
	 */
	private void buildVolumeIndex(Dataless dl) {
		// Fills the volume index header. It sets the window, the current time as volume time, and
		// a logical record length exponent of 12, which is 4096 bytes, and it sets seqA to the
		// sequence after these records.
		Blockette010 b010 = dl.getVolumeIndex().getBlockette010();
		b010.setStartTime(new TimeStamp(startTime.getTime()));
		b010.setEndTime(new TimeStamp(endTime.getTime()));
		b010.setVolumeTime(new TimeStamp(new Date().getTime()));
		b010.setOrganization("DSN");
		b010.setLabel("DSN");
		b010.setLogicalRecordLength(12);
		b010.fixupBlocketteLength();

		Blockette011 b011 = dl.getVolumeIndex().getBlockette011();

		if (b011 == null) {
			b011 = new Blockette011();
			dl.getVolumeIndex().setBlockette011(b011);
		}

		// One pair per selected station, with sequence 0 as a placeholder until fixupVolumeIndex
		// assigns real numbers.
		List<Pair> pairs = new ArrayList<Pair>();

		for (String sta : station) {
			Pair p = new Pair();
			p.setStation(sta);
			pairs.add(p);
			p.setSequence(0);
		}

		b011.setPairs(pairs);
		b011.fixupBlocketteLength();

		Blockette012 b012 = dl.getVolumeIndex().getBlockette012();

		if (b012 == null) {
			b012 = new Blockette012();
			dl.getVolumeIndex().setBlockette012(b012);
		}

		Span span = new Span();
		span.setBeginingOfSpan(new TimeStamp(startTime.getTime()));
		span.setEndOfSpan(new TimeStamp(endTime.getTime()));
		span.setSequence(0);

		List<Span> spans = new ArrayList<Span>();
		spans.add(span);
		b012.setSpans(spans);
		b012.fixupBlocketteLength();

		// With seqV=1 and 300 bytes in total, 300/4088 is 0 with a remainder, so seqA = 2.
		int total = b010.getBlocketteLength() + b011.getBlocketteLength()
				+ b012.getBlocketteLength();
		int lsize = (int) Math.pow(2, b010.getLogicalRecordLength());

		seqA = seqV + total / (lsize - 8);

		if (total % (lsize - 8) > 0)
			seqA++;
	}

	/**
	 * @param dl
	 */
	private void fixupVolumeIndex(Dataless dl) {
		// Relies on the pairs list built by buildVolumeIndex having one entry per selected
		// station, in the same order.
		List<Pair> pairs = dl.getVolumeIndex().getBlockette011().getPairs();

		// Each station's header starts where the one before it ended, beginning at seqS set by
		// buildAbbr.
		for (int i = 0; i < station.length; i++) {
			Pair p = pairs.get(i);
			p.setStation(station[i]);

			p.setSequence(seqS);

			seqS += getStationBlockSize(dl, net[i], station[i]);
		}

		// The time span header comes right after the last station, so its start is stored in the
		// b012 span.
		seqT = seqS;
		dl.getVolumeIndex().getBlockette012().getSpans().get(0).setSequence(
				seqT);
	}

	/**
	 * 
	 * @param dl
	 */
	private void buildAbbr(Dataless dl) {
		// Sizes the abbreviation blockettes 030 to 034 and places the station section after them,
		// starting from seqA.
		int total = 0;

		List<Blockette030> b030s = dl.getSeedConfig().getAbbreviation()
				.getBlockette030();

		for (Blockette030 b : b030s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}

		List<Blockette031> b031s = dl.getSeedConfig().getAbbreviation()
				.getBlockette031();

		for (Blockette031 b : b031s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}

		List<Blockette032> b032s = dl.getSeedConfig().getAbbreviation()
				.getBlockette032();

		for (Blockette032 b : b032s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}

		List<Blockette033> b033s = dl.getSeedConfig().getAbbreviation()
				.getBlockette033();

		for (Blockette033 b : b033s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}

		List<Blockette034> b034s = dl.getSeedConfig().getAbbreviation()
				.getBlockette034();

		for (Blockette034 b : b034s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}

		int lsize = (int) Math.pow(2, dl.getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());

		seqS = seqA + total / (lsize - 8);

		if (total % (lsize - 8) > 0)
			seqS++;
	}

	/**
	 * @return Returns the stationService.
	 */
	public SeedVolumeService getStationService() {
		return stationService;
	}

	/**
	 * @param stationService
	 *            The stationService to set.
	 */
	public void setStationService(SeedVolumeService stationService) {
		this.stationService = stationService;
	}

	/**
	 * @return Returns the waveformService.
	 */
	public SeedVolumeService getWaveformService() {
		return waveformService;
	}

	/**
	 * @param waveformService
	 *            The waveformService to set.
	 */
	public void setWaveformService(SeedVolumeService waveformService) {
		this.waveformService = waveformService;
	}

	/**
	 * @param net
	 *            The net to set.
	 * @param sta
	 *            The station to set.
	 */
	public void setNetStation(String[] net, String[] sta) {
		// Explicit selection turns off pattern matching.
		this.net = net;
		this.station = sta;
		this.netRegexp = null;
		this.stationRegexp = null;
	}

	/**
	 * @param netRegexp
	 *            The network code pattern to set.
	 * @param staRegexp
	 *            The station code pattern to set.
	 */
	public void setNetStationRegexp(String netRegexp, String staRegexp) {
		// Pattern selection clears the arrays; export fills them from the matching stations.
		this.netRegexp = netRegexp;
		this.stationRegexp = staRegexp;
		this.net = null;
		this.station = null;
	}

	/**
	 * @return Returns the endTime.
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime
	 *            The endTime to set.
	 */
	public void setEndTime(Date endTime) {
		// Setting either time switches to time-range mode by clearing the event id.
		this.endTime = endTime;
		this.eventId = null;
	}

	/**
	 * @return Returns the file.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * @param file
	 *            The file to set.
	 */
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * @return Returns the startTime.
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime
	 *            The startTime to set.
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
		this.eventId = null;
	}

	/**
	 * @return Returns the eventId.
	 */
	public String getEventId() {
		return eventId;
	}

	/**
	 * @param eventId
	 *            The eventId to set.
	 */
	public void setEventId(String eventId) {
		// Event mode clears the times; export reloads them from the event's Dataless.
		this.eventId = eventId;
		this.endTime = null;
		this.startTime = null;
	}

	/**
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Only the event export runs from main.
		testEvent(args);
	}

	public static void testEvent(String[] args) throws Exception {
		// Builds the service from a Spring XML bean file in the working directory and uses it for
		// both station and waveform lookups.
		Resource res = new FileSystemResource("JOPENS-service-test.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);
		SeedVolumeService service = (SeedVolumeService) factory
				.getBean("seedVolumeService");
		SeedExporterUtil2 util = new SeedExporterUtil2();
		util.setStationService(service);
		util.setWaveformService(service);
		util.setFile(new File("/tmp/test.seed"));
		util.setEventId("434");
		util.setNetStationRegexp(".*", "SHZ");
		util.export();
	}

	public static void testTimeSpan(String[] args) throws Exception {
		long ms = new Date().getTime();
		// Rounds the current time down to a UTC day boundary and subtracts the zone's raw offset.
		// With +8 hours, this gives 16:00 UTC of the previous day, which is local midnight. It is
		// only printed.
		long ms1 = (ms / 1000) / 3600 / 24 * 24 * 3600 * 1000 - TimeZone.getDefault().getRawOffset();
		System.out.println(new Date(ms));
		System.out.println(new Date(ms1));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Resource res = new FileSystemResource("JOPENS-service-test.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);
		SeedVolumeService service = (SeedVolumeService) factory
				.getBean("seedVolumeService");
		SeedExporterUtil2 util = new SeedExporterUtil2();
		util.setStationService(service);
		util.setWaveformService(service);
		util.setFile(new File("/tmp/test.seed"));
		util.setEventId(null);
		// Exports a fixed one-day range for one network and station pattern.
		util.setStartTime(sdf.parse("2007-04-19 00:00:00"));
		util.setEndTime(sdf.parse("2007-04-20 00:00:00"));
		util.setNetStationRegexp("GD", "XNH");
		util.export();
	}
}

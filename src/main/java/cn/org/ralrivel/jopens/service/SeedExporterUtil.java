/*
 * Writes a SEED volume to a file. It loads dataless metadata through the plugin, either for an
 * event id or for a start/end window. It then narrows the network/station pairs, first by optional
 * regular expressions and then to stations that have at least one channel with waveform data. Next
 * it rebuilds the volume index, abbreviation, station and time-span control headers so that their
 * logical record sequence numbers match the file layout. Finally it streams the dataless part and
 * then the data records. The counters seqV, seqA, seqS and seqT feed each other, so the build and
 * fixup steps in export must keep their order.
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

/**
 * SEED volume export utility.
 */
public class SeedExporterUtil {
	static Logger logger = Logger.getLogger(SeedExporterUtil.class);

	private File file;

	private Date startTime;

	private Date endTime;

	private String eventId;

	private String[] net;

	private String[] station;

	private String netRegexp;

	private String stationRegexp;

	/**
	 * Logical record number where the volume index headers begin; buildVolumeIndex derives seqA
	 * from it.
	 */
	private int seqV = 1;

	/**
	 * First logical record of the abbreviation headers, set by buildVolumeIndex and read by
	 * buildAbbr.
	 */
	private int seqA = 1;

	/**
	 * First station header record, set by buildAbbr; fixupVolumeIndex advances it by each
	 * station's record count.
	 */
	private int seqS = 1;

	/**
	 * Running logical record counter: it marks the start of the time-span headers after
	 * fixupVolumeIndex, moves past them in fixupTimeSpan, and moves past each channel's data in
	 * fixupB074.
	 */
	private int seqT = 1;

	/**
	 * Number of logical records the time-span header occupies, computed in fixupTimeSpan.
	 */
	private int sizeT = 1;

	/**
	 * Bytes per data record; export replaces it with the plugin's value, and lsize divided by it
	 * gives the data records per logical record, e.g. 4096 / 512 = 8.
	 */
	private int waveformRecordLength = 512;

	private Dataless dl;

	private SeedExportPlugin seedExportPlugin;

	/**
	 * Export SEED volume
	 */
	public void export() throws IOException {
		long now = System.currentTimeMillis();
		OutputStream os = new BufferedOutputStream(new FileOutputStream(file),
				4096);
		

		// In event mode the window comes from the loaded volume's b010, replacing the times that
		// setEventId cleared.
		dl = seedExportPlugin.getDataless(eventId, startTime, endTime);
		if (eventId != null) {
			this.startTime = dl.getVolumeIndex().getBlockette010()
					.getStartTime();
			this.endTime = dl.getVolumeIndex().getBlockette010().getEndTime();
		}
		logger.info("Load station info elapse time: "
				+ (System.currentTimeMillis() - now));

		// fillup station filter
		if (netRegexp != null || stationRegexp != null) {
			// build network, station array pair
			Vector<String> netVec = new Vector<String>();
			Vector<String> stationVec = new Vector<String>();
			RE reNet = null, reStation = null;

			if (netRegexp != null)
				reNet = new RE(netRegexp);

			if (stationRegexp != null)
				reStation = new RE(stationRegexp);

			// apply regexp filter
			for (Station s : dl.getSeedConfig().getStation()) {
				// only network regexp
				boolean found = false;
				// At most one of these three conditions holds; the enclosing check ensures at
				// least one regexp is set, so found is always decided by one of them.
				if (reNet != null && stationRegexp == null)
					found = reNet.match(s.getBlockette050().getNetworkCode());

				// only station regexp
				if (reNet == null && stationRegexp != null)
					found = reStation.match(s.getBlockette050().getStation());

				// network and station regexp
				if (reNet != null && stationRegexp != null)
					found = reNet.match(s.getBlockette050().getNetworkCode())
							&& reStation.match(s.getBlockette050().getStation());

				if (found) {
					netVec.add(s.getBlockette050().getNetworkCode());
					stationVec.add(s.getBlockette050().getStation());
				}
			}

			// create network and station array
			net = new String[netVec.size()];
			station = new String[net.length];
			netVec.toArray(net);
			stationVec.toArray(station);
		}
		// end fillup station filter

		// process filter and get waveforms.
		seedExportPlugin.setFilter(net, station);
		// After process, getWaveform answers per channel whether data exist, and the record length
		// below is known.
		seedExportPlugin.process(eventId, startTime, endTime);
		// This value feeds the b052 exponent, the record arithmetic in fixupB074 and the padding
		// below, so it must be read before any of them.
		waveformRecordLength = seedExportPlugin.getWaveformRecordLength();

		// fix Blockette052 record length
		setBlockette052RecordLength();

		// remove unused Blockette050
		List<Station> origStaList = dl.getSeedConfig().getStation();
		List<Station> newStaList = new LinkedList<Station>();
		newStaList.addAll(origStaList);
		dl.getSeedConfig().setStation(newStaList);

		// keep only stations that have waveforms
		{
			// Drops pairs whose station has no channel with waveform data, rebuilding net and
			// station as parallel arrays with matching indexes.
			Vector<String> netVec = new Vector<String>();
			Vector<String> stationVec = new Vector<String>();
			for (int i = 0; i < net.length; i++) {
				if (hasWaveform(net[i], station[i])) {
					netVec.add(net[i]);
					stationVec.add(station[i]);
				}
			}

			// create network and station array
			net = new String[netVec.size()];
			station = new String[net.length];
			netVec.toArray(net);
			stationVec.toArray(station);
		}

		// Removes station entries not among the kept pairs, so only those are written and sized.
		for (Iterator<Station> it = dl.getSeedConfig().getStation().iterator(); it.hasNext();) {
			Station s = it.next();
			boolean found = false;
			for (int i = 0; i < this.station.length; i++) {
				if (s.getBlockette050().getNetworkCode().equals(net[i])
						&& s.getBlockette050().getStation().equals(station[i])) {
					found = true;
					break;
				}
			}
			if (!found) 
				it.remove();
		}
		logger.info("station size: " + this.station.length);

		// fixup the dataless information
		buildVolumeIndex(dl);
		// Order matters: buildVolumeIndex sets seqA, buildAbbr derives seqS, fixupVolumeIndex sets
		// seqT at the time-span start, fixupTimeSpan moves it past that header, and fixupB074
		// assigns data ranges from there.
		buildAbbr(dl);
		// update the fields that related to the file location information.
		fixupVolumeIndex(dl);
		fixupTimeSpan(dl, 'P');
		fixupB074(dl);

		// write volume index
		// SEED begin seq
		int seq = dl.writeSeedVolumeDataless(os);

		// write the data records
		DecimalFormat fmt = new DecimalFormat("000000");

		// Logical record length in bytes: 2^12 = 4096, from the exponent that buildVolumeIndex
		// sets.
		int lsize = (int) Math.pow(2, dl.getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());
		List<Waveform> wfList = null;
		// Walks the b074 list that fixupTimeSpan built, so channels are written in the same order
		// in which fixupB074 assigned their sequence ranges.
		for (Blockette074 b074 : dl.getTimeSpan().get(0).getBlockette074()) {

			ChannelLocator cl = new ChannelLocator(b074.getNetworkCode(), b074
					.getStation(), b074.getLocation(), b074.getChannel());

			int chunkSize = seedExportPlugin.getWaveformChunkSize(cl);
			wfList = seedExportPlugin.getWaveform(cl);
			if (wfList == null)
				continue;

			// c counts the channel's data records from 1; for example, with 8 per logical record,
			// records 1 to 8 carry seq N and seq becomes N+1 after the 8th.
			int c = 1;
			for (Waveform w : wfList) {
				byte[] buf = w.getWaveform();
				int recLen = w.getRecLenth();
				for (int k = 0; k < w.getChunkSize(); k++) {
					// The first 6 bytes of each data record are overwritten with the zero-padded
					// sequence number, e.g. 42 becomes "000042".
					System.arraycopy(fmt.format(seq).getBytes(), 0, w
							.getWaveform(), k * recLen, 6);
					os.write(buf, k * recLen, recLen);
					// a record seq, update seed number
					if (c++ % (lsize / waveformRecordLength) == 0)
						seq++;
				}
			}
			// pad the last logical record of the channel with blank
			// data records
			int nblock = chunkSize % (lsize / waveformRecordLength);
			// The padding record is filled with ASCII spaces; only its first 6 bytes are later
			// stamped with the sequence number.
			byte[] zero = new byte[waveformRecordLength];
			for (int i = 0; i < zero.length; i++)
				zero[i] = (byte) ' ';

			// Example: chunkSize 13 with 8 per logical record gives nblock 5 and leftBlock 3, so
			// three blank records complete the last logical record before seq advances. When
			// chunkSize is an exact multiple, the counter above has already advanced seq.
			if (nblock != 0) {
				int leftBlock = (lsize / waveformRecordLength - nblock);
				for (int i = 0; i < leftBlock; i++) {
					System.arraycopy(fmt.format(seq).getBytes(), 0, zero, 0, 6);
					os.write(zero);
				}
				seq++;
			}
		}

		wfList = null;
		os.close();
		// Puts back the full station list that was swapped out before filtering.
		dl.getSeedConfig().setStation(origStaList);
		logger.info("Export " + file + " elapse time: "
				+ (System.currentTimeMillis() - now));
	}

	/**
	 * clear cache.
	 */
	public void clear() {
		// Delegates to the plugin.
		seedExportPlugin.clear();
	}

	/**
	 * check is waveform available.
	 */
	private boolean hasWaveform(String net, String sta) {
		// Returns false when the dataless has no such station, and true as soon as one of its
		// channels has waveform data; this is only meaningful after the plugin's process call.
		Station stn = dl.findStation(net, sta);
		if (stn == null)
			return false;
		boolean found = false;
		for (Channel chn : stn.getChannel()) {
			ChannelLocator cl = new ChannelLocator(stn.getBlockette050()
					.getNetworkCode(), stn.getBlockette050().getStation(), chn
					.getBlockette052().getLocation(), chn.getBlockette052()
					.getChannel());
			if (seedExportPlugin.getWaveform(cl) != null) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * update b074 related the file size information.
	 */
	private void fixupB074(Dataless dl) throws IOException {
		// For each channel with data, sets the first and last logical record and subrecord from
		// seqT. Example: seqT 20, 13 records, 8 per logical record gives first 20/1 and last 20 +
		// 12/8 = 21 with subrecord 12%8+1 = 5. seqT then becomes 20+1+1 = 22.
		int lsize = (int) Math.pow(2, dl.getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());
		List<Blockette074> b074s = dl.getTimeSpan().get(0).getBlockette074();
		for (Blockette074 b074 : b074s) {
			ChannelLocator cl = new ChannelLocator(b074.getNetworkCode(), b074
					.getStation(), b074.getLocation(), b074.getChannel());
			// no waveform
			if (seedExportPlugin.getWaveform(cl) == null)
				continue;

			int nblock = seedExportPlugin.getWaveformChunkSize(cl);

			b074.setFirstSequence(seqT);
			b074.setFirstSubSequence(1);
			b074.setLastSequence(seqT
					+ ((nblock - 1) / (lsize / waveformRecordLength)));
			b074.setLastSubSeuence((((nblock - 1) % (lsize / waveformRecordLength)) + 1));

			seqT += nblock / (lsize / waveformRecordLength);
			if (nblock % (lsize / waveformRecordLength) > 0)
				seqT++;
		}
	}

	/**
	 * set b052 data record field.
	 */
	private void setBlockette052RecordLength() {
		// n is the base-2 exponent of the record length: starting at 256 and n 8, each doubling
		// that still fits increments n. So 512 gives 9 and 4096 gives 12, and a non-power such as
		// 1000 rounds down to 9.
		int len = 256, n = 8;
		while ((len *= 2) <= waveformRecordLength)
			n++;

		// set the record length exponent on every b052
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
	 * update time span
	 * 
	 * @param flag
	 *            - b070 span flag.
	 */
	private void fixupTimeSpan(Dataless dl, char flag) throws IOException {
		// Keeps a single time span and creates it with an empty b070 when none exists. It rebuilds
		// the b074 list for every kept channel with data and sums blockette lengths to size the
		// header. Each logical record carries lsize-8 bytes of blockettes: for example, a total of
		// 5000 with lsize 4096 needs 4088 + 912, so 2 records.
		int total = 0;

		// create const time span block.
		if (dl.getTimeSpan().size() == 0) {
			dl.getTimeSpan().add(new TimeSpan());
			dl.getTimeSpan().get(0).setBlockette070(new Blockette070());
		}
		TimeSpan ts = dl.getTimeSpan().get(0);

		// set the data span time.
		Blockette070 b070 = ts.getBlockette070();
		b070.setStartTime(new TimeStamp(startTime.getTime()));
		b070.setEndTime(new TimeStamp(endTime.getTime()));
		b070.setTimeSpanFlag(flag);
		b070.fixupBlocketteLength();
		total += b070.getBlocketteLength();

		// b074 record
		List<Blockette074> b074s = new ArrayList<Blockette074>();
		// A fresh list replaces any b074 entries the dataless already had, so only channels from
		// the filtered pairs remain.
		dl.getTimeSpan().get(0).setBlockette074(b074s);

		for (int i = 0; i < station.length; i++) {
			Station sta = dl.findStation(net[i], station[i]);
			if (sta == null)
				continue;

			for (Channel c : sta.getChannel()) {
				// no waveform, no channel.
				ChannelLocator cl = new ChannelLocator(sta.getBlockette050()
						.getNetworkCode(), sta.getBlockette050().getStation(),
						c.getBlockette052().getLocation(), c
								.getBlockette052().getChannel());
				if (seedExportPlugin.getWaveform(cl) == null)
					continue;

				Blockette074 b074 = new Blockette074();
				b074s.add(b074);

				b074.setStation(sta.getBlockette050().getStation());
				b074.setNetworkCode(sta.getBlockette050().getNetworkCode());
				b074.setLocation(c.getBlockette052().getLocation());
				b074.setChannel(c.getBlockette052().getChannel());

				b074.setStartTime(new TimeStamp(startTime.getTime()));
				// fake first sequence number and last sequence number.
				b074.setFirstSequence(0);
				b074.setFirstSubSequence(1);
				b074.setLastSequence(0);
				b074.setLastSequence(1);

				b074.setEndTime(new TimeStamp(endTime.getTime()));
				// Lengths are fixed before being summed so the header size reflects the final
				// contents.
				b074.fixupBlocketteLength();
				total += b074.getBlocketteLength();
			}

		}// for each station

		int lsize = (int) Math.pow(2, dl.getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());
		int nblock = total / (lsize - 8);
		if (total % (lsize - 8) > 0)
			nblock++;
		sizeT = nblock;
		seqT += sizeT;
	}

	/**
	 * get station information block size (include b050,b051,b052,b053,etc).
	 */
	private int getStationBlockSize(Dataless dl, String net, String stn) {
		// Sums the station's b050, b051, b052 and response blockette lengths and converts the sum
		// to logical records using lsize-8 bytes per record. An unknown station counts as 0.
		int total = 0;
		Station sta = dl.findStation(net, stn);
		if (sta == null)
			return 0;

		sta.getBlockette050().fixupBlocketteLength();
		total += sta.getBlockette050().getBlocketteLength();

		for (Blockette051 b051 : sta.getBlockette051()) {
			total += b051.getBlocketteLength();
		}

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

		// seed record len
		int lsize = (int) Math.pow(2, dl.getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());
		int nblock = total / (lsize - 8);
		if (total % (lsize - 8) > 0)
			nblock++;
		return nblock;
	}

	/**
	 * create SEED volume index dataless
	 */
	private void buildVolumeIndex(Dataless dl) {
		// build b010
		Blockette010 b010 = dl.getVolumeIndex().getBlockette010();
		// b010 gets the export window, the current time and exponent 12; every later lsize
		// computation reads this exponent back.
		b010.setStartTime(new TimeStamp(startTime.getTime()));
		b010.setEndTime(new TimeStamp(endTime.getTime()));
		b010.setVolumeTime(new TimeStamp(new Date().getTime()));
		b010.setOrganization("DSN");
		b010.setLabel("DSN");
		b010.setLogicalRecordLength(12);
		b010.fixupBlocketteLength();

		// build b011 for station index.
		Blockette011 b011 = dl.getVolumeIndex().getBlockette011();
		if (b011 == null) {
			b011 = new Blockette011();
			dl.getVolumeIndex().setBlockette011(b011);
		}
		// One pair per kept station with sequence 0; fixupVolumeIndex later fills in the real
		// sequences by the same index, so the list length must equal station.length.
		List<Pair> pairs = new ArrayList<Pair>();
		for (String sta : station) {
			Pair p = new Pair();
			p.setStation(sta); // just fake station.
			pairs.add(p);
			p.setSequence(0);
		}
		b011.setPairs(pairs);
		b011.fixupBlocketteLength();

		// build b012 for time span index.
		Blockette012 b012 = dl.getVolumeIndex().getBlockette012();
		if (b012 == null) {
			b012 = new Blockette012();
			dl.getVolumeIndex().setBlockette012(b012);
		}

		// build span.
		Span span = new Span(); // just fake seq span.
		// A single span covering the whole window; fixupVolumeIndex later sets its sequence to the
		// time-span header start.
		span.setBeginingOfSpan(new TimeStamp(startTime.getTime()));
		span.setEndOfSpan(new TimeStamp(endTime.getTime()));
		span.setSequence(0);
		List<Span> spans = new ArrayList<Span>();
		spans.add(span);
		b012.setSpans(spans);
		b012.fixupBlocketteLength();

		// compute abbreviation information sequence number
		int total = b010.getBlocketteLength() + b011.getBlocketteLength()
				+ b012.getBlocketteLength();

		// seed record len
		int lsize = (int) Math.pow(2, b010.getLogicalRecordLength());
		// Example: seqV 1 and index blockettes of 300 bytes give 0 full records plus a remainder,
		// so seqA is 2.
		seqA = seqV + total / (lsize - 8);
		if (total % (lsize - 8) > 0)
			seqA++;
	}

	/**
	 * update station index sequence numbers
	 */
	private void fixupVolumeIndex(Dataless dl) {
		// build seq number in b011
		List<Pair> pairs = dl.getVolumeIndex().getBlockette011().getPairs();
		// Stations are numbered in array order. Example: seqS 3 with stations of 2 and 1 records
		// gives pairs at 3 and 5, and seqS ends at 6, which becomes the time-span start.
		for (int i = 0; i < station.length; i++) {
			Pair p = pairs.get(i);
			p.setStation(station[i]);
			p.setSequence(seqS);
			seqS += getStationBlockSize(dl, net[i], station[i]);
		}
		seqT = seqS;

		// update b012 seq no after compute station information.
		dl.getVolumeIndex().getBlockette012().getSpans().get(0).setSequence(
				seqT);
	}

	/**
	 * update abbreviation information.
	 */
	private void buildAbbr(Dataless dl) {
		// Sums the lengths of abbreviation blockettes 030 to 034 after refreshing them; the
		// station headers start right after the records they fill.
		int total = 0;
		// add b030
		List<Blockette030> b030s = dl.getSeedConfig().getAbbreviation()
				.getBlockette030();
		for (Blockette030 b : b030s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}

		// add b031
		List<Blockette031> b031s = dl.getSeedConfig().getAbbreviation()
				.getBlockette031();
		for (Blockette031 b : b031s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}

		// b032
		List<Blockette032> b032s = dl.getSeedConfig().getAbbreviation()
				.getBlockette032();
		for (Blockette032 b : b032s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}

		// b033
		List<Blockette033> b033s = dl.getSeedConfig().getAbbreviation()
				.getBlockette033();
		for (Blockette033 b : b033s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}

		// b034
		List<Blockette034> b034s = dl.getSeedConfig().getAbbreviation()
				.getBlockette034();
		for (Blockette034 b : b034s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}

		// compute station information index sequence number
		// seed record len
		int lsize = (int) Math.pow(2, dl.getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());
		seqS = seqA + total / (lsize - 8);
		if (total % (lsize - 8) > 0)
			seqS++;
	}

	/**
	 * Explicit parallel network/station arrays; clearing the regexps makes export use these pairs
	 * as given.
	 */
	public void setNetStation(String[] net, String[] sta) {
		this.net = net;
		this.station = sta;
		netRegexp = null;
		stationRegexp = null;
	}

	/**
	 * Regexp mode; export rebuilds net and station from the dataless stations that match. A null
	 * pattern means that field is not filtered.
	 */
	public void setNetStationRegexp(String netRegexp, String staRegexp) {
		this.netRegexp = netRegexp;
		this.stationRegexp = staRegexp;
		net = null;
		station = null;
	}

	public Date getEndTime() {
		return endTime;
	}

	/**
	 * Setting either bound switches to time-window mode by clearing the event id.
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
		this.eventId = null;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
		this.eventId = null;
	}

	public String getEventId() {
		return eventId;
	}

	/**
	 * Event mode; export reads both bounds from the loaded volume's b010.
	 */
	public void setEventId(String eventId) {
		this.eventId = eventId;
		endTime = null;
		startTime = null;
	}

	public void setSeedExportPlugin(SeedExportPlugin seedExportPlugin) {
		this.seedExportPlugin = seedExportPlugin;
	}

	public static void main(String[] args) throws Exception {
		// Runs the event export example.
		testEvent(args);
	}

	public static void testEvent(String[] args) throws Exception {
		// Builds the service from a Spring XML bean file, wires an EventExportPlugin to it, and
		// exports an event selected by regexps.
		Resource res = new FileSystemResource(
				"JOPENS-service-test.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);

		SeedVolumeService service = (SeedVolumeService) factory
				.getBean("seedVolumeService");

		SeedExporterUtil util = new SeedExporterUtil();

		// setting output seed filename.
		util.setFile(new File("/tmp/test.seed"));

		// setting eventid.
		util.setEventId("434");

		// setting station info
		// By Regexp
		util.setNetStationRegexp(".*", "SHZ");

		EventExportPlugin seedExportPlugin = new EventExportPlugin();
		seedExportPlugin.setStationService(service);
		seedExportPlugin.setWaveformService(service);
		util.setSeedExportPlugin(seedExportPlugin);

		// real export
		util.export();
	}

	public static void testTimeSpan(String[] args) throws Exception {
		// Prints the current time and the start of the day, then exports a fixed time window for
		// one network and station using the same wiring as testEvent.
		long ms = new Date().getTime();
		// start of the current day, shifted by the local time zone offset.
		long ms1 = ms / 1000 / 3600 / 24 * 24 * 3600 * 1000
				- TimeZone.getDefault().getRawOffset();
		System.out.println(new Date(ms));
		System.out.println(new Date(ms1));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Resource res = new FileSystemResource(
				"JOPENS-service-test.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);

		SeedVolumeService service = (SeedVolumeService) factory
				.getBean("seedVolumeService");

		SeedExporterUtil util = new SeedExporterUtil();

		// setting output seed filename.
		util.setFile(new File("/tmp/test.seed"));

		// setting eventid.
		util.setEventId(null);

		// setting time span.
		util.setStartTime(sdf.parse("2007-04-19 00:00:00"));
		util.setEndTime(sdf.parse("2007-04-20 00:00:00"));
		EventExportPlugin seedExportPlugin = new EventExportPlugin();
		seedExportPlugin.setStationService(service);
		seedExportPlugin.setWaveformService(service);
		util.setSeedExportPlugin(seedExportPlugin);
		// setting station info by regexp
		util.setNetStationRegexp("GD", "XNH");
		util.export();
	}
}

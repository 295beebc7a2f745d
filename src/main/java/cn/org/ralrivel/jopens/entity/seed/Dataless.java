/*
 * Holds one SEED dataless header, made of the volume index, the station and abbreviation
 * configuration and the time spans, as a JPA entity. It converts that header to and from XML
 * through a Castor mapping and to and from binary logical records through LogicalBlockBreaker and
 * RawVolume. Before a binary write, the record sequence numbers must be laid out in order:
 * fixupDataless first, then fixupTimeSpan, then fixupB074. These calls pass the transient counters
 * seqA, seqS and seqT from one step to the next, and each blockette's byte length decides how many
 * records a section fills.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.service.SeedExportPlugin;

import edu.valrotra.timeutils.TimeStamp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.util.LocalConfiguration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

@Entity
public class Dataless implements Serializable {
	private static final long serialVersionUID = 1L;

	static Logger logger = Logger.getLogger(Dataless.class);

	public List<TimeSpan> getTimeSpan() {
		return timeSpan;
	}

	public VolumeIndex getVolumeIndex() {
		return volumeIndex;
	}

	public void setTimeSpan(List<TimeSpan> timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setVolumeIndex(VolumeIndex volumeIndex) {
		this.volumeIndex = volumeIndex;
	}

	/**
	 * Loads mapping.xml from this class's package on every call. On any Castor validation, marshal
	 * or mapping error it logs the problem and returns null. The reader is closed only when
	 * unmarshalling succeeds.
	 */
	public static Dataless readXMLSeedVolumeDataless(Reader reader)
			throws IOException {
		Dataless dataless = null;
		try {
			Mapping mapping = new Mapping();
			mapping.loadMapping(Dataless.class.getResource("mapping.xml"));
			Unmarshaller unmarshaller = new Unmarshaller(Dataless.class);
			unmarshaller.setMapping(mapping);
			// keep the line breaks that separate the keys of a blockette 30
			unmarshaller.setWhitespacePreserve(true);
			dataless = (Dataless) unmarshaller.unmarshal(reader);
			reader.close();
		} catch (ValidationException vEx) {
			logger.warn(vEx.getMessage(), vEx);
		} catch (MarshalException marEx) {
			logger.warn(marEx.getMessage(), marEx);
		} catch (MappingException mEx) {
			logger.warn(mEx.getMessage(), mEx);
		}

		return dataless;
	}

	/**
	 * Returns true only when marshalling completes and false after a logged Castor error; I/O
	 * failures propagate as IOException. Since indent is fixed at false, the global Castor indent
	 * property is never touched here.
	 */
	public boolean writeXMLSeedVolumeDataless(Writer writer) throws IOException {
		boolean ret = false;
		boolean indent = false;
		try {
			if (indent) {
				LocalConfiguration.getInstance().getProperties()
						.setProperty("org.exolab.castor.indent", "true");
			}
			Mapping mapping = new Mapping();
			mapping.loadMapping(Dataless.class.getResource("mapping.xml"));
			Marshaller marshaller = new Marshaller(writer);
			marshaller.setMapping(mapping);
			marshaller.setSuppressNamespaces(true);
			marshaller.setSuppressXSIType(true);
			marshaller.marshal(this);
			ret = true;
		} catch (ValidationException vEx) {
			logger.warn(vEx.getMessage(), vEx);
			ret = false;
		} catch (MarshalException marEx) {
			logger.warn(marEx.getMessage(), marEx);
			ret = false;
		} catch (MappingException mEx) {
			mEx.printStackTrace();
			logger.warn(mEx.getMessage(), mEx);
			ret = false;
		}

		return ret;
	}

	public int writeSeedVolumeDataless(OutputStream out) throws IOException {
		// The logical record length is stored as a power-of-two exponent, so a value of 12 gives
		// records of 2^12 = 4096 bytes.
		int logicalBlockSize = volumeIndex.getBlockette010()
				.getLogicalRecordLength();
		LogicalBlockBreaker breaker = new LogicalBlockBreaker(
				(int) Math.pow(2.0, logicalBlockSize));

		// V
		breaker.addBlockette(volumeIndex.getBlockette010());
		breaker.addBlockette(volumeIndex.getBlockette011());
		breaker.addBlockette(volumeIndex.getBlockette012());
		// Each call to toLogicalBlock emits the blockettes added since the last flush under the
		// given record type. getBytes() encodes with the platform default charset.
		out.write(breaker.toLogicalBlock('V').substring(0).getBytes());
		out.flush();

		// A
		Abbreviation abbreviation = getSeedConfig().getAbbreviation();
		// Abbreviation blockettes are written grouped by type, 030 through 034, in the order of
		// each list.
		for (Blockette030 block : abbreviation.getBlockette030()) {
			breaker.addBlockette(block);
		}
		for (Blockette031 block : abbreviation.getBlockette031()) {
			breaker.addBlockette(block);
		}
		for (Blockette032 block : abbreviation.getBlockette032()) {
			breaker.addBlockette(block);
		}
		for (Blockette033 block : abbreviation.getBlockette033()) {
			breaker.addBlockette(block);
		}
		for (Blockette034 block : abbreviation.getBlockette034()) {
			breaker.addBlockette(block);
		}
		out.write(breaker.toLogicalBlock('A').substring(0).getBytes());
		out.flush();

		List<Station> station = getSeedConfig().getStation();
		int n = 0;
		for (Station stn : station) {
			n++;
			breaker.addBlockette(stn.getBlockette050());
			for (Blockette051 b051 : stn.getBlockette051()) {
				breaker.addBlockette(b051);
			}

			// Each channel needs at least one Response, because stage 0 is read with get(0) below.
			for (Channel chn : stn.getChannel()) {
				breaker.addBlockette(chn.getBlockette052());

				int size = chn.getResponse().size();
				Response rsp = null;
				// Starts at index 1 so that stage 0 can follow all numbered stages. Within a stage
				// the order is 053, 054, 061, 055, 056, 057, 058.
				for (int i = 1; i < size; i++) {
					rsp = chn.getResponse().get(i);
					breaker.addBlockette(rsp.getBlockette053());
					breaker.addBlockette(rsp.getBlockette054());
					breaker.addBlockette(rsp.getBlockette061());
					breaker.addBlockette(rsp.getBlockette055());
					breaker.addBlockette(rsp.getBlockette056());
					breaker.addBlockette(rsp.getBlockette057());
					breaker.addBlockette(rsp.getBlockette058());
				}

				// stage 0 is written after all other stages
				rsp = chn.getResponse().get(0);
				breaker.addBlockette(rsp.getBlockette053());
				breaker.addBlockette(rsp.getBlockette054());
				breaker.addBlockette(rsp.getBlockette061());
				breaker.addBlockette(rsp.getBlockette055());
				breaker.addBlockette(rsp.getBlockette056());
				breaker.addBlockette(rsp.getBlockette057());
				breaker.addBlockette(rsp.getBlockette058());
				// Blockette 059 is written for every stage, including stage 0, after all the other
				// response blockettes of the channel.
				for (Response rsp1 : chn.getResponse()) {
					breaker.addBlockette(rsp1.getBlockette059());
				}

			}
			// Each station gets its own 'S' logical block, with all its channels and responses
			// inside it.
			out.write(breaker.toLogicalBlock('S').substring(0).getBytes());
			out.flush();
		}
		logger.info(new StringBuilder("Total ").append(n)
				.append(" station info write into seed header.").toString());

		/** Time Block(s) */
		for (TimeSpan ts : timeSpan) {
			breaker.addBlockette(ts.getBlockette070());
			breaker.addBlockette(ts.getBlockette071());
			for (Blockette072 b072 : ts.getBlockette072()) {
				breaker.addBlockette(b072);
			}
			for (Blockette074 b074 : ts.getBlockette074()) {
				breaker.addBlockette(b074);
			}
			out.write(breaker.toLogicalBlock('T').substring(0).getBytes());
			out.flush();
		}

		// Returns the breaker's sequence counter as it stands after the last time block.
		return breaker.getSequence();
	}

	/**
	 * Walks header logical blocks and rebuilds the object graph in the current SeedConfig and
	 * timeSpan lists. The counters stnCount, chnCount and tsCount index the most recently added
	 * station, channel and time span, so the lists are expected to start empty. Response
	 * blockettes are attached to the current channel by the stage number they carry.
	 */
	public boolean readSeedVolumeDataless(PushbackInputStream in)
			throws IOException {
		RawVolume volume = new RawVolume();
		volume.setIn(in);
		Blockette header = null;
		LogicalBlock block = null;
		TimeSpan ts = null;
		int tsCount = -1;
		Station stn = null;
		int stnCount = -1;
		Channel chn = null;
		int chnCount = -1;
		Response rsp = null;
		int stage = 0;
		// Becomes false when the header ends at the first data record announced by blockette 074.
		// That stops the outer loop before data blocks are consumed.
		boolean dataless = true;

		Abbreviation abbreviation = getSeedConfig().getAbbreviation();
		List<Station> station = getSeedConfig().getStation();
		int firstB074 = -1;

		while (dataless && (block = volume.next()) != null) {
			logger.info(new StringBuilder("process: ").append(block).toString());
			switch (block.getType()) {
			case 'A':
			case 'S':
			case 'T':
			case 'V':
				// Iterates the blockettes inside one header logical block. Any type not listed
				// falls to the default branch.
				while ((header = block.next()) != null) {
					switch (header.getType()) {
					case 10: {
						Blockette010 b010 = new Blockette010();
						b010.parse(header);
						volumeIndex.setBlockette010(b010);
						break;
					}

					case 11: {
						Blockette011 b011 = new Blockette011();
						b011.parse(header);
						volumeIndex.setBlockette011(b011);

						break;
					}
					case 12: {
						Blockette012 b012 = new Blockette012();
						b012.parse(header);
						// A later 012 is merged into the first instead of replacing it.
						if (volumeIndex.getBlockette012() == null)
							volumeIndex.setBlockette012(b012);
						else
							volumeIndex.getBlockette012().merge(b012);
						break;
					}
					case 30: {
						Blockette030 b030 = new Blockette030();
						b030.parse(header);
						abbreviation.getBlockette030().add(b030);
						b030.setAbbreviation(abbreviation);
						break;
					}
					case 31: {
						Blockette031 b031 = new Blockette031();
						b031.parse(header);
						abbreviation.getBlockette031().add(b031);
						b031.setAbbreviation(abbreviation);
						break;
					}
					case 32: {
						Blockette032 b032 = new Blockette032();
						b032.parse(header);
						abbreviation.getBlockette032().add(b032);
						b032.setAbbreviation(abbreviation);
						break;
					}
					case 33: {
						Blockette033 b033 = new Blockette033();
						b033.parse(header);
						abbreviation.getBlockette033().add(b033);
						b033.setAbbreviation(abbreviation);
						break;
					}
					case 34: {
						Blockette034 b034 = new Blockette034();
						b034.parse(header);
						abbreviation.getBlockette034().add(b034);
						b034.setAbbreviation(abbreviation);
						break;
					}
					// Starts a new station. Resetting chnCount to -1 makes the next 052 land at
					// index 0 of this station's channel list.
					case 50: {
						Blockette050 b050 = new Blockette050();
						b050.parse(header, abbreviation);
						stn = new Station();
						station.add(stn);
						stn.setBlockette050(b050);
						stnCount++;
						chnCount = -1;
						break;
					}
					case 51: {
						Blockette051 b051 = new Blockette051();
						b051.parse(header, abbreviation);
						stn = station.get(stnCount);
						stn.getBlockette051().add(b051);
						break;
					}
					case 52: {
						Blockette052 b052 = new Blockette052();
						b052.parse(header, abbreviation);
						chn = new Channel();
						chn.setBlockette052(b052);
						stn = station.get(stnCount);
						stn.getChannel().add(chn);
						chn.setStation(stn);
						chnCount++;
						break;
					}
					case 53: {
						Blockette053 b053 = new Blockette053();
						b053.parse(header, abbreviation);
						// The stage number is remembered, because blockette 059 carries none and
						// is attached to the stage of the last 053, 054, 055, 056, 057, 058 or 061
						// read.
						stage = b053.getStageSequence();
						stn = station.get(stnCount);
						chn = stn.getChannel().get(chnCount);
						// getResponse extends the channel's response list as needed, so stages may
						// arrive in any order.
						rsp = getResponse(chn, stage);
						// As with 012, a repeated 053 (and 054 below) for the same stage is merged
						// rather than overwritten. Blockettes 055 to 061 simply replace the
						// previous one.
						if (rsp.getBlockette053() == null)
							rsp.setBlockette053(b053);
						else
							rsp.getBlockette053().merge(b053);
						break;
					}
					case 54: {
						Blockette054 b054 = new Blockette054();
						b054.parse(header, abbreviation);
						stage = b054.getStageSequence();
						stn = station.get(stnCount);
						chn = stn.getChannel().get(chnCount);
						rsp = getResponse(chn, stage);
						if (rsp.getBlockette054() == null)
							rsp.setBlockette054(b054);
						else
							rsp.getBlockette054().merge(b054);
						break;
					}
					case 55: {
						Blockette055 b055 = new Blockette055();
						b055.parse(header, abbreviation);
						stage = b055.getStageSequence();
						stn = station.get(stnCount);
						chn = stn.getChannel().get(chnCount);
						rsp = getResponse(chn, stage);
						rsp.setBlockette055(b055);
						break;
					}
					case 56: {
						Blockette056 b056 = new Blockette056();
						b056.parse(header, abbreviation);
						stage = b056.getStageSequence();
						stn = station.get(stnCount);
						chn = stn.getChannel().get(chnCount);
						rsp = getResponse(chn, stage);
						rsp.setBlockette056(b056);
						break;
					}
					case 57: {
						Blockette057 b057 = new Blockette057();
						b057.parse(header);
						stage = b057.getStageSequence();
						stn = station.get(stnCount);
						chn = stn.getChannel().get(chnCount);
						rsp = getResponse(chn, stage);
						rsp.setBlockette057(b057);
						break;
					}
					case 58: {
						Blockette058 b058 = new Blockette058();
						b058.parse(header);
						stage = b058.getStageSequence();
						stn = station.get(stnCount);
						chn = stn.getChannel().get(chnCount);
						rsp = getResponse(chn, stage);
						rsp.setBlockette058(b058);
						break;
					}
					case 59: {
						Blockette059 b059 = new Blockette059();
						b059.parse(header, abbreviation);
						stn = station.get(stnCount);
						chn = stn.getChannel().get(chnCount);
						rsp = getResponse(chn, stage);
						rsp.setBlockette059(b059);
						break;
					}
					case 61: {
						Blockette061 b061 = new Blockette061();
						b061.parse(header, abbreviation);
						stage = b061.getStageSequence();
						stn = station.get(stnCount);
						chn = stn.getChannel().get(chnCount);
						rsp = getResponse(chn, stage);
						rsp.setBlockette061(b061);
						break;
					}
					case 70: {
						Blockette070 b070 = new Blockette070();
						b070.parse(header);
						ts = new TimeSpan();
						ts.setBlockette070(b070);
						timeSpan.add(ts);
						tsCount++;
						break;
					}
					case 71: {
						Blockette071 b071 = new Blockette071();
						b071.parse(header, abbreviation);
						ts = timeSpan.get(tsCount);
						ts.setBlockette071(b071);
						break;
					}
					case 72: {
						Blockette072 b072 = new Blockette072();
						b072.parse(header, abbreviation);
						ts = timeSpan.get(tsCount);
						ts.getBlockette072().add(b072);
						break;

					}
					// Blockette 073 is parsed to consume it but is not stored.
					case 73: {
						Blockette073 b073 = new Blockette073();
						b073.parse(header, abbreviation);
						break;
					}
					case 74: {
						Blockette074 b074 = new Blockette074();
						b074.parse(header);
						ts = timeSpan.get(tsCount);
						ts.getBlockette074().add(b074);
						// Keeps the first-record sequence of the first 074 seen.
						if (firstB074 == -1) {
							firstB074 = b074.getFirstSequence();
						}
						// stop once the header blocks reach the first data record
						if (dataless) {
							// The header is over when this block ends exactly where the data
							// begins. For example, a block at sequence 5 with size 1 and a first
							// data record at 6 gives 5 + 1 = 6, which stops the read.
							if ((block.getSequence() + block.getSize() == firstB074))
								dataless = false;
						}
						break;
					}
					default: {
						logger.warn(new StringBuilder("Unknown Blockette Type:")
								.append(header.getType()).toString());
						// Unknown blockettes are still parsed with the abbreviation context, so
						// reading can go on past them.
						header.parse(header, abbreviation);
						break;
					}
					}
				}
				break;

			// Data record types are only reported. Reading normally stops before them once
			// dataless turns false.
			case 'D':
			case 'Q':
			case 'R': {
				System.out.println("Data Block");
				break;
			}
			default:
				break;
			}
		}
		// push back remain buffer
		in.unread(volume.getCurrentBuffer());

		// Always returns true. The unread just above hands the bytes RawVolume had buffered but
		// not used back to the stream, so the caller can go on reading data records from it.
		// PushbackInputStream throws IOException if its pushback buffer is too small for them.
		return true;
	}

	/**
	 * Linear search that returns the first station whose 050 network and station codes both match,
	 * or null if none does.
	 */
	public Station findStation(String networkCode, String sta) {
		List<Station> station = getSeedConfig().getStation();
		for (Station elem : station) {
			if ((elem.getBlockette050().getNetworkCode().equals(networkCode))
					&& (elem.getBlockette050().getStation().equals(sta))) {
				return elem;
			}
		}
		return null;
	}

	public Channel findChannel(String net, String sta, String locid, String chan) {
		return findChannel(new ChannelLocator(net, sta, locid, chan));
	}

	/**
	 * Resolves the station first, then returns the first channel whose 052 location and channel
	 * codes match. It returns null if the station or the channel is absent.
	 */
	public Channel findChannel(ChannelLocator cl) {
		Station s = findStation(cl.getNetCode(), cl.getStationCode());
		if (s == null)
			return null;
		for (Channel c : s.getChannel()) {
			if (c.getBlockette052().getLocation().equals(cl.getLocId())
					&& (c.getBlockette052().getChannel()
							.equals(cl.getChanCode()))) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Grows the channel's response list so that index stage exists, giving each new Response its
	 * stage number and owning channel. For example, with 2 responses and stage 4, stages 2, 3 and
	 * 4 are appended and index 4 is returned.
	 */
	private Response getResponse(Channel chn, int stage) {
		int size = chn.getResponse().size();
		if (stage < size)
			;
		else {
			for (int i = size; i <= stage; i++) {
				Response rsp = new Response();
				rsp.setStage(i);
				rsp.setChannel(chn);
				chn.getResponse().add(rsp);
			}
		}
		return chn.getResponse().get(stage);

	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public SeedConfig getSeedConfig() {
		return seedConfig;
	}

	public void setSeedConfig(SeedConfig seedConfig) {
		this.seedConfig = seedConfig;
	}

	public Timestamp getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(Timestamp saveTime) {
		this.saveTime = saveTime;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	/**
	 * The volume index is cascaded for every operation. The seed configuration is cascaded only on
	 * persist and merge, so removing this entity does not remove it.
	 */
	@OneToOne(cascade = { javax.persistence.CascadeType.ALL })
	@JoinColumn(name = "volumeIndex_id", nullable = false)
	private VolumeIndex volumeIndex = new VolumeIndex();

	@OneToOne(cascade = { javax.persistence.CascadeType.PERSIST,
			javax.persistence.CascadeType.MERGE })
	@JoinColumn(name = "seedConfig_id", nullable = false)
	private SeedConfig seedConfig = new SeedConfig();

	@OneToMany(cascade = { javax.persistence.CascadeType.ALL }, fetch = FetchType.LAZY)
	@JoinColumn(name = "dataless_id", nullable = true)
	private List<TimeSpan> timeSpan = new ArrayList<TimeSpan>();

	private Timestamp saveTime;

	/**
	 * Starting record sequence numbers of the V, A, S and T sections. V always begins at record 1,
	 * and the others are computed by the fixup methods.
	 */
	@Transient
	private int seqV = 1;
	@Transient
	private int seqA = 1;
	@Transient
	private int seqS = 1;
	@Transient
	private int seqT = 1;

	/**
	 * Number of logical records the time-span section fills, set by fixupTimeSpan.
	 */
	@Transient
	private int sizeT = 1;

	/**
	 * The order is required: buildAbbr starts from the seqA that buildVolumeIndex computes, and
	 * fixupVolumeIndex fills the 011 pairs created there, starting at seqS. All three are
	 * recomputed on each call.
	 */
	public void fixupDataless() {
		buildVolumeIndex();
		buildAbbr();
		fixupVolumeIndex();
	}

	/**
	 * Requires blockette 010 to be present. It rebuilds the 011 station list with one pair per
	 * station, in station order, using placeholder sequences.
	 */
	private void buildVolumeIndex() {

		Blockette010 b010 = getVolumeIndex().getBlockette010();
		b010.fixupBlocketteLength();

		Blockette011 b011 = getVolumeIndex().getBlockette011();
		if (b011 == null) {
			b011 = new Blockette011();
			getVolumeIndex().setBlockette011(b011);
		}
		List<Pair> pairs = new ArrayList<Pair>();
		for (Station sta : getSeedConfig().getStation()) {
			Pair p = new Pair();
			p.setStation(sta.getBlockette050().getStation());
			pairs.add(p);
			p.setSequence(0);// fixup later;
		}
		b011.setPairs(pairs);
		b011.fixupBlocketteLength();

		Blockette012 b012 = getVolumeIndex().getBlockette012();
		int total = b010.getBlocketteLength() + b011.getBlocketteLength();
		if (b012 != null)
			total += b012.getBlocketteLength();

		// Each logical record spends 8 bytes on its own header, leaving lsize - 8 bytes for
		// blockettes. With lsize 4096 and total 5000, that is 5000 / 4088 = 1 full record plus a
		// remainder, so seqA = 1 + 1 + 1 = 3.
		int lsize = (int) Math.pow(2.0, b010.getLogicalRecordLength());

		seqA = seqV + total / (lsize - 8);
		if ((total % (lsize - 8)) > 0)
			seqA++;
	}

	/**
	 * Relies on the pairs list built in buildVolumeIndex having one entry per station in the same
	 * order. Each pair gets the station's first record, and seqS moves past that station's
	 * records.
	 */
	private void fixupVolumeIndex() {

		List<Pair> pairs = getVolumeIndex().getBlockette011().getPairs();
		int i = 0;
		for (Station sta : getSeedConfig().getStation()) {

			Pair p = pairs.get(i++);
			String net = sta.getBlockette050().getNetworkCode();
			String sn = sta.getBlockette050().getStation();
			p.setStation(sn);
			p.setSequence(seqS);
			seqS += getStationBlockSize(net, sn);

		}

		// re-mark seqT
		seqT = seqS;
		// now setup the first TimeSpan sequence-number

		if ((getVolumeIndex().getBlockette012() != null)
				&& (getVolumeIndex().getBlockette012().getSpans().size() != 0)) {
			getVolumeIndex().getBlockette012().getSpans().get(0)
					.setSequence(seqT);
		}

	}

	/**
	 * Sums the fixed-up byte lengths of all abbreviation blockettes. It then places the first
	 * station record after the records they fill, rounding up in the same way as buildVolumeIndex.
	 */
	private void buildAbbr() {
		int total = 0;
		List<Blockette030> b030s = getSeedConfig().getAbbreviation()
				.getBlockette030();
		for (Blockette030 b : b030s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}
		List<Blockette031> b031s = getSeedConfig().getAbbreviation()
				.getBlockette031();
		for (Blockette031 b : b031s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}
		List<Blockette032> b032s = getSeedConfig().getAbbreviation()
				.getBlockette032();
		for (Blockette032 b : b032s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}
		List<Blockette033> b033s = getSeedConfig().getAbbreviation()
				.getBlockette033();
		for (Blockette033 b : b033s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}
		List<Blockette034> b034s = getSeedConfig().getAbbreviation()
				.getBlockette034();
		for (Blockette034 b : b034s) {
			b.fixupBlocketteLength();
			total += b.getBlocketteLength();
		}

		// now calculate the S block sequence number
		// lsize should be already set for whole configuration.
		int lsize = (int) Math.pow(2.0, getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());
		seqS = seqA + total / (lsize - 8);
		if ((total % (lsize - 8)) > 0)
			seqS++;

	}

	/**
	 * get the block size of the station
	 * 
	 * @param net
	 * @param stn
	 * @return station size in block number.
	 */
	private int getStationBlockSize(String net, String stn) {
		int total = 0;
		Station sta = findStation(net, stn);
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
				if (rsp.getBlockette059() != null) {
					rsp.getBlockette059().fixupBlocketteLength();
					total += rsp.getBlockette059().getBlocketteLength();
				}

			}
		}

		int lsize = (int) Math.pow(2.0, getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());
		// Rounds up to whole logical records. For example, 9000 bytes in 4088-byte payloads is 2
		// full records plus a remainder, so 3.
		int nblock = total / (lsize - 8);
		if ((total % (lsize - 8)) > 0)
			nblock++;
		return nblock;
	}

	/**
	 * Only the first TimeSpan is handled. Each channel with a waveform gets its first and last
	 * record and sub-record, counted from seqT, which fixupTimeSpan must already have advanced
	 * past the time-span records. Channels without a waveform keep the zeros set by fixupTimeSpan.
	 */
	public void fixupB074(int waveformRecordLength,
			SeedExportPlugin seedExportPlugin) throws IOException {

		int lsize = (int) Math.pow(2.0, getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());
		List<Blockette074> b074s = getTimeSpan().get(0).getBlockette074();
		for (Blockette074 b074 : b074s) {
			ChannelLocator cl = new ChannelLocator(b074.getNetworkCode(),
					b074.getStation(), b074.getLocation(), b074.getChannel());
			if (seedExportPlugin.getWaveform(cl) == null)
				continue;
			// The chunk size is used as a count of waveform records. With lsize 4096 and records
			// of 512 bytes, 8 of them fit per logical record. For nblock 20 that gives
			// lastSequence = seqT + 19 / 8 = seqT + 2 and lastSubSequence = 19 % 8 + 1 = 4.
			int nblock = seedExportPlugin.getWaveformChunkSize(cl);
			b074.setFirstSequence(seqT);
			b074.setFirstSubSequence(1);
			b074.setLastSequence(seqT + (nblock - 1)
					/ (lsize / waveformRecordLength));
			b074.setLastSubSeuence((nblock - 1)
					% (lsize / waveformRecordLength) + 1);

			// Advances seqT by whole logical records rounded up: 20 / 8 = 2, plus 1 for the
			// remainder of 4, so 3.
			seqT += nblock / (lsize / waveformRecordLength);
			if ((nblock % (lsize / waveformRecordLength)) > 0)
				seqT++;
		}
	}

	/**
	 * Turns a byte length into its floor base-2 exponent, with a minimum of 8. For 4096, len
	 * doubles through 512, 1024, 2048 and 4096 while n rises to 12, then 8192 stops the loop. A
	 * length of 3000 gives 11, and anything below 512 gives 8.
	 */
	public void setBlockette052RecordLength(int waveformRecordLength) {
		int len = 256;
		int n = 8;
		while ((len *= 2) <= waveformRecordLength)
			n++;

		for (Station s : getSeedConfig().getStation()) {
			for (Channel c : s.getChannel()) {
				Blockette052 b052 = c.getBlockette052();
				if (b052 == null)
					continue;
				b052.setDataRecordLength(n);
			}
		}
	}

	/**
	 * Replaces the first time span's 074 list with one entry per channel that has a waveform,
	 * using placeholder sequences that fixupB074 fills in later. It then adds the number of
	 * records this section needs to seqT. It must run after fixupDataless has set seqT, and
	 * calling it twice would advance seqT twice.
	 */
	public void fixupTimeSpan(Date startTime, Date endTime,
			SeedExportPlugin seedExportPlugin, char flag) throws IOException {
		int total = 0;
		// If there is no time span yet, one is created with an empty 070 so the rest of the method
		// can use index 0.
		if (getTimeSpan().size() == 0) {
			getTimeSpan().add(new TimeSpan());
			getTimeSpan().get(0).setBlockette070(new Blockette070());
		}
		TimeSpan ts = getTimeSpan().get(0);
		Blockette070 b070 = ts.getBlockette070();
		b070.setStartTime(new TimeStamp(startTime.getTime()));
		b070.setEndTime(new TimeStamp(endTime.getTime()));
		// mark time span flag
		b070.setTimeSpanFlag(flag);
		b070.fixupBlocketteLength();
		total += b070.getBlocketteLength();
		List<Blockette074> b074s = new ArrayList<Blockette074>();
		getTimeSpan().get(0).setBlockette074(b074s);
		for (Station sta : getSeedConfig().getStation()) {
			if (sta == null)
				continue;
			for (Channel c : sta.getChannel()) {
				ChannelLocator cl = new ChannelLocator((sta.getBlockette050()
						.getNetworkCode()), (sta.getBlockette050().getStation()),
						c.getBlockette052().getLocation(), c.getBlockette052()
								.getChannel());
				if (seedExportPlugin.getWaveform(cl) == null)
					continue;
				Blockette074 b074 = new Blockette074();
				b074s.add(b074);
				b074.setStation(sta.getBlockette050().getStation());
				b074.setNetworkCode(sta.getBlockette050().getNetworkCode());
				b074.setLocation(c.getBlockette052().getLocation());
				b074.setChannel(c.getBlockette052().getChannel());
				b074.setStartTime(new TimeStamp(startTime.getTime()));
				b074.setFirstSequence(0);// seqT:fixupTimeSpan--fixupB074
				b074.setFirstSubSequence(1);
				b074.setLastSequence(0);// seqT:fixupTimeSpan--fixupB074
				b074.setLastSubSeuence(1);
				b074.setEndTime(new TimeStamp(endTime.getTime()));
				b074.fixupBlocketteLength();
				total += b074.getBlocketteLength();
			}
		}
		int lsize = (int) Math.pow(2.0, getVolumeIndex().getBlockette010()
				.getLogicalRecordLength());
		int nblock = total / (lsize - 8);
		if ((total % (lsize - 8)) > 0)
			nblock++;
		sizeT = nblock;
		seqT += sizeT;
	}

	/**
	 * Returns an existing 033 with the same description when one exists. Otherwise it appends one
	 * with lookup code equal to the list size plus 1, so 3 existing entries give code 4; this
	 * assumes earlier codes run from 1 without gaps.
	 */
	public Blockette033 addBlockette033(String desc) {
		Blockette033 b033 = getSeedConfig().getAbbreviation()
				.findBlockette033ByName(desc);
		if (b033 != null) {
			return b033;
		}

		int lookup = getSeedConfig().getAbbreviation().getBlockette033().size() + 1;
		b033 = new Blockette033();
		b033.setId(0L);
		b033.setDescription(desc);
		b033.setLookupCode(lookup);
		b033.setAbbreviation(getSeedConfig().getAbbreviation());
		getSeedConfig().getAbbreviation().getBlockette033().add(b033);
		return b033;
	}

}

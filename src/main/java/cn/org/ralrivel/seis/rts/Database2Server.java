/*
 * Reads a span of seismic waveform data through a SeedVolume, re-encodes every channel as Steim-2
 * MiniSEED records and streams them to a LISS real-time server. run picks a time-window read when
 * endTime is set and a catalog read driven by catalogCause when it is null. processFile names each
 * channel network/station, builds its records with processTimeSeries, sorts the combined list and
 * writes it through the stream that connectServer opens and closeServer closes. seedVolume,
 * lissClient and miniSeedHeaderFilter must be injected before run, as main does through a Spring
 * context.
 */
package cn.org.ralrivel.seis.rts;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.client.LissOutputStream;
import cn.org.ralrivel.liss.port.MiniSeedHeaderFilter;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.evtformat.TimeSeries;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolume;
import cn.org.ralrivel.util.Log4jConfig;

import edu.valrotra.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class Database2Server implements Runnable{
	static Logger logger = Logger.getLogger(Database2Server.class);
	/**
	 * Parses startTime and endTime in year-month-day hour:minute:second form with a 24-hour clock;
	 * a mismatch throws ParseException inside processFile's read block, so it is logged and the
	 * run ends with a warning.
	 */
	private final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Set only by main; stays null when the bean is created any other way.
	 */
	public static ApplicationContext ctx;
	private Map stationMap = null;
	private BufferedOutputStream socketOutputStream = null;
	private SeedVolume seedVolume;
	/**
	 * Replaces the network code XX when station names are built.
	 */
	private String defaultNetworkId = "DZ";
	private String startTime;
	private String endTime;
	private String catalogCause;
	private MiniSeedHeaderFilter miniSeedHeaderFilter = null;
	private LissClient lissClient = null;
	

	@Override
	public void run() {
		try {
			// With no end time, catalogCause is passed as processFile's start text, which selects
			// the catalog-read branch.
			if (endTime == null) {
				processFile(catalogCause, null);
			} else {
				processFile(startTime, endTime);
			}
		} catch (LissException ex) {
			logger.warn(ex.getMessage(),ex);
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(),ioEx);
		} catch (ParseException paEx) {
			logger.warn(paEx.getMessage(),paEx);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(),ex);
		}
	}

	public void setLissClient(LissClient lissClient) {
		this.lissClient = lissClient;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setCatalogCause(String catalogCause) {
		this.catalogCause = catalogCause;
	}

	public void setMiniSeedHeaderFilter(MiniSeedHeaderFilter miniSeedHeaderFilter) {
		this.miniSeedHeaderFilter = miniSeedHeaderFilter;
	}

	private void processFile(String startText, String endText) throws Exception {
		boolean success = false;
		// Errors while reading are caught and logged at info, leaving success false so only a
		// warning follows; errors while connecting or sending are not caught here and reach run.
		try {
			if (endText != null) {
				Date beg = SDF.parse(startText);
				Date end = SDF.parse(endText);
				// read the source from 30 seconds before the requested start
				seedVolume.getSeedVolumePlugin().setSource(new Date(beg.getTime() - 30 * 1000), end);
				seedVolume.setUniTime(true);
				// The span is the exact requested window, while the source covers 30 s more, e.g.
				// a request starting 10:00:00 reads the source from 09:59:30.
				seedVolume.setTimeSpan(beg,end);
				success = seedVolume.readEvtFile("");
			} else {
				// Clears any span a previous time-window read left on this reused seedVolume.
				seedVolume.cleanTimeSpan();
				seedVolume.getSeedVolumePlugin().setSource(startText, null);
				seedVolume.setUniTime(true);
				success = seedVolume.readEvtFile("");
			}
		} catch (Exception ex) {
			logger.info(ex.getMessage(),ex);
		}
		if (success) {
			int tch = seedVolume.getTCN();
			// stnCodes[i] belongs to channel i, e.g. network XX with station ABC mapped to XYZ
			// becomes DZ/XYZ, and with no mapping DZ/ABC.
			String[] stnCodes = new String[tch];
			for (int i = 0; i < tch; i++) {
				ChannelLocator cl = seedVolume.getChannelLocator(i);
				String net = cl.getNetCode();
				if (net.equals("XX")) {
					net = this.defaultNetworkId;
					logger.info("rename networkID to default: "+defaultNetworkId);
				}
				if (stationMap != null && stationMap.get(cl.getStationCode()) != null) {
					String stn = (String)stationMap.get(cl.getStationCode());
					stnCodes[i] = net +"/"+stn;
					logger.info("rename "+cl.getStationCode()+" to "+stn);
				} else {
					stnCodes[i] = net +"/"+cl.getStationCode();
				}
			}
			List<GenericMiniSeedRecord> mainList = new LinkedList<GenericMiniSeedRecord>();
			for (int i = 0; i < tch; i++) {
				List<GenericMiniSeedRecord> list = processTimeSeries(seedVolume.getTimeSeries(i), stnCodes[i]);
				mainList.addAll(list);
			}
			logger.info("sorting MiniSeed packet...");
			// Records from all channels are merged and put in GenericMiniSeedRecord's natural
			// order before any is sent.
			Collections.sort(mainList);
			// The connection opens only after every channel is encoded and sorted, and the full
			// station list is given when the stream is requested.
			connectServer(stnCodes);
			logger.info("sending MiniSeed packet...");
			for (GenericMiniSeedRecord g : mainList) {
				// Every record passes through the header filter before its bytes are written, so
				// miniSeedHeaderFilter must be set.
				socketOutputStream.write(filtMiniSeedHead(g));
			}
			closeServer();
		} else {
			logger.warn("could not process "+startText);
		}
	}

	/**
	 * Encodes one channel into Steim-2 records of 7 data frames starting at the series' arrival
	 * time; netStation is split at its first slash, so DZ/XYZ gives network DZ and station XYZ.
	 * Samples are cast to int, truncating toward zero (3.9 to 3, -2.7 to -2), and a warning is
	 * logged when the encoder accepts fewer samples than supplied.
	 */
	private List<GenericMiniSeedRecord> processTimeSeries(TimeSeries ts, String netStation) 
			throws IOException {
		short steimLevel = 2;
		short dframes = 7;
		GenericCompressMiniSeedRecord cmsr = new GenericCompressMiniSeedRecord(steimLevel, dframes);
		cmsr.setStartTime(new TimeStamp(ts.getArrivalTime().getTime()));
		cmsr.setSampleRate((int)ts.getSampleRate());
		logger.info("process channel: "+ts.getChannelLocator());
		int idx = netStation.indexOf('/');
		cmsr.setStationInfo(netStation.substring(0, idx), netStation.substring(idx + 1), ts
				.getAuxId(), ts.getChannelCode());
		cmsr.setActivityFlag(0);
		double[] sdata = ts.getSampData();
		int[] buf = new int[sdata.length];
		for (int j = 0; j < buf.length; j++) {
			buf[j] = (int)sdata[j];
		}
		int nSamps = cmsr.encodeMiniSeedRecord(buf, buf.length);
		if (nSamps != buf.length) {
			logger.warn("Error in handle gaps data");
		}
		List<GenericMiniSeedRecord> list = new LinkedList<GenericMiniSeedRecord>();
		// Each compressed frame holds one complete MiniSEED record as bytes and is parsed back
		// into a record object so it can be sorted.
		Vector vec = cmsr.getComressFrame();
		for (Enumeration<byte[]> e = vec.elements(); e.hasMoreElements();) {
			byte[] msBytes = e.nextElement();
			list.add(GenericMiniSeedRecord.buildMiniSeedRecord(msBytes));
		}
		return list;
	}

	private void connectServer(String[] stnCodes) throws Exception {
		// Passive mode is set before the real-time stream is requested, and writes are buffered
		// over that stream.
		lissClient.init();
		lissClient.setRtServerPassiveMode(true);
		LissOutputStream lissOutputStream = null;
		lissOutputStream = lissClient.storeRealTimeStream(stnCodes);
		socketOutputStream = new BufferedOutputStream(lissOutputStream);
	}
	private void closeServer() throws Exception {
		// Closing the buffered stream flushes remaining records before the client quits.
		socketOutputStream.close();
		lissClient.quit();
	}
	
	private byte[] filtMiniSeedHead(GenericMiniSeedRecord g) {
		if (g == null) return null;
		GenericMiniSeedRecord gmsr = miniSeedHeaderFilter.filter(g);
		return gmsr.getBytes();
	}

	public MiniSeedHeaderFilter getMiniSeedHeaderFilter() {
		return miniSeedHeaderFilter;
	}

	public SeedVolume getSeedVolume() {
		return seedVolume;
	}

	public void setSeedVolume(SeedVolume seedVolume) {
		this.seedVolume = seedVolume;
	}

	public static void main(String[] args) throws IOException {
		// Logging is configured first, then the bean is built from the two XML files in the
		// working directory and run on the main thread.
		Log4jConfig.loadForMain("Database2Server.properties");
		
		ctx = new FileSystemXmlApplicationContext(new String[]{
				"Database2Server.xml",
				"jopens.xml"});
		Database2Server database2Server = (Database2Server)ctx.getBean("database2Server");
		database2Server.run();
	}

}

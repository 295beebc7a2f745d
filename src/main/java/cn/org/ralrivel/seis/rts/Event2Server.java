/*
 * Walks an event directory tree, reads each file as EvtData, encodes every channel to Steim-2
 * MiniSEED and sends the records to a LISS real-time server. processFile loads one file and
 * processEvtData names the stations, opens the connection and sends the channels either whole as
 * they are encoded or, with orderByTime, queued in glist and replayed in time order at a paced
 * rate. processTimeSeries serves both modes and in the direct mode writes straight to
 * socketOutputStream, so the connection must already be open there. eventDirectory, lissClient and
 * stationMap come from the Spring bean definition loaded by main.
 */
package cn.org.ralrivel.seis.rts;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.client.LissOutputStream;
import cn.org.ralrivel.liss.port.MiniSeedHeaderFilter;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.TimeSeries;
import cn.org.ralrivel.util.Log4jConfig;

import edu.valrotra.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * Processes an event directory and sends its waveforms to the server.
 */
public class Event2Server implements Runnable{
	static Logger logger = Logger.getLogger(Event2Server.class);
	private LissClient lissClient = null;
	private MiniSeedHeaderFilter miniSeedHeaderFilter = null;
	private String eventDirectory;
	private Map stationMap = null;
	private BufferedOutputStream socketOutputStream = null;
	private EvtData evtData;
	private String defaultNetworkId = "DZ";
	/**
	 * true replays records interleaved by time; false sends each channel whole, one after another.
	 */
	private boolean orderByTime = true;
	/**
	 * Pause per replay pass; each pass moves the replay clock one second, so the default 250 ms
	 * plays data roughly four times faster than real time.
	 */
	private int sleepMs = 250;
	/**
	 * Invoked each time a stream to the server has been opened.
	 */
	private NotifyAction notifyAction;

	@Override
	public void run() {
		try {
			processDirectory(new File(eventDirectory));
		} catch (Exception ex) {
			logger.warn(ex.getMessage(),ex);
		}
	}

	private void connectServer(String[] stnCodes) throws Exception {
		// Stations are added one at a time so a LissException for one is logged at info and the
		// rest are still added.
		lissClient.init();
		for (String ns : stnCodes) {
			try {
				lissClient.addStation(new String[]{ns});
			} catch (LissException ex) {
				logger.info(ex);
			}
		}
		lissClient.setRtServerPassiveMode(true);
		LissOutputStream lissOutputStream = null;
		lissOutputStream = lissClient.storeRealTimeStream(stnCodes);
		socketOutputStream = new BufferedOutputStream(lissOutputStream);
		if (notifyAction != null) notifyAction.action();
	}
	private void closeServer() throws Exception {
		socketOutputStream.close();
		lissClient.quit();
	}

	private void processDirectory(File dir) throws Exception {
		// Subdirectories are walked depth first and every other entry is read as an event file, in
		// the order listFiles returns them.
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				processDirectory(files[i]);
			} else {
				processFile(files[i]);
			}
		}
	}
	
	/**
	 * Public so EvtData given through setEvtData can be sent without reading files; it opens and
	 * closes its own connection. Network XX becomes defaultNetworkId and a stationMap entry
	 * replaces the station code, e.g. XX with ABC mapped to XYZ gives DZ/XYZ.
	 */
	public void processEvtData() throws Exception {
		int tch = evtData.getTCN();
		String[] stnCodes = new String[tch];
		for (int i = 0; i < tch; i++) {
			ChannelLocator cl = evtData.getChannelLocator(i);
			String net = cl.getNetCode();
			if (net.equals("XX")) {
				net = this.defaultNetworkId;
				logger.info("rename networkID to default: "+defaultNetworkId);
			}
			String stn = (String)stationMap.get(cl.getStationCode());
			if (stn != null) {
				stnCodes[i] = net +"/"+stn;
				logger.info("rename "+cl.getStationCode()+" to "+stn);
			} else {
				stnCodes[i] = net +"/"+cl.getStationCode();
			}
		}
		if (orderByTime) {
			// Every channel is encoded and queued in glist, keyed by its channel locator, before
			// connecting.
			int maxSize = -1;
			for (int i = 0; i < tch; i++) {
				int size = processTimeSeries(evtData.getTimeSeries(i), stnCodes[i]);
				if (size > maxSize) {
					maxSize = size;
				}
			}
			logger.info("sort waveform by time.");
			connectServer(stnCodes);
			logger.info("connected SSS");
			boolean hasData = true;
			// The replay clock starts at the arrival time of channel 0.
			long ms = evtData.getArrivalTime(0).getTime();
			boolean addTime = true;
			// advance a clock one second per pass and send each channel's
			// next record once its start time lies before the clock
			while(hasData){
				// The loop ends after a pass that finds every list in glist empty.
				hasData = false;
				addTime = true;
				if (addTime) ms += 1000;
				Thread.sleep(sleepMs);
				Collection<List<GenericMiniSeedRecord>> c = glist.values();
				for (List<GenericMiniSeedRecord> list : c) {
					if (list.size() > 0) {
						hasData = true;
						GenericMiniSeedRecord g = list.get(0);
						// At most one record per channel is sent each pass and only if it starts
						// strictly before the clock, e.g. with the clock at start plus 2 s a
						// record starting at start plus 1.5 s goes out while later ones from that
						// channel wait.
						if ( ms > g.getStartTime().getTime() ) {
							socketOutputStream.write(g.getBytes());
							list.remove(0);
							addTime = false;
						}
					}
				}
			}
			logger.info("sent waveform to SSS");
		} else {
			connectServer(stnCodes);
			logger.info("connected SSS");
			// Here processTimeSeries writes each record to the open stream as it is encoded, so
			// channels arrive one after another instead of interleaved.
			for (int i = 0; i < tch; i++) {
				processTimeSeries(evtData.getTimeSeries(i), stnCodes[i]);
			}
			logger.info("sent waveform to SSS");
		}
		closeServer();
		logger.info("closed SSS");
	}

	private void processFile(File evtFile) throws Exception {
		// Reset first so a failed read does not resend the previous file's data.
		evtData = null;
		try {
			evtData = EvtData.readEvtData(evtFile.getPath());
		} catch (Exception ex) {
			logger.info(ex.getMessage(),ex);
		}
		if (evtData != null) {
			processEvtData();
		} else {
			logger.warn("could not process "+evtFile);
		}
	}

	/**
	 * Kept across files; each processTimeSeries call replaces the list for its channel locator,
	 * and the replay loop drains every list held here.
	 */
	private Hashtable<ChannelLocator, List<GenericMiniSeedRecord>> glist = new Hashtable<ChannelLocator, List<GenericMiniSeedRecord>>();
	/**
	 * Returns the count of queued records, which stays zero in the direct mode because nothing is
	 * queued.
	 */
	private int processTimeSeries(TimeSeries ts, String netStation) throws IOException {
		List<GenericMiniSeedRecord> list = new LinkedList<GenericMiniSeedRecord>();
		glist.put(ts.getChannelLocator(), list);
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
		Vector vec = cmsr.getComressFrame();
		for (Enumeration<byte[]> e = vec.elements(); e.hasMoreElements();) {
			byte[] msBytes = e.nextElement();
			if (orderByTime) {
				// Filtered bytes are parsed back into a record so its start time can be compared
				// with the replay clock.
				list.add(GenericMiniSeedRecord.buildMiniSeedRecord(this.filtMiniSeedHead(msBytes)));
			} else {
				socketOutputStream.write(filtMiniSeedHead(msBytes));
			}
		}
		return list.size();
	}

	private byte[] filtMiniSeedHead(byte[] buf) {
		// With no filter the bytes pass through unchanged.
		if (miniSeedHeaderFilter == null) return buf;
		GenericMiniSeedRecord gmsr = miniSeedHeaderFilter.filter(GenericMiniSeedRecord.buildMiniSeedRecord(buf));
		return gmsr.getBytes();
	}

	public String getEventDirectory() {
		return eventDirectory;
	}

	public void setEventDirectory(String eventDirectory) {
		this.eventDirectory = eventDirectory;
	}

	public LissClient getLissClient() {
		return lissClient;
	}

	public void setLissClient(LissClient lissClient) {
		this.lissClient = lissClient;
	}

	public void setMiniSeedHeaderFilter(MiniSeedHeaderFilter miniSeedHeaderFilter) {
		this.miniSeedHeaderFilter = miniSeedHeaderFilter;
	}

	public static void main(String[] args) throws IOException {
		// Builds the bean from Event2Server.xml through a bean factory and runs it on the main
		// thread.
		Log4jConfig.loadForMain("Event2Server.properties");
		Resource res = new FileSystemResource("Event2Server.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);
		Event2Server event2Server = (Event2Server)factory.getBean("event2Server");
		event2Server.run();
	}
	public String getDefaultNetworkId() {
		return defaultNetworkId;
	}
	public void setDefaultNetworkId(String defaultNetworkId) {
		this.defaultNetworkId = defaultNetworkId;
	}

	public Map getStationMap() {
		return stationMap;
	}

	public void setStationMap(Map stationMap) {
		this.stationMap = stationMap;
	}

	public boolean isOrderByTime() {
		return orderByTime;
	}

	public void setOrderByTime(boolean orderByTime) {
		this.orderByTime = orderByTime;
	}

	public int getSleepMs() {
		return sleepMs;
	}

	public void setSleepMs(int sleepMs) {
		this.sleepMs = sleepMs;
	}

	public void setEvtData(EvtData evtData) {
		this.evtData = evtData;
	}

	public NotifyAction getNotifyAction() {
		return notifyAction;
	}

	public void setNotifyAction(NotifyAction notifyAction) {
		this.notifyAction = notifyAction;
	}
}

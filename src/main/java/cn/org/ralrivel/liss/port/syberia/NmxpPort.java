/*
 * Turns packets from an NmxpClient into DataFrame objects and, through a MiniSeedStreamEncoder
 * built over this same object, into miniSEED records. Setup order matters: setNmxpClient and
 * setChannelDiscription come before openComServPort, which reconnects the client and creates the
 * encoder, and setMaxCompressSamples only after it. readDataFrame makes one frame per packet,
 * finds its channel through SiteInfo and reports its time span to the LogLostManager.
 */
package cn.org.ralrivel.liss.port.syberia;

import ca.syberia.packet.DataPacket;

import cn.org.ralrivel.liss.port.ComServPortInf;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.MiniSeedStreamEncoder;
import cn.org.ralrivel.liss.port.SiteInfo;
import cn.org.ralrivel.util.Log4jConfig;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;

import org.apache.log4j.Logger;

public class NmxpPort implements ComServPortInf, DataFrameInput {
	static Logger logger;
	private NmxpClient nmxpClient = null;
	/**
	 * Indexed by channel number modulo 3, so channels run Z, N, E within each site.
	 */
	private static final String[] compCode = { "Z", "N", "E" };

	private SiteInfo siteInfo = null;
	private String[] chanDis;
	private int data_type = DATA_TYPE_NMXP;
	private MiniSeedStreamEncoder msis;
	private LogLostManager logLostManager = new LogLostManager();

	public void open() {
	}

	public boolean prepareProcess() {
		return true;
	} // end prepareProcess

	public boolean connect() throws java.io.IOException {
		openComServPort();
		return true;
	}

	/**
	 * Any earlier client connection is closed first, and a fresh encoder replaces the old one,
	 * dropping whatever it held.
	 */
	public void openComServPort() throws IOException {
	      logger.info("close NmxpClient.");
		close();
		logger.info("Opening NmxpClient.");

		nmxpClient.connect();
		msis = new MiniSeedStreamEncoder(this);
		logger.info("Opened NmxpPort.");
	}

	public byte[] readMiniSeedFrame() throws java.io.IOException {
		byte[] buf
			= this.msis.readMiniSeedRecord();
		return buf;
	}

	public void setDataType(int data_type) {
		this.data_type = data_type;
	} // end setDataType 

	public void setChannelDiscription(String[] chanDis) {
		this.chanDis = chanDis;
		siteInfo = new SiteInfo(chanDis, compCode);
	} // end setChannelDiscription 

	/**
	 * msis exists only after openComServPort; called earlier this throws NullPointerException.
	 */
	public void setMaxCompressSamples(int maxSamples) {
		msis.setMaxSamplesInMiniSeed(maxSamples);
	} // end setMaxCompressSamples 

	public void close() {
		if (this.nmxpClient != null) {
			this.nmxpClient.close();
		}
	} // end close 

	public DataFrame[] readDataFrame() throws java.io.IOException {
		DataPacket gp = nmxpClient.getDataPacket();
		// A null packet from the client is passed on as null rather than an empty array.
		if (gp == null) 
			return null;
		if (logger.isDebugEnabled()) {
		    logger.debug(gp);
		}
		DataFrame[] dfs = new DataFrame[1]; // only one frame in each packet
		int nchan = gp.getChannel();
		// 1. translate syberia's DataPacket object to DataFrame object
		dfs[0] = new DataFrame();
		// time in seconds
		dfs[0].time = gp.getLongSeconds();
		// time in nanoseconds
		dfs[0].ns
			  = ((long) gp.getTimeFraction()) * 100000L;
		// Three consecutive channel numbers form one site: channel 7 maps to site 2 and component
		// compCode[1], N.
		dfs[0].siteID = nchan / 3;
		dfs[0].flag = 0;
		dfs[0].sampRate = gp.getSampleRate();
		dfs[0].data = gp.getSamples();
		dfs[0].setChannelLocator(
                    siteInfo.getChannelLocator(
                              dfs[0].siteID, compCode[nchan % 3]));  // which component
		if (logger.isDebugEnabled()) {
			   logger.debug(dfs[0]);
		} 
		
		// log lost
		if (logLostManager != null && dfs != null) {
			// log lost
			for (int i = 0; i < dfs.length; i++) {
				LogLostManager.TimeInfo timeInfo
					   = new LogLostManager.TimeInfo();
				// Start in milliseconds: time 1000 s with ns 250,000,000 gives 1,000,250.
				timeInfo.date
					   = dfs[i].time * 1000L + dfs[i].ns / 1000000L;
				// Span in milliseconds: 100 samples at 40 samples per second gives 2500.
				timeInfo.length 
					   = dfs[i].data.length * 1000 / dfs[i].sampRate;
				logLostManager.log(dfs[i].getChannelLocator(), timeInfo);
			}
		}

		return dfs;
	} // end readDataFrame 

	public int getDataTpe() {
		return this.data_type;
	} // end getDataTpe 

	public String[] getChannelDiscription() {
		return this.chanDis;
	} // end getChannelDiscription 

	public void setNmxpClient(NmxpClient nmxpClient) {
		this.nmxpClient = nmxpClient;
	} // end setNmxpClient 

	/**
	 * Delegates to the client, so setNmxpClient must be called first.
	 */
	public String getHost() {
		return this.nmxpClient.getHost();
	} // end getHost 

	public int getPort() {
		return this.nmxpClient.getPort();
	} // end getPort 

	public void setLogLostManager(LogLostManager logLostManager) {
		this.logLostManager = logLostManager;
	} // end setLogLostManager 

	/**
	 * Takes host, port and one or more channel descriptions, opens the port and logs decoded
	 * miniSEED records forever.
	 */
	public static void main(String[] args) throws IOException {
		// load property file
		Log4jConfig.loadForMain("NmxpPort.properties");

		NmxpPort csPort = null;
		String[] cDis = { "GD/TST/00/BHZ:BHE:BHN" };
		if (args.length >= 3) {
			NmxpClient client = new NmxpClient();
			client.setHost(args[0]);
			client.setPort(Integer.parseInt(args[1]));
			csPort = new NmxpPort();
			csPort.setNmxpClient(client);
			cDis = new String[args.length - 2];
			for (int i = 2; i < args.length; i++) {
				cDis[i - 2] = args[i];
			}
			csPort.setChannelDiscription(cDis);
		} else {
			logger.error("Usage:\n java cn.org.ralrivel.liss.port.NmxpPort host port chanDisc");
			System.exit(-1);
		}
		try {
			csPort.openComServPort();
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
		byte[] buf = null;
		for (;;) {
			buf = csPort.readMiniSeedFrame();
			if (buf != null) {
		        GenericMiniSeedRecord gmsr
		            = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
				logger.info(gmsr);
				
			} else {
				logger.error("Could not read one miniseed packet");
			}
		}
	} // end main

	/**
	 * Looks the class up by name and fetches its log4j logger when the class loads, before any
	 * method can log.
	 */
	static Class loggerClass;
	static {
		Class theClass = loggerClass;
		if (theClass == null) {
			try {
				theClass = Class.forName("cn.org.ralrivel.liss.port.syberia.NmxpPort");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			loggerClass = theClass;
		}
		logger = Logger.getLogger(theClass);
	}

} // end class NmxpPort

/*
 * Connects to a TDE server through TDEClient, reads one Steim2 packet per call and turns it into a
 * single DataFrame, and hands out miniSEED bytes from a MiniSeedStreamEncoder that is built with a
 * reference to this port. connect must run before readMiniSeedFrame, setMaxCompressSamples or
 * setSteimLevel, because msis is created there and is null until then. readDataFrame and connect
 * share lastDataCt, the counter of the last accepted packet. readDataFrame uses it to drop
 * duplicates, to ask again for a single missing packet and to log larger gaps. When retransmit is
 * set, connect points a new session back at that counter.
 */
package cn.org.ralrivel.liss.port.tde;

import cn.org.ralrivel.liss.port.ComServPortInf;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.MiniSeedStreamEncoder;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.util.Log4jConfig;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 *  Get data from TDE
 */

public class TDEServPort
    implements DataFrameInput, ComServPortInf {
    static Logger logger = Logger.getLogger(TDEServPort.class);

    private int data_type = DATA_TYPE_TDE324C; // by default

    String host, user, password;
    int port;
    private TDEClient client;

    /**
     * Scratch buffer that client.getSteim2packet fills on every read; packets announcing more than
     * its 8192 slots are dropped, and frame data is copied out so the buffer can be reused.
     */
    private int samples[] = new int[8192];
    private MiniSeedStreamEncoder msis;
    /**
     * Records the start time and duration of every frame, keyed by its channel locator.
     */
    private LogLostManager logLostManager = new LogLostManager();
    /**
     * A value of 0 means no packet has been accepted yet, so the gap check is skipped and the
     * first counter is accepted as is; a packet whose own counter is 0 still hits the duplicate
     * test.
     */
    private int lastDataCt;
    /**
     * When true, connect points the new session at lastDataCt.
     */
    private boolean retransmit = false;

    /**
     * Only stores the settings; nothing is opened until connect runs.
     */
    public TDEServPort(String edasServName, int edasServPort, 
    				String password) {
        host = edasServName;
        port = edasServPort;
        this.password = password;
    }

    public boolean prepareProcess() throws IOException {

        return true;
    }

    /**
     * Connect to the server and authenicate the client
     * @return true if success
     * @exception IOException
     */
    public boolean connect() throws IOException {
        boolean bvalue = false;
        
        logger.info("Opening TDEServPort.");
        
        // Any earlier client is closed first so a reconnect does not leave the old connection
        // open; a close failure is only logged, so the new connection still proceeds.
        try {
            if (client != null) {
                client.close();
            }
        } catch (IOException ioEx) {
            logger.error("IOException: " + ioEx.getMessage());
        }
        
        try {
            // Cleared up front so that if connecting throws, msis stays null and no encoder from
            // an earlier session survives.
            client = null;
            msis = null;
            //Create Client nd connect to the server
            client = new TDEClient();
            client.setHost(host);
            client.setPort(port);
            client.setPassword(password);
            client.connect();
            if(retransmit){
            	logger.info("Retransmit data, lastDataCt=" + lastDataCt);
            	// Resume point for the new session is the last accepted packet counter.
            	client.setDataCt(lastDataCt);
            }
        }
        catch (TDE324IO.TDE324IOException ex) {
            // Protocol errors are rethrown as IOException so callers handle one exception type.
            logger.error("TDE324IOException: " + ex.getMessage());
            throw new IOException(ex.getMessage());
        }
		// Created only after the client has connected, which is why every method using msis
		// depends on connect.
		msis = new MiniSeedStreamEncoder(this);
		logger.info("Opened TDEServPort.");
        bvalue = true;
        return bvalue;
    }

    /**
     * Open the Communication server.
     * @throws IOException
     */
    public void openComServPort() throws IOException {
        connect();
    }

    /**
     * Close the Communication server.
     */
    public void close() {
    	try{
    		// Failures are logged as warnings so close itself never throws.
    		closeComServPort();
    	}catch(IOException ioEx){
    		logger.warn(ioEx.getMessage(), ioEx);
    	}
    }

    /**
     * Close the Communication server.
     * @throws IOException
     */
    public void closeComServPort() throws IOException {
		try {
            // Close errors are logged, not rethrown, so this method never actually throws despite
            // its signature.
            if (client != null)
                client.close();
        }
        catch (IOException ioEx) {
            logger.error("IOException: " + ioEx.getMessage());
        }
    }

    /**
     * Read one miniseed frame from CS.
     *<br> Note: This method is only used for miniseed frame, not DataFrame.
     * @return the miniseed record bytes
     * @exception IOException
     */
    public byte[] readMiniSeedFrame() throws IOException {
        // Needs a prior connect; msis is null until then.
        byte buf[] = msis.readMiniSeedRecord();
        return buf;
    }

    public void setDataType(int data_type) {
        this.data_type = data_type;
    }

    /**
     * Channel description is ignored; channels are taken from the packet headers.
     */
    public void setChannelDiscription(String[] chanDis) {
    }

    public void setMaxCompressSamples(int v) {
        // Needs a prior connect, because msis is created there.
        msis.setMaxSamplesInMiniSeed(v);
    }

    public void setSteimLevel(int v) {
        msis.setSteimInfo((short) v, (short) 7);
    }

    // ///////////////////////////////////////////////////// Implements
    // DataFrameInput
    /**
     * Read several DataFrames once.
     * @return return all DataFrames read. For a duplicated packet, or when a
     * lost packet is requested again, return null;
     */
    public final DataFrame[] readDataFrame() throws IOException {

        TDEStreamData.STHEAD header = null;

        try {
            // block read
            header = client.getSteim2packet(samples);
        }
        catch (TDE324IO.TDE324IOException ex) {
            logger.warn(ex.getMessage(), ex);
            throw new IOException(ex.getMessage());
        }

        // A repeated counter is treated as a duplicate; null is returned and lastDataCt is left
        // unchanged.
        if (lastDataCt == header.getDataCt()) {
            logger.warn("Got dup packet, ingore it: " + header);
            return null;
        }
        else if ((((lastDataCt + 1) & 0xFFFFFFFF)) != header.getDataCt() &&
                 lastDataCt != 0) {
            // Exactly one packet missing, for example lastDataCt 10 and header 12: the client is
            // told to fetch 11, this packet is dropped with null, and lastDataCt stays 10.
            if ((((lastDataCt + 2) & 0xFFFFFFFF)) == header.getDataCt()) {
                logger.warn("Lost one packets, try to retransmit.");
                client.setDataCt(((lastDataCt + 1) & 0xFFFFFFFF));
                return null;
            }
            else if (lastDataCt != 0) {
                // Larger gaps are only logged and accepted: lastDataCt 10 with header 15 reports 4
                // lost and moves lastDataCt to 15.
                logger.warn("Lost " + ( header.getDataCt() - lastDataCt -
                                       1) + " packets");
                lastDataCt = header.getDataCt();
            }
        }
        else {
            // Reached for the next consecutive packet, or for any packet when lastDataCt is 0.
            lastDataCt = header.getDataCt();
        }

        // Checked after lastDataCt has already advanced, so an oversized packet is skipped rather
        // than requested again.
        if (header.getSamplesNum() > samples.length) {
            logger.warn("Sample count " + header.getSamplesNum() +
                        " exceeds buffer size " + samples.length +
                        ", ignore packet: " + header);
            return null;
        }

        DataFrame dFrame = new DataFrame();
        dFrame.flag = header.getCaliFlag();
        dFrame.siteID = 0;
        dFrame.time = header.getUtcTime();
        dFrame.ns = header.getNanoSec();
        dFrame.sampRate = header.getSsampRate();
        // The last part joins sensor and direction, so sensor "BH" with direction "Z" gives "BHZ".
        dFrame.setChannelLocator(new ChannelLocator(header.getNetName(), 
                               header.getStationName(), 
                               header.getMode(), 
                                header.getSensor() +
                                header.getDirection()));
        dFrame.data = new int[header.getSamplesNum()];
        // Copied out because samples is overwritten by the next read.
        System.arraycopy(samples, 0, dFrame.data, 0, dFrame.data.length);
        
        //Log dataFrame
	    if (logLostManager != null && dFrame != null) {
	    	LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
	        // Start time in milliseconds: time 1000 s with ns 500000000 gives 1000500.
	        timeInfo.date = dFrame.time * 1000L +
	                             (dFrame.ns / 1000000L);
	        // Duration in milliseconds using integer maths: 100 samples at 100 per second gives
	        // 1000; a zero sample rate throws ArithmeticException.
	        timeInfo.length = dFrame.data.length * 1000 / dFrame.sampRate;
	        logLostManager.log(dFrame.getChannelLocator(), timeInfo);
	    }
        return new DataFrame[] {dFrame}; // 1 dataframe once
    }

    // ///////////////////////////////////////////////////// Test now
    public static void main(String[] args) throws IOException {
    	Log4jConfig.loadForMain("TDEServPort.properties");

        // Test driver: the arguments are host, port and password, then channel descriptions that
        // setChannelDiscription ignores.
        String cDis[] = {"GD/TST/00/BHZ:BHE:BHN"};
        TDEServPort csPort = null;

        if (args.length >= 3) {
        	csPort = new TDEServPort(args[0],  // name
                Integer.parseInt(args[1]), // port
                args[2]);// password
            cDis = new String[args.length - 3];
            for (int i = 3; i < args.length; i++) {
                cDis[i - 3] = args[i];
            }
            csPort.setChannelDiscription(cDis);
        }
        else {
            logger.debug("Usage:\n java cn.org.ralrivel.liss.port.TDEServPort " +
            			 "host port password chanDis");
            System.exit( -1);
        }

        try {
            csPort.openComServPort();
        }
        catch (IOException ex) {
        	logger.warn(ex.getMessage(), ex);
        }
        
        byte buf[] = null;
        while (true) {
            buf = csPort.readMiniSeedFrame();
            if (buf != null) {
            	byte b[] = new byte[512];
            	// Each returned buffer is parsed as back-to-back 512-byte records, so its length
            	// must be a multiple of 512.
            	for(int i=0; i<buf.length; i+= 512){
            		System.arraycopy(buf, i, b, 0, 512);
            		GenericMiniSeedRecord gmsr =  GenericMiniSeedRecord.buildMiniSeedRecord(b);
            		logger.info(gmsr);
            	}
            }
            else {
                logger.error("Could not read one miniseed packet");
            }

        }

    }

	public int getLastDataCt() {
		return lastDataCt;
	}

	public void setLastDataCt(int lastDataCt) {
		this.lastDataCt = lastDataCt;
	}

	public boolean isRetransmit() {
		return retransmit;
	}

	public void setRetransmit(boolean retransmit) {
		this.retransmit = retransmit;
	}

}

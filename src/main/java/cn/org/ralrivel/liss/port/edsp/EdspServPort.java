/*
 * Adapts an EDSP data server to the port interfaces. connect or openComServPort logs in through
 * EdspClient and requests every stream with the pattern "*.*.*". readDataFrame pulls real-time
 * frames, skips non-waveform ones and turns each waveform into three DataFrames with channel
 * locators from SiteInfo. readMiniSeedFrame returns records from the MiniSeedStreamEncoder built
 * with this port. setChannelDiscription must run before frames are read, and one of the two open
 * methods must succeed before the encoder setters or readMiniSeedFrame run, because msis is null
 * until then.
 */
package cn.org.ralrivel.liss.port.edsp;

import cn.org.ralrivel.liss.port.CmdResponseManager;
import cn.org.ralrivel.liss.port.ComServPortInf;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.MiniSeedStreamEncoder;
import cn.org.ralrivel.util.Log4jConfig;
import cn.org.ralrivel.util.QueueAddElementEvent;
import cn.org.ralrivel.util.QueueAddElementEventListener;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

public class EdspServPort implements ComServPortInf,
                DataFrameInput, QueueAddElementEventListener {

    static Logger logger = Logger.getLogger(EdspServPort.class);
	/**
	 * Connection settings are read on every connect or openComServPort, so changes from the
	 * setters take effect at the next open.
	 */
	String host;
	int port;
	String user;
	String passwd;
	
	EdspClient client = null;

	/**
	 * The index order matches decode's channel blocks: block 0 maps to Z, 1 to E and 2 to N.
	 * SiteInfo keys end with the same letters.
	 */
	private static final String[] compCode = {"Z","E","N"};
	private SiteInfo siteInfo = null;

	private String[] chanDis;
	private int data_type = DATA_TYPE_EDSP; 
	private MiniSeedStreamEncoder msis;

	private LogLostManager logLostManager = new LogLostManager();

    private boolean retransmit = false;
    /**
     * Stays -1 until the first readDataFrame, so the retransmit step is never attempted on the
     * first open.
     */
    private long lastSecond = -1;
    
    public void QueueAddElementHandler(QueueAddElementEvent e) {
        CmdResponseManager.Node node = (CmdResponseManager.Node)e.getValue();
    }

	public boolean prepareProcess() throws IOException {
		return true;
	}


    /**
     * Runs the same sequence as openComServPort without the retransmit step and returns true on
     * success. A failed logout of the previous client is only logged, so reconnecting still goes
     * ahead, while a login or request failure becomes an IOException.
     */
    public boolean connect() throws IOException {
        boolean bvalue = false;
        logger.info("Opening EdspServPort.");
        try {
            if (client != null) {
                client.logout();
            }
        } catch (EdspException ex) {
            logger.error("Edas24Exception: " + ex.getMessage() );
        } catch (IOException ioEx) {
            logger.error("IOException: " + ioEx.getMessage() );
        }
        try {
            // Both are cleared first, so if creating the client or logging in fails, neither the
            // old client nor the old encoder stays in place.
            client = null;
            msis = null;
            client = new EdspClient(host, port);
            client.login(user, passwd);
            client.requestData("*.*.*");
        } catch (EdspException ex) {
            logger.error("Exception: " + ex.getMessage() );
            throw new IOException(ex.getMessage());
        }
        msis = new MiniSeedStreamEncoder(this);
        logger.info("Opened EdspServPort.");
        bvalue=true;
        return bvalue;
    }

	public void openComServPort() throws IOException {
		logger.info("Opening EdspServPort.");
		try {
			if (client != null) {
				client.logout();
			}
		} catch (EdspException ex) {
			logger.error("Edas24Exception: " + ex.getMessage() );
		} catch (IOException ioEx) {
			logger.error("IOException: " + ioEx.getMessage() );
		}
		try {
			client = null;
			msis = null;
			client = new EdspClient(host, port);
			client.login(user, passwd);
			client.requestData("*.*.*");
			
			if( retransmit && lastSecond != -1 ){ //request retransmit data
	            // lastSecond is in seconds, so it is multiplied by 1000 for Date.
	            logger.info("Try to retransmit data from: " + Long.toHexString(lastSecond)
	                    +", "+new Date(lastSecond*1000));
			    EdspIO.Frame frame = null;
		        DataFrame[] dfs = null;
		        try {
		            // Reads frames until the first waveform frame, discarding other types.
		            do{
		                frame = client.getRtsFrame();
		            }while( frame.header.type.get() != EdspIO.Header.CMD_WAVEFORM );
		            
		            if( frame.header.type.get() == EdspIO.Header.CMD_WAVEFORM ){
		                EdspIO.EDAS_STEIM2 steim2 = (EdspIO.EDAS_STEIM2)frame.body;
		                dfs = steim2.decode();
		            }
		        } catch (EdspIO.Edas24IPIOException ex) {
		            logger.warn(ex.getMessage(),ex);
		        }
			}
		} catch (EdspException ex) {
			logger.error("Exception: " + ex.getMessage() );
			throw new IOException(ex.getMessage());
		}
		msis = new MiniSeedStreamEncoder(this);
		logger.info("Opened EdspServPort.");
	}

	/**
	 * Logout errors are logged rather than thrown. client is kept, so a later open calls logout on
	 * it again.
	 */
	public void closeComServPort() throws IOException {
	    try {
			if (client != null) {
				client.logout();
			}
		} catch (EdspException ex) {
			logger.error("Edas24Exception: " + ex.getMessage() );
		} catch (IOException ioEx) {
			logger.error("IOException: " + ioEx.getMessage() );
		}
	}

	public byte[] readMiniSeedFrame() throws IOException {
		byte[] buf = msis.readMiniSeedRecord();
		return buf;
	}
	
	public void setDataType(int data_type){
		this.data_type = data_type;
	}
	
	public void setChannelDiscription(String[] chanDis){
		this.chanDis = chanDis;
		siteInfo = new SiteInfo(chanDis, compCode);
	}
	
	public void setMaxCompressSamples(int maxSamples){
	    msis.setMaxSamplesInMiniSeed( maxSamples );
	}
	
	public void setSteimLevel(int level){
        msis.setSteimInfo((short)level, (short)7 );
    }

    public void close() {
        try {
            closeComServPort();
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
        }
    }
    
    
    /**
     * Returns null when any of the three channels has no configured locator, dropping the whole
     * packet. Otherwise it returns three frames whose siteID has been replaced by the header's
     * sensId.
     */
    public DataFrame[] readDataFrame() throws IOException {
        DataFrame[] dfs = null;
        try {
            EdspIO.Frame frame = null;
            do{
                frame = client.getRtsFrame();
            }while( frame.header.type.get() != EdspIO.Header.CMD_WAVEFORM );
            
            if( frame.header.type.get() == EdspIO.Header.CMD_WAVEFORM ){
                EdspIO.EDAS_STEIM2 steim2 = (EdspIO.EDAS_STEIM2)frame.body;
                dfs = steim2.decode();
            }
            
            // Updated before the locator check, so even a dropped packet moves the resume point
            // forward.
            lastSecond = dfs[0].time; // for retransmit
            
            for(int i=0; i<dfs.length; i++){
                if (logger.isDebugEnabled()) {
                }
                dfs[i].siteID = frame.header.sensId.get();
                // The lookup key is nodeId.siteId.sensId plus the component letter for this block
                // index.
                dfs[i].setChannelLocator(siteInfo.getChannelLocator(frame.header.nodeId.get(),
                        frame.header.siteId.get(), frame.header.sensId.get(), compCode[i]));
                // An empty station code marks a channel with no configured locator.
                if( dfs[i].getChannelLocator().getStationCode().equals("") ){
                    String key = frame.header.nodeId.get() +"."+ frame.header.siteId.get()
                                +"."+ frame.header.sensId.get();
                    logger.warn(host+":"+port+" got unknown ChannelLocator: "+ key + ", ingore this packet."); 
                    return null;
                }
            }
            if( dfs == null ){
                logger.warn("From "+host+":"+port+" Get It NULL");
                return null;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("From "+host+":"+port+" Get It: "+ dfs.length +" : "+ dfs[0]);
            }
        } catch (EdspIO.Edas24IPIOException ex) {
            logger.error("Exception: " + ex.getMessage() );
            logger.warn(ex.getMessage(),ex);
            throw new IOException(ex.getMessage());
        }
        // A null manager turns off gap logging, so setLogLostManager(null) is accepted.
        if ( (logLostManager != null) && (dfs != null) ) {
            for( int i=0; i<dfs.length; i++ ){
	            LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
	            // Start time in milliseconds: seconds times 1000 plus the nanosecond field
	            // converted to milliseconds.
	            timeInfo.date = (dfs[i].time * 1000L) + (dfs[i].ns / 1000000L);
	            // Duration in milliseconds; for example, 100 samples at rate 100 gives 1000.
	            timeInfo.length = (dfs[i].data.length*1000) / dfs[i].sampRate;
	            logLostManager.log(dfs[i].getChannelLocator(), timeInfo);
	        }
            return dfs;
        }
        return dfs;
    }
    
    public void setLogLostManager(LogLostManager logLostManager) {
        this.logLostManager = logLostManager;
    }

    /**
     * Adds itself to CmdResponseManager's static listener list at construction.
     */
    public EdspServPort(String edasServName, int edasServPort, String user,
            String passwd ){
        host = edasServName;
        port = edasServPort;
        this.user = user;
        this.passwd = passwd;
        
        CmdResponseManager.addQueueAddElementEventListener(this);
    }

    public void setUser(String user) {
        this.user = user;
    }
    public void setHost(String host) {
        this.host = host;
    }
    public void setPort(int port) {
        this.port = port;
    }

    public int getDataTpe() {
        return data_type;
    }

    public String[] getChannelDiscription() {
        return chanDis;
    }
    
	/**
	 * Expects host, port, user, password and data type, followed by zero or more channel
	 * descriptions in SiteInfo's format, and exits when given fewer than five arguments. After
	 * opening the port, it loops forever logging each miniSEED record it reads.
	 */
	public static void main(String args[]) throws IOException {
        Log4jConfig.loadForMain( "EdspServPort.properties" );
		EdspServPort csPort = null;
		
		String[] cDis = {"GD/TST/00/BHZ:BHE:BHN"};
		if(args.length >= 5){
			csPort = new EdspServPort(args[0], Integer.parseInt(args[1]), args[2], args[3]);
			if( args[4].equalsIgnoreCase("EDAS_EDSP") ){
				csPort.setDataType(DATA_TYPE_EDSP);
				logger.info(args[0] + " data type is: EDAS_EDSP");
			}
			// Every argument after the fifth replaces the default description list. With exactly
			// five arguments the list is empty, so no channel resolves.
			cDis = new String[args.length-5];
			for(int i=5; i<args.length; i++)
				cDis[i-5]=args[i];
			csPort.setChannelDiscription(cDis);
		} else {
			logger.debug("Usage:\n java cn.org.ralrivel.liss.port.EdspServPort edspServ port user password data_type");
			System.exit(-1);
		}
		try {
			csPort.openComServPort();
		} catch (IOException ex) {
			logger.warn(ex.getMessage(),ex);
			return;
		}

		byte[] buf = null;
		GenericMiniSeedRecord gmsr;
		while (true) {
			buf = csPort.readMiniSeedFrame();
			if (buf != null) {
				gmsr = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
				logger.info(gmsr);
			} else {
				logger.error("Could not read one miniseed packet");
			}
		}
	}

    public String getPasswd() {
        return passwd;
    }

    public String getUser() {
        return user;
    }

    public int getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    public boolean isRetransmit() {
        return retransmit;
    }

    public void setRetransmit(boolean retransmit) {
        this.retransmit = retransmit;
    }
}

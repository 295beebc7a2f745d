/*
 * Serves MR2002 data from a network client as DataFrames and Mini-SEED records. connect closes any
 * previous MR2002Client, opens a new one with the stored host, port and password, takes its
 * streams, and creates a fresh MR2002IO and a MiniSeedStreamEncoder that pulls frames from this
 * object. readDataFrame has MR2002IO parse one packet, sends an acknowledgement, and splits the
 * samples into E, N and Z frames. setChannelDiscription must run before readDataFrame, because the
 * channel locators come from the SiteInfo it builds. connect must precede readDataFrame,
 * readMiniSeedFrame and the encoder setters.
 */
package cn.org.ralrivel.liss.port.mr2002;

import cn.org.ralrivel.liss.port.ComServPortInf;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.MiniSeedStreamEncoder;
import cn.org.ralrivel.liss.port.SiteInfo;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class MR2002ServPort implements DataFrameInput, ComServPortInf {

	static Logger logger = Logger.getLogger(MR2002ServPort.class);

    private static final String[] compCode = {"E", "N", "Z"};

	private SiteInfo siteInfo = null;
	private String []chanDis;
	private int data_type = DATA_TYPE_MR2002;

 	String host;
 	int port;
 	String password;
    /**
     * Replaced by a new client on every connect.
     */
    MR2002Client client;
 	private MR2002IO mr2002IO;

    /**
     * Set to null at the start of connect and rebuilt only after a successful connect.
     */
    private MiniSeedStreamEncoder msis;
    private LogLostManager logLostManager = new LogLostManager();

	private DataInputStream dIn = null;
    private OutputStream outs = null;

    /**
     * Stores the connection settings only; nothing is opened until connect.
     */
    public MR2002ServPort(String ServName, int ServPort, String password) {
        host = ServName;
        port = ServPort;
        this.password = password;
    }

    /**
     * Before we open COM port, maybe some thing must be done first
     *
     * @return boolean
     * @throws IOException
     */
    public boolean prepareProcess() throws IOException {
        return true;
    }

   /**
     * Open the Communication Service Port to read data from the device that you
     * want to connect.
     * @return boolean
     * @throws IOException
     */
    public boolean connect() throws IOException {
    	// Returns true on success and throws on failure, so it never returns false.
    	boolean bvalue = false;
    	logger.info("Opening MR2002ServPort...");
    	try {
    		// A failure closing the old client is only logged and does not stop the reconnect.
    		if(client !=null) {
    	 		client.close();
    		}
    	} catch(IOException ioEx) {
    		logger.error("IOException: " + ioEx.getMessage());
    	}

    	try {
    		client = null;
    		msis = null;
    		client = new MR2002Client();
    		client.setHost(host);
    		client.setPort(port);
    		client.setPassword(password);
    		client.connect();
    		dIn = client.getInputStream();
    		outs = client.getOutputStream();
            mr2002IO = new MR2002IO();
    	} catch(IOException ex) {
    		logger.error("IOException: " + ex.getMessage());
    		// The new exception carries only the message of the original.
    		throw new IOException(ex.getMessage());
    	}

        msis = new MiniSeedStreamEncoder(this);
        logger.info("Opened MR2002ServPort...");
        bvalue = true;
        return bvalue;
    }

    public void openComServPort() throws IOException {
		connect();
    }

	public void close() {
		try {
			closeComServPort();
		} catch(IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
		}
	}

    /**
     * An IOException from client.close is logged rather than thrown, despite the declared
     * exception.
     */
    public void closeComServPort() throws IOException  {
		try {
	 		if(client !=null) {
	 			client.close();
	 		}
		} catch(IOException ioEx) {
			logger.error("IOException: " + ioEx.getMessage());
		}
	}

    /**
     * The encoder calls back into readDataFrame on this object for its input.
     */
    public byte[] readMiniSeedFrame() throws IOException {
        byte[] buf = msis.readMiniSeedRecord();
        return buf;
    }

    public void setDataType(int data_type) {
        this.data_type = data_type;
    }
    public void setChannelDiscription(String channDis[]) {

    	this.chanDis = channDis;
    	siteInfo = new SiteInfo(channDis, compCode);
    }

    public void setMaxCompressSamples(int maxSamples) {
        msis.setMaxSamplesInMiniSeed(maxSamples);
    }

    public void setSteimLevel(int level) {
        msis.setSteimInfo((short) level, (short) 7);
    }

    /**
     * Returns null when readMR2002Data returns -1. The ACK goes out after every successful read,
     * before the zero-rate check, so empty packets are acknowledged too.
     */
    public final DataFrame[] readDataFrame() throws IOException {

        int[] tempData = new int[400 * 2];

    	if(mr2002IO.readMR2002Data(dIn) != -1) {
    		mr2002IO.sendACK(outs);
    		// A frame with no samples gives sample rate 0 and is dropped.
    		if (mr2002IO.getSampleRate() == 0)
    			return null;
            DataFrame[] dfs = new DataFrame[3];
    		for (int f = 0; f < 3; f++) {
                dfs[f] = new DataFrame();
                // The sample rate sets both the frame length and sampRate, so the length computed
                // below is always 1000 ms; for example 100 samples * 1000 / 100.
                dfs[f].data = new int[mr2002IO.getSampleRate()];
                switch (f) {
                    case 0:
                    	tempData = mr2002IO.getDataX();
                        System.arraycopy(tempData, 0, dfs[f].data, 0, dfs[f].data.length);
                    	break;
                    case 1:
                    	tempData = mr2002IO.getDataY();
                        System.arraycopy(tempData, 0, dfs[f].data, 0, dfs[f].data.length);
                    	break;
                    case 2:
                    	tempData = mr2002IO.getDataZ();
                        System.arraycopy(tempData, 0, dfs[f].data, 0, dfs[f].data.length);
                    	break;
                }
                dfs[f].flag = 0;
                dfs[f].siteID = 0;
                dfs[f].time = mr2002IO.getTime();
                dfs[f].sampRate = mr2002IO.getSampleRate();
                // Site ID 0 and the component code select the locator from the SiteInfo built by
                // setChannelDiscription.
                dfs[f].setChannelLocator(siteInfo.getChannelLocator(dfs[f].siteID,compCode[f]));

                if( logLostManager != null && dfs != null) {
                    LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
                    timeInfo.date = dfs[f].time * 1000;
                    timeInfo.length = dfs[f].data.length * 1000 / dfs[f].sampRate;
                    logLostManager.log(dfs[f].getChannelLocator(), timeInfo);
                }
    		}
    		return dfs;
    	}
    	return null;

    }


	/**
	 * Expects host, port, password and then channel descriptions; with exactly three arguments the
	 * description array is empty. Fewer arguments log the usage at debug level and exit.
	 */
	public static void main (String[] args) throws IOException {
		Log4jConfig.loadForMain("MR2002ServPort.properties");
		MR2002ServPort csPort = null;

		String[] cDis = {"GD/TST/00/BHZ:BHE:BHN"};
		if(args.length >= 3) {

			csPort = new MR2002ServPort(args[0], Integer.parseInt(args[1]), args[2]);
			cDis = new String[args.length - 3];
			for(int i=3; i < args.length; i++) {
				cDis[i - 3] = args[i];
			}
			csPort.setChannelDiscription(cDis);
		} else {
			logger.debug("Usage:\n java cn.org.ralrivel.liss.port.MR2002ServPort host port password chanDis");
			System.exit(-1);
		}

        try {
            // A failed connect is only logged; the read loop still starts.
            csPort.openComServPort();
        } catch (IOException ex) {
        	logger.warn(ex.getMessage(), ex);
        }

        DataFrame[] dfs = null;
        // Runs until the process ends, printing the E frame of each packet or a loss message for
        // each null result.
        while (true) {
            dfs = csPort.readDataFrame();
            if (dfs != null) {
                System.err.println(dfs[0]);
            } else
                System.err.println("lost at least one second packet");
        }
	}

}

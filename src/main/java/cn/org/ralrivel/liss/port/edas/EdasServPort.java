/*
 * Feeds seismic data from an EDAS server into the MiniSEED pipeline. connect or openComServPort
 * replaces any earlier Edas24Client with a new one that logs in and switches real-time streaming
 * on, then builds a MiniSeedStreamEncoder that is given this object as its DataFrameInput.
 * readDataFrame pulls frames from the client and skips all but the EDAS_STEIM2 and EDAS_55AA
 * types. It decodes each kept frame, tags the results with the header's site ID and a channel
 * locator from siteInfo, and records their time spans in logLostManager. It also keeps the frame
 * number and first second in no and lastSecond, which openComServPort uses after a reconnect to
 * request the missed span when retransmit is on. setChannelDiscription has to run before the first
 * readDataFrame, because siteInfo stays null until then.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.liss.port.CmdResponseManager;
import cn.org.ralrivel.liss.port.ComServPortInf;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.MiniSeedStreamEncoder;
import cn.org.ralrivel.liss.port.SiteInfo;
import cn.org.ralrivel.util.Log4jConfig;
import cn.org.ralrivel.util.QueueAddElementEvent;
import cn.org.ralrivel.util.QueueAddElementEventListener;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 用来实现EDAS传递回来的地震数据分帧。
 * 
 */
public class EdasServPort implements ComServPortInf, DataFrameInput,
        QueueAddElementEventListener {
    static Logger logger = Logger.getLogger(EdasServPort.class);

    String host;

    int port;

    String user;

    String passwd;

    Edas24Client client = null;

    /**
     * Component codes by position: the decoded frame at index 0 becomes Z, index 1 becomes E and
     * index 2 becomes N; the same array seeds SiteInfo.
     */
    private static final String[] compCode = new String[] { "Z", "E", "N" };

    private SiteInfo siteInfo = null;

    private String[] chanDis;

    private int data_type = DATA_TYPE_STEIM2;

    /**
     * Set to null at the start of every reconnect and rebuilt only after a successful login, so
     * readMiniSeedFrame, setMaxCompressSamples and setSteimLevel need a completed connect or
     * openComServPort first.
     */
    private MiniSeedStreamEncoder msis;

    private LogLostManager logLostManager = new LogLostManager();

    /**
     * When true, openComServPort asks the server for the seconds lost between the last decoded
     * frame and the first frame after reconnecting.
     */
    private boolean retransmit = false;
    /**
     * First second of the last frame set that readDataFrame decoded; -1 means no data yet, which
     * keeps openComServPort from requesting a gap.
     */
    private long lastSecond = -1;
    /**
     * Header number of the last frame read, passed to requestData when retransmitting.
     */
    private int no;

    public EdasServPort(String edasServName, int edasServPort, String user,
            String passwd) {
        this.host = edasServName;
        this.port = edasServPort;
        this.user = user;
        this.passwd = passwd;
        // Registers with the static CmdResponseManager so queued command responses reach
        // QueueAddElementHandler; each new instance adds itself.
        CmdResponseManager.addQueueAddElementEventListener(this);
    }

    public void QueueAddElementHandler(QueueAddElementEvent e) {
        CmdResponseManager.Node node = (CmdResponseManager.Node) e.getValue();

        // Only CMD_2072_RSP responses are parsed into Rsp_2072_Frame, and a FrameParseException is
        // dropped without logging.
        if (node.gframe.getCmd() == GenericFrame.CMD_2072_RSP) {
            try {
                Rsp_2072_Frame dFrame = new Rsp_2072_Frame(node.gframe);
            } catch (FrameParseException ex) {
            }
        }
    }

    /**
     * Prepare for process.
     * 
     * @return true if prepare successful.
     */
    public boolean prepareProcess() throws java.io.IOException {
        // No preparation is needed here; the connection is made in connect or openComServPort.
        return true;
    }

    /**
     * connect to remote computer.
     * 
     * @return true if connected
     */
    public boolean connect() throws java.io.IOException {
        boolean bvalue = false;
        logger.info("Opening EdasServPort.");
        // Any earlier session is logged out first, and failures there are only logged so that a
        // dead connection cannot stop the reconnect.
        try {
            if (client != null)
                client.logout();
        } catch (Edas24Exception ex) { // ignore
            logger.error("Edas24Exception: " + ex.getMessage());
        } catch (IOException ioEx) { // ignore
            logger.error("IOException: " + ioEx.getMessage());
        }

        try {
            // Clearing client and msis first means a failed reconnect leaves neither the old
            // session nor the old encoder in place.
            client = null;
            msis = null; // wait for re-start
            client = new Edas24Client(host, port);
            client.login(user, passwd);
            client.rtsOn();
        } catch (Edas24Exception ex) {
            logger.error("Exception: " + ex.getMessage());
            // Edas24Exception is rethrown as IOException with the same message to fit the declared
            // throws clause.
            throw new IOException(ex.getMessage());
        }

        msis = new MiniSeedStreamEncoder(this);

        logger.info("Opened EdasServPort.");
        bvalue = true;
        return bvalue;
    }

    /**
     * Performs the same reconnect as connect, plus the optional gap request; it returns nothing
     * and reports failure only by exception.
     */
    public void openComServPort() throws IOException {
        logger.info("Opening EdasServPort.");
        try {
            if (client != null)
                client.logout();
        } catch (Edas24Exception ex) { // ignore
            logger.error("Edas24Exception: " + ex.getMessage());
        } catch (IOException ioEx) { // ignore
            logger.error("IOException: " + ioEx.getMessage());
        }

        try {
            client = null;
            msis = null; // wait for re-start
            client = new Edas24Client(host, port);
            client.login(user, passwd);
            client.rtsOn();

            // The gap request needs a known lastSecond, so the first open after construction never
            // asks for old data.
            if (retransmit && lastSecond != -1) {
                logger.info("Try to retransmit data from: "
                        + Long.toHexString(lastSecond) + ", "
                        + new Date(lastSecond * 1000));
                Edas24IPIO.Frame frame = null;
                DataFrame[] dfs = null;
                try {
                    // Reads until a data frame arrives and discards other frame types; this frame
                    // is used only for its start time.
                    do {
                        frame = client.getRtsFrame();
                    } while ((frame.header.type.get() != Edas24IPIO.Header.EDAS_STEIM2)
                            && (frame.header.type.get() != Edas24IPIO.Header.EDAS_55AA));
                    if (frame.header.type.get() == Edas24IPIO.Header.EDAS_STEIM2) {

                        Edas24IPIO.EDAS_STEIM2 steim2 = (Edas24IPIO.EDAS_STEIM2) frame.body;
                        dfs = steim2.decode();

                    } else if (frame.header.type.get() == Edas24IPIO.Header.EDAS_55AA) {
                        Edas24IPIO.EDAS_55AA edas = (Edas24IPIO.EDAS_55AA) frame.body;
                        dfs = edas.decode();

                    }
                    // request the gap between the last received second and the current frame
                    client.requestData(no, (int)(lastSecond + 1), (int)(dfs[0].time - lastSecond));
                } catch (Edas24IPIO.Edas24IPIOException ex) {
                    // A decode failure only skips the gap request; the new session stays open and
                    // the encoder is still built.
                    logger.warn(ex.getMessage(), ex);
                }
            }
        } catch (Edas24Exception ex) {
            logger.error("Exception: " + ex.getMessage());
            throw new IOException(ex.getMessage());
        }

        msis = new MiniSeedStreamEncoder(this);

        logger.info("Opened EdasServPort.");
    }

    /**
     * Logs out but keeps the client reference, so the next connect or openComServPort calls logout
     * on it again, where errors are only logged.
     */
    public void closeComServPort() throws IOException {
        try {
            if (client != null)
                client.logout();
        } catch (Edas24Exception ex) {
            logger.error("Edas24Exception: " + ex.getMessage());
        } catch (IOException ioEx) { // ignore
            logger.error("IOException: " + ioEx.getMessage());
        }
    }

    public byte[] readMiniSeedFrame() throws IOException {
        byte[] buf = msis.readMiniSeedRecord();
        return buf;
    }

    public void setDataType(int data_type) {
        this.data_type = data_type;
    }

    public void setChannelDiscription(String[] chanDis) {
        this.chanDis = chanDis;
        // Rebuilds siteInfo from the descriptions and the Z/E/N codes; readDataFrame looks channel
        // locators up in it.
        siteInfo = new SiteInfo(chanDis, compCode);
    }

    public void setMaxCompressSamples(int maxSamples) {
        msis.setMaxSamplesInMiniSeed(maxSamples);
    }

    public void setSteimLevel(int level) {
        msis.setSteimInfo((short) level, (short) 7);
    }

    /**
     * for primary use
     */
    public void close() {
        // Wraps closeComServPort for callers that cannot handle IOException; failures are logged
        // as warnings.
        try {
            closeComServPort();
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
        }
    }

    /**
     * read a whole data frame.
     * 
     * @return The data frames decoded from one received frame.
     */
    public DataFrame[] readDataFrame() throws IOException {
        DataFrame[] dfs = null;
        try {
            Edas24IPIO.Frame frame = null;
            // no is overwritten on every pass, so it ends holding the header number of the data
            // frame that stopped the loop.
            do {
                frame = client.getRtsFrame();
                no = frame.header.no.get();
            } while ((frame.header.type.get() != Edas24IPIO.Header.EDAS_STEIM2)
                    && (frame.header.type.get() != Edas24IPIO.Header.EDAS_55AA));
            if (frame.header.type.get() == Edas24IPIO.Header.EDAS_STEIM2) {

                Edas24IPIO.EDAS_STEIM2 steim2 = (Edas24IPIO.EDAS_STEIM2) frame.body;
                dfs = steim2.decode();

            } else if (frame.header.type.get() == Edas24IPIO.Header.EDAS_55AA) {
                Edas24IPIO.EDAS_55AA edas = (Edas24IPIO.EDAS_55AA) frame.body;
                dfs = edas.decode();

            }
            // A null decode result is logged and returned as null, leaving lastSecond unchanged.
            if (dfs == null) {
                logger.warn("From " + host + ":" + port + " Get It NULL");
                return null;
            }
            // Only the first decoded frame's second is kept, and the retransmit request later
            // starts one second after it.
            lastSecond = dfs[0].time;
            for (int i = 0; i < dfs.length; i++) {
                if(logger.isDebugEnabled()){
                    logger.debug("Site ID: " + frame.header.no.get());                    
                }
                // Every decoded frame takes the header's site ID, and its position picks the
                // component code, so the lookup key is the site ID plus Z, E or N.
                dfs[i].siteID = frame.header.no.get();
                dfs[i].setChannelLocator(this.siteInfo.getChannelLocator(dfs[i].siteID,
                        compCode[i]));
                // An empty station code is reported as an unknown locator that points at the
                // channel descriptions, but the frame is still returned.
                if (dfs[i].getChannelLocator().getStationCode().equals("")) {
                    logger.warn(host + ":" + port
                            + " got unknown ChannelLocator, may be need to config chanDisc.");

                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("From " + host + ":" + port + " Get It: "
                            + dfs.length + " : " + dfs[0]);                
            }
        } catch (Edas24IPIO.Edas24IPIOException ex) {
            // Decode errors become IOException, so callers see one failure type for both transport
            // and parsing.
            logger.error("Exception: " + ex.getMessage());
            logger.warn(ex.getMessage(), ex);
            throw new IOException(ex.getMessage());
        }

        // setLogLostManager(null) turns off time-span logging and returns the frames unchanged.
        if (logLostManager == null || dfs == null) {
            return dfs;
        }

        for (int i = 0; i < dfs.length; i++) {
            LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
            // Start time in milliseconds: time 10 with ns 500000000 gives 10000 + 500 = 10500.
            timeInfo.date = (dfs[i].time * 1000L) + (dfs[i].ns / 1000000L);
            // Duration in milliseconds from sample count and rate: 100 samples at 100 Hz give
            // 1000, and 50 samples at 20 Hz give 2500.
            timeInfo.length = (dfs[i].data.length * 1000) / dfs[i].sampRate;
            logLostManager.log(dfs[i].getChannelLocator(), timeInfo);
        }
        return dfs;
    }

    /**
     * @param logLostManager
     *            LogLostManager
     */
    public void setLogLostManager(LogLostManager logLostManager) {
        this.logLostManager = logLostManager;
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
     * For test whether match
     */
    public static void main(String[] args) throws IOException {
        // Test entry point; its arguments are host, port, user, password and data type, followed
        // by any number of channel descriptions.
        Log4jConfig.loadForMain("EdasServPort.properties");
        EdasServPort csPort = null;
        String[] cDis = { "GD/TST/00/BHZ:BHE:BHN" };

        // Arguments from the sixth on replace the built-in description list, so exactly five
        // arguments leave an empty list; host 5000 u p EDAS_STEIM2 GD/TST/00/BHZ:BHE:BHN yields a
        // one-entry list.
        if (args.length >= 5) {
            csPort = new EdasServPort(args[0], Integer.parseInt(args[1]),
                    args[2], args[3]);
            // Any other data type value leaves the field's default, which is the same
            // DATA_TYPE_STEIM2.
            if (args[4].equalsIgnoreCase("EDAS_STEIM2")) {
                csPort.setDataType(DATA_TYPE_STEIM2);
                logger.info(args[0] + " data type is: EDAS_STEIM2");
            }
            cDis = new String[args.length - 5];
            for (int i = 5; i < args.length; i++) {
                cDis[i - 5] = args[i];
            }
            csPort.setChannelDiscription(cDis);
        } else {
            // The usage text is logged at debug level before the process exits with status -1.
            logger
                    .debug("Usage:\n java cn.org.ralrivel.liss.port.EdasServPort edasServ edasPort user password data_type");
            System.exit(-1);
        }

        try {
            csPort.openComServPort();
        } catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
            return;
        }

        byte[] buf = null;
        // Reads and logs MiniSEED records until the process is stopped; a null record is logged
        // and the loop goes on.
        while (true) {
            buf = csPort.readMiniSeedFrame();
            if (buf != null) {
                GenericMiniSeedRecord gmsr = GenericMiniSeedRecord
                        .buildMiniSeedRecord(buf);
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

    /**
     * @return the retransmit
     */
    public boolean isRetransmit() {
        return retransmit;
    }

    /**
     * @param retransmit the retransmit to set
     */
    public void setRetransmit(boolean retransmit) {
        this.retransmit = retransmit;
    }

}

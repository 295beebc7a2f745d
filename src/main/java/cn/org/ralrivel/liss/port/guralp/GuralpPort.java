/*
 * Turns UDP packets into DataFrames for a MiniSeedStreamEncoder, which is built around this port
 * as its input. The UDP client and the channel descriptions must be set first; openComServPort
 * then closes and reconnects the client and creates the encoder. readDataFrame maps each packet's
 * stream id to a component letter and a site index, and carries a calibration flag from one call
 * to the next. It logs the time span of every frame to the LogLostManager, and it holds back
 * frames of the C and X components.
 */
package cn.org.ralrivel.liss.port.guralp;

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

public class GuralpPort implements ComServPortInf, DataFrameInput {
    static Logger logger = Logger.getLogger(GuralpPort.class);

    GuralpUDPClient guarlpUDPClient = null;

    /**
     * Index 3 ("X") and index 4 ("C") are the components readDataFrame holds back, and index 4
     * also triggers calibration marking.
     */
    private static final String[] compCode = {
        "Z", "E", "N", "X", "C"};
    private SiteInfo siteInfo = null;
    private String[] chanDis;

    private MiniSeedStreamEncoder msis;
    private LogLostManager logLostManager = new LogLostManager();

    public void open() {
    }

    public boolean prepareProcess() {
        return true;
    }

    public boolean connect() throws IOException {
        openComServPort();
        return true;
    }

    /**
     * @throws IOException
     */
    public void openComServPort() throws IOException {
        logger.info("close GuralpClient.");
        close();
        logger.info("Opening GuralpClient.");
        guarlpUDPClient.connect();
        msis = new MiniSeedStreamEncoder(this);
        logger.info("Opened GuralpPort.");
    }

    /**
     * @return byte[]
     * @throws IOException
     */
    public byte[] readMiniSeedFrame() throws IOException {
        byte[] buf = msis.readMiniSeedRecord();
        return buf;
    }

    private int data_type = DATA_TYPE_GCF;
    /**
     * @param data_type int
     */
    public void setDataType(int data_type) {
        this.data_type = data_type;
    }

    /**
     * @param chanDis String[]
     */
    public void setChannelDiscription(String[] chanDis) {
        this.chanDis = chanDis;
        // SiteInfo is built from these descriptions and the component codes, and it turns a site
        // index and component into the channel locator of each frame.
        siteInfo = new SiteInfo(chanDis, compCode);
    }

    /**
     * <p>
     * The maximun count of sampling in a mini-seed frame.
     * <p>
     * @param maxSamples samples per mini-seed
     */
    public void setMaxCompressSamples(int maxSamples) {
        // msis exists only after openComServPort, so calling this earlier throws a
        // NullPointerException.
        this.msis.setMaxSamplesInMiniSeed(maxSamples);
    }

    public void close() {
        if (guarlpUDPClient != null)
            guarlpUDPClient.close();
    }

    /**
     * Both values are kept across reads: a C frame sets the flag to unknown and stores its time,
     * and a later frame more than 60 s from that time resets both.
     */
    private long caliTime = -1;
    private int caliFlag = DataFrame.CALI_FLAG_NORMAL;

    /**
     * @return DataFrame[]
     * @throws IOException
     */
    public DataFrame[] readDataFrame() throws IOException {
        GuralpPacket gp = guarlpUDPClient.getGuralpPacket();
        if (gp == null)
            return null;
        // Packets from a null read or with rates below 10 Hz give null, so the caller gets no
        // frame for that read.
        if (gp.getSampleRate() < 10) {
            return null;
        }
        if (logger.isDebugEnabled())
            logger.debug(gp);
        String streamId = gp.getStreamId();
        // The stream id needs at least 6 characters, with digits from index 5 on: for "ABCDZ2",
        // comp is "Z" and tap is 2, so the site index is 0.
        String comp = streamId.substring(4, 5).toUpperCase();
        int tap = Integer.parseInt(streamId.substring(5));
        DataFrame[] dfs = new DataFrame[1];
        dfs[0] = new DataFrame();
        dfs[0].time = gp.getStartTime().getTime() / 1000;
        // The start time is always whole seconds, so the nanosecond part is zero.
        dfs[0].ns = 0;
        dfs[0].siteID = tap % 2;
        dfs[0].setChannelLocator(siteInfo.getChannelLocator(dfs[0].siteID, comp));
        if (comp.equals(this.compCode[4])) {
            caliFlag = DataFrame.CALI_FLAG_UNKNOWN;
            caliTime = dfs[0].time;
            logger.info("Station " + dfs[0].getChannelLocator() + " detect calibration.");
        } else if (Math.abs(caliTime - dfs[0].time) > 60) {
            caliFlag = DataFrame.CALI_FLAG_NORMAL;
            caliTime = -1;
        }
        dfs[0].flag = caliFlag;
        dfs[0].sampRate = gp.getSampleRate();
        dfs[0].data = gp.getData();
        if (logger.isDebugEnabled())
            logger.debug(dfs[0]);
        if (logLostManager != null && dfs != null) {
            for (int i = 0; i < dfs.length; i ++) {
                LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
                timeInfo.date = dfs[i].time * 1000 + dfs[i].ns / 1000000;
                // The span is in milliseconds, so 100 samples at 100 Hz give 1000.
                timeInfo.length = (dfs[i].data.length * 1000) / dfs[i].sampRate;
                logLostManager.log(dfs[i].getChannelLocator(), timeInfo);
            }
        }

        // C and X component frames are not passed on
        if (comp.equals(compCode[4]) || comp.equals(compCode[3]))
            return null;
        else
            return dfs;
    }

    /**
     * @return int
     */
    public int getDataTpe() {
        return data_type;
    }

    /**
     * @return String[]
     */
    public String[] getChannelDiscription() {
        return chanDis;
    }

    public void setGuarlpUDPClient(GuralpUDPClient guarlpUDPClient) {
        this.guarlpUDPClient = guarlpUDPClient;
    }

    public String getHost() {
        return guarlpUDPClient.getHost();
    }

    public int getPort() {
        return guarlpUDPClient.getPort();
    }

    public void setLogLostManager(LogLostManager logLostManager) {
        this.logLostManager = logLostManager;
    }

    /**
     * Needs a host, a port and one or more channel descriptions, each argument from the third on
     * being one description; with fewer than 3 arguments it exits.
     */
    public static void main(String[] args) throws IOException {

        Log4jConfig.loadForMain("GuralpPort.properties");
        GuralpPort csPort = null;

        String[] cDis = {"GD/TST/00/BHZ:BHE:BHN"};
        if (args.length >= 3) {
            GuralpUDPClient client = new GuralpUDPClient();
            client.setHost(args[0]);
            client.setPort(Integer.parseInt(args[1]));

            csPort = new GuralpPort();
            csPort.setGuarlpUDPClient(client);
            cDis = new String[args.length - 2];
            for (int i = 2; i < args.length; i++) {
              cDis[i - 2] = args[i];
            }
            csPort.setChannelDiscription(cDis);
        }
        else {
            logger.debug("Usage:\n java cn.org.ralrivel.liss.port.GuralpPort host port chanDisc");
            System.exit( -1);
        }

        try {
           // A failed open is only logged, and the read loop below still runs.
           csPort.openComServPort();
        }
        catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
        }

        DataFrame[] dfs = null;
        byte[] buf = null;

        // Reads records forever, logging each decoded record or an error when none could be read.
        while (true) {
          buf = csPort.readMiniSeedFrame();
          if (buf != null) {
              GenericMiniSeedRecord gmsr = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
              logger.info(gmsr);
          }
          else
              logger.error("Could not read one miniseed packet");
        }
    }
}

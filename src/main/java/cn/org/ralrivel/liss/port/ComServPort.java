/*
 * Connects to a comserv over TCP and turns its stream into MiniSEED records or decoded data
 * frames. openComServPort opens the socket, picks a frame reader for the configured data type and
 * wraps it in a MiniSeedStreamEncoder. readMiniSeedFrame then pulls encoded records and
 * readDataFrame pulls raw frames from that same reader. Data type and channel descriptions are
 * read only at open, so set them first; setMaxCompressSamples needs the encoder and so works only
 * after a successful open.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.liss.port.altus.AltusInputStream;
import cn.org.ralrivel.liss.port.edas.DataFrameInputStream;
import cn.org.ralrivel.liss.port.edas.GenericFrame;
import cn.org.ralrivel.liss.port.geotech.GeoTechInputStream;
import cn.org.ralrivel.liss.port.guralp.GuralpInputStream;
import cn.org.ralrivel.liss.port.mr2002.MR2002InputStream;
import cn.org.ralrivel.liss.port.tde.TdeInputStream;
import cn.org.ralrivel.liss.port.tyt.TytInputStream;
import cn.org.ralrivel.util.Log4jConfig;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

public class ComServPort implements ComServPortInf {
    static Logger logger = Logger.getLogger(ComServPort.class);
    String comServName;
    int comServPort;
    Socket comSocket = null;           //作为请求数据的Socket
    /**
     * Channel descriptions handed to each reader, in the form "GD/TST/00/BHZ:BHE:BHN" used by
     * main.
     */
    private String[] chanDis;
    //Define data type is EDAS.
    private int data_type = DATA_TYPE_EDAS;
    private DataFrameInput dFrameIn;
    private MiniSeedStreamEncoder msis;
    private String[] stationCode;
    /**
     * Site id placed in the no-argument request frame; starts at 1 and follows EDAS_REQ reads.
     */
    private int original_site_id = 1;


    public ComServPort(String comServName, int comServPort) {
        this.comServName = comServName;
        this.comServPort = comServPort;
    }

    /**
     * After close, readMiniSeedFrame throws IOException until the port is opened again.
     */
    public void close() {
        try {
            if (comSocket != null) {
                comSocket.close();
            }
            comSocket = null;
            dFrameIn = null;
            msis = null;
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }
    }

    public boolean accept(GenericMiniSeedRecord gmsr) {
        return true;
    }

    public String[] getStationCode() {
        return stationCode;
    }

    public void setStationCode(String[] stationCode) {
        this.stationCode = stationCode;
    }

    /**
     * Swallows the open failure, which is only logged; readMiniSeedFrame then throws IOException
     * until the port is opened.
     */
    public void open() {
        try {
            openComServPort();
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
        }
    }

    //Open ComServPort
    public void openComServPort() throws IOException {
        logger.info("Opening ComServPort.");

        // Drops any earlier connection so reopening replaces it; the fields are nulled before
        // connecting, so a failed connect leaves the port closed and readMiniSeedFrame throwing.
        if (comSocket != null) {
            comSocket.close();
        }
        comSocket = null;
        dFrameIn = null;
        msis = null;

        // The read timeout set next makes a blocked read give up after 120 * 1000 = 120000 ms, two
        // minutes, with a SocketTimeoutException, which is an IOException.
        comSocket = new Socket(comServName, comServPort);
        //Set timeout for read data
        comSocket.setSoTimeout(120 * 1000);
        //Define DataFrameInputStream for read frames
        if (data_type == DATA_TYPE_EDAS) {
            // Every reader gets the same "host:port" label and channel descriptions; types that
            // also write to the device get the socket's output stream.
            dFrameIn = new DataFrameInputStream(comSocket.getInputStream(),
                    comServName + ":" + comServPort, chanDis);
        } else if (data_type == DATA_TYPE_EDAS_REQ) {
            DataFrameInputStream dFrameIn1 = new DataFrameInputStream(comSocket.getInputStream(),
                    comServName + ":" + comServPort, chanDis);
            // EDAS_REQ differs from EDAS only by giving the reader the socket's output stream.
            dFrameIn1.setRequest(comSocket.getOutputStream());
            dFrameIn = dFrameIn1;
        } else if (data_type == DATA_TYPE_ALTUS) {
            dFrameIn = new AltusInputStream(comSocket.getInputStream(), comServName + ":" + comServPort, chanDis);
        } else if (data_type == DATA_TYPE_DR24) {
            dFrameIn = new GeoTechInputStream(
                    comSocket.getInputStream(), comSocket.getOutputStream(),
                    comServName + ":" + comServPort, chanDis);
        } else if (data_type == DATA_TYPE_TYT) {
            dFrameIn = new TytInputStream(comSocket.getInputStream(), comServName + ":" + comServPort, chanDis);
        } else if (data_type == DATA_TYPE_TDE_SERIAL) {
            dFrameIn = new TdeInputStream(comSocket.getInputStream(), comServName + ":" + comServPort, chanDis);
        } else if (data_type == DATA_TYPE_GCF_SERIAL) {
            dFrameIn = new GuralpInputStream(
                    comSocket.getInputStream(), comSocket.getOutputStream(),
                    comServName + ":" + comServPort,
                    chanDis);
        } else if (data_type == DATA_TYPE_MR2002) {
            dFrameIn = new MR2002InputStream(
                    comSocket.getInputStream(), comSocket.getOutputStream(),
                    comServName + ":" + comServPort, chanDis);
        }

        //DataFrame --> MiniSeedStreamEncoder
        msis = new MiniSeedStreamEncoder(dFrameIn);

        logger.info("Opened ComServPort.");
    }

    //request new dataframe
    public void requestNewDataFrame(byte[] buf) throws IOException {
        // Sends the caller's bytes unchanged and flushes so the request goes out at once.
        comSocket.getOutputStream().write(buf);
        comSocket.getOutputStream().flush();
    }

    //request new dataframe with a 1012 frame for the current site id
    public void requestNewDataFrame() throws IOException {
        // original_site_id stays 1 until an EDAS_REQ readDataFrame updates it.
        comSocket.getOutputStream().write(GenericFrame.build_1012_3C_Frame(original_site_id, 0));
        comSocket.getOutputStream().flush();
    }

    //read Dataframe
    public DataFrame[] readDataFrame() throws IOException {
        // Returns null instead of throwing, both when the reader gives null and when it throws
        // IOException, so callers treat null as a lost read and can keep calling.
        DataFrame[] adFrame = null;
        try {
            adFrame = dFrameIn.readDataFrame();
            if (adFrame == null) {
                logger.warn("From " + comServName + ":" + comServPort + " Get It NULL");
                return null;
            } else if (data_type == DATA_TYPE_EDAS_REQ) {
                DataFrameInputStream dFrameIn1 = (DataFrameInputStream) dFrameIn;
                // Keeps the site id the EDAS_REQ reader last saw, so the next no-argument
                // requestNewDataFrame targets that site.
                original_site_id = dFrameIn1.get_original_site_id();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("From " + comServName + ":" + comServPort + " Get It!");
            }
            return adFrame;
        } catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
            return null;
        }
    }

    //get miniSeed frame
    public byte[] readMiniSeedFrame() throws IOException {
        // A null encoder means the port is not open; the IOException lets the reader loop log it
        // and retry.
        if (msis == null)
            throw new IOException("ComServPort " + comServName + ":" + comServPort + " is not open");
        byte[] buf = msis.readMiniSeedRecord();
        return buf;
    }

    //define data_type
    public void setDataType(int data_type) {
        this.data_type = data_type;
    }

    public void setChannelDiscription(String[] chanDis) {
        this.chanDis = chanDis;
    }

    public void setMaxCompressSamples(int maxSamples) {
        // Needs an open port, since msis is created only by openComServPort.
        msis.setMaxSamplesInMiniSeed(maxSamples);
    }

    public int getDataType() {
        return data_type;
    }

    public OutputStream getOutputStream() throws IOException {
        return comSocket.getOutputStream();
    }

    public String[] getChannelDiscription() {
        return chanDis;
    }

    public static void main(String[] args) throws IOException {
        //Load logging configuration
        Log4jConfig.loadForMain("ComServPort.properties");
        // Initilialize comServPort
        ComServPort csPort = null;
        DataFrame[] dfs = null;
        //至少包含comServ、comPort和data_type三个参数
        //这里是针对1-K通道的Client
        String[] cDis = {"GD/TST/00/BHZ:BHE:BHN"};
        // An unrecognised type name leaves the default EDAS in place.
        if (args.length >= 3) {
            csPort = new ComServPort(args[0], Integer.parseInt(args[1]));
            //Set Data Type
            if (args[2].equalsIgnoreCase("EDAS")) {
                csPort.setDataType(ComServPortInf.DATA_TYPE_EDAS);
                logger.info(args[0] + " data type is: EDAS");
            } else if (args[2].equalsIgnoreCase("EDAS_REQ")) {
                csPort.setDataType(ComServPortInf.DATA_TYPE_EDAS_REQ);
                logger.info(args[0] + " data type is: EDAS_REQ");
            } else if (args[2].equalsIgnoreCase("ALTUS")) {
                csPort.setDataType(ComServPortInf.DATA_TYPE_ALTUS);
                logger.info(args[0] + " data type is: ALTUS");
            } else if (args[2].equalsIgnoreCase("DR24")) {
                csPort.setDataType(ComServPortInf.DATA_TYPE_DR24);
                logger.info(args[0] + " data type is: DR24");
            } else if (args[2].equalsIgnoreCase("TYT")) {
                csPort.setDataType(ComServPortInf.DATA_TYPE_TYT);
                logger.info(args[0] + " data type is: TYT");
            }

            // Arguments from the fourth on replace the default channel descriptions; with exactly
            // three arguments the list is empty.
            cDis = new String[args.length - 3];
            for (int i = 3; i < args.length; i++) {
                cDis[i - 3] = args[i];
            }
            //Set Channel Discription
            csPort.setChannelDiscription(cDis);
        } else {
            logger.error("Usage:\n java cn.org.ralrivel.liss.port.ComServPort comServ comPort data_type");
            System.exit(-1);
        }
        try {
            csPort.openComServPort();
        } catch (IOException e2) {
            logger.error(e2.getMessage(), e2);
            System.exit(-1);
        }
        //Request new data frame
        //1072 frame. For _EDAS_REQ,need not use this code
        csPort.requestNewDataFrame(GenericFrame.build_1072_Frame());
        //read dfs from server one by one
        for (; ; ) {
            // Reads forever; null here covers both a null batch and a logged IOException.
            dfs = csPort.readDataFrame();
            if (dfs != null) {
                // Logs only the first frame of each batch.
                logger.info(dfs[0]);
            } else {
                logger.info("Lost at least one second packet");
            }
        }
    }
}

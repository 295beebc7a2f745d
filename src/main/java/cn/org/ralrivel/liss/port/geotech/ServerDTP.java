/*
 * Receives Smart24 data frames from a digitizer over a passive data socket, decodes each channel
 * into DataFrames, and forwards the resulting MiniSEED records to a ToServerInf sink. ServerPI
 * calls setServerPI, setToServerInf and enterPassiveMode before dtp. dtp accepts one connection
 * and then loops pulling records from a MiniSeedStreamEncoder, which calls back into readDataFrame
 * to read frames from the socket stream that dtp opened. Each 512-byte record gets a six-digit
 * sequence number stamped at its start before it is written out. The date parser and the number
 * formatter are static, so every instance and client thread shares them.
 */
package cn.org.ralrivel.liss.port.geotech;

import cn.org.ralrivel.liss.port.ComServPortInf;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.MiniSeedStreamEncoder;
import cn.org.ralrivel.liss.port.SiteInfo;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.util.Canadian;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class ServerDTP implements ComServPortInf, DataFrameInput {
    static Logger logger = Logger.getLogger(ServerDTP.class);
    /**
     * Pads the sequence counter to six digits, so 42 becomes "000042"; it is static and shared, so
     * each use locks on it.
     */
    private static DecimalFormat fmt = new DecimalFormat("000000");
    /**
     * Static and shared by every instance; setServerPI switches it to UTC, so parsing before that
     * call uses the default zone. SimpleDateFormat is not thread-safe and each client runs on its
     * own thread, so every use synchronizes on it.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyDDD HH:mm:ss.SSS");
    private ServerPI serverPI;
    private String dataHost;
    /**
     * Default only; enterPassiveMode replaces it with the port the system picks.
     */
    private int dataPort = 4010;
    /**
     * Opened by enterPassiveMode and closed by dtp as soon as one client has connected.
     */
    private ServerSocket dataServerSocket = null;
    /**
     * Assigned by dtp from the accepted data socket; readDataFrame reads every frame from it, so
     * it is null until dtp has accepted.
     */
    private DataInputStream reader;
    private DataOutputStream writer;
    private Smart24IO smart24IO = new Smart24IO();
    private ToServerInf toServerInf =null;
    /**
     * Component codes handed to SiteInfo together with the channel descriptions.
     */
    private static final String[] compCode = new String[] { "Z", "E", "N" };
    private SiteInfo siteInfo= null;
    private String[] chanDis;
    private int data_type =DATA_TYPE_SMART24;
    private MiniSeedStreamEncoder miniSeedInputStream;
    /**
     * Per-instance record counter, kept in 0..999999 by incSEQ.
     */
    int seq = 0;
    /**
     * Receives the start time and duration of every decoded channel frame; setting it to null
     * turns that logging off.
     */
    private LogLostManager logLostManager = new LogLostManager();

    public ServerDTP() {
    }

    public ServerDTP(ServerPI serverPI) {
        setServerPI(serverPI);
    }

    /**
     * @param serverPI
     */
    public void setServerPI(ServerPI serverPI) {
        this.serverPI = serverPI;
        synchronized (sdf) { sdf.setTimeZone(TimeZone.getTimeZone("UTC")); }
    }

    /**
     * Public, so a subclass can return a different encoder; the encoder pulls its input through
     * this object's readDataFrame.
     */
    public MiniSeedStreamEncoder createMiniSeedInputStream() {
        logger.warn("Create MiniSeedInputStream");
        return new MiniSeedStreamEncoder(this);//用this的method传递数据
    }
    
    public void setLogLostManager(LogLostManager logLostManager) {
        this.logLostManager = logLostManager;
    }
    
    /**
     * Without a sink, dtp drops every record and readDataFrame uses the default network code "XX".
     */
    public void setToServerInf(ToServerInf toServerInf) {
        this.toServerInf = toServerInf;
    }
    
    /**
     * A null value is tolerated, because readDataFrame creates a default reader on first use.
     */
    public void setSmart24IO(Smart24IO smart24IO) {
        this.smart24IO = smart24IO;
    }

    
    //Data Transfer Port method
    public void setDataPort(String host, int port) {
        // Both values are overwritten the next time enterPassiveMode runs.
        dataHost = host;
        dataPort = port;
    }

    public int getDataPort() {
        return dataPort;
    }

    /**
     * Opens a listener on a free port, closing any earlier listener first, and returns that port
     * so ServerPI can send it to the client. setServerPI must have been called first, because the
     * host address comes from serverPI.
     */
    public int enterPassiveMode() throws IOException {
        if(dataServerSocket != null)
            dataServerSocket.close();
        // Port 0 lets the system choose a free port, and a backlog of 1 matches the single data
        // connection that dtp accepts.
        dataServerSocket = new ServerSocket(0,1);
        // If the client does not connect within 60 seconds, accept in dtp throws a
        // SocketTimeoutException, an IOException, which dtp logs and rethrows.
        dataServerSocket.setSoTimeout(60000);
        dataPort = dataServerSocket.getLocalPort();
        dataHost = serverPI.getLocalHostAddress();
        logger.info("DataPort Listening on : " + dataPort);
        return dataPort;
    }

    /**
     * Blocks until the data connection fails: the loop has no normal exit, so it ends only when an
     * IOException is thrown. The finally block then closes the streams and the socket.
     */
    public void dtp() throws IOException{
        Socket dataSocket = null;
        try {
            dataSocket = dataServerSocket.accept();
            // Closing the listener right after accept means each call to enterPassiveMode serves
            // exactly one data connection.
            dataServerSocket.close();
            logger.info("DataPort accept client: " + 
                dataSocket.getInetAddress().getHostAddress() + ":" + dataSocket.getPort());
            // With linger set, close blocks for up to 5 seconds while unsent data is flushed.
            dataSocket.setSoLinger(true, 5);
            reader = new DataInputStream(dataSocket.getInputStream());
            writer = new DataOutputStream(dataSocket.getOutputStream());

            // A new encoder is built for every connection, so no encoder state carries over from
            // an earlier client.
            miniSeedInputStream = createMiniSeedInputStream();
            miniSeedInputStream.setDataFrameInput(this);//Datas come from this, 本类要实现readDataFrame()
            byte[] buf;
            while(true){
                // A null result is skipped, and the loop simply asks for the next record.
                buf = miniSeedInputStream.readMiniSeedRecord();
                if(toServerInf != null&& buf != null) {

                    //write a 6 digit sequence number at the start of each 512 byte record
                    int indx= 0;
                    // One buffer can hold several records, and each gets its own number. For
                    // example, a 1024-byte buffer is stamped at offsets 0 and 512 with seq values
                    // n and n+1.
                    while (indx < buf.length) {
                    	try {
                    		// The six ASCII digits overwrite the MiniSEED fixed header's
                    		// six-character sequence number field.
                    		synchronized (fmt) { System.arraycopy(fmt.format(seq).getBytes(),0,buf,indx,6); }
                    		this.incSEQ();
                    	}catch(NullPointerException npEx) {
                    		logger.warn(fmt.format(seq));
                    		try {
                    			FileOutputStream fos = new FileOutputStream("errorInServerDTP.bin");
                                fos.write(buf);
                                fos.flush();
                                fos.close();
                    		}catch(IOException ioEx) {
                    			logger.warn(ioEx.getMessage(), ioEx);
                    		}
                    	}
                    	indx += 512;
                    }
                    if(logger.isDebugEnabled())
                        logger.debug(GenericMiniSeedRecord.buildMiniSeedRecord(buf));
                    toServerInf.write(buf);
                }
            }
        }catch (ConnectException ce) {
            logger.error(ce.getMessage(), ce);
            throw ce;
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw e;
        }finally {
            try {
                if (writer != null) writer.close();
                if (reader != null) reader.close();
                if (dataSocket != null) dataSocket.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Wraps back to 0 after 999999, so the value always fits the six-digit field.
     */
    public void incSEQ() {
        seq = (seq + 1) % 1000000;
    }

    /**
     * Get network ID string
     * @param stn String station name
     * @return String A 2 char network value
     */
    private String getNetworkID(String stn) {
        // The loop checks every station code and the last match wins; the result is the first two
        // characters of that code. For example, code "CNBJI" with stn "BJI" gives "CN". An empty
        // stn matches every code, because endsWith("") is true. Callers must make sure toServerInf
        // is not null.
        String net = "XX";
        for (int i = 0; i < toServerInf.getStationCode().length; i++) {
            if (toServerInf.getStationCode()[i].endsWith(stn)) {
                net = toServerInf.getStationCode()[i].substring(0, 2);
            }
        }
        return net;
    }

    /**
     * Read one SMILE data packet into an array of DataFrames, one per channel
     * @return DataFrame[] the decoded frames, or null if the packet could not be decoded
     * @throws IOException
     */
    public DataFrame[] readDataFrame() throws IOException {
        // Called by the encoder for each frame it needs; the read blocks on the socket. A null
        // return means the whole frame was thrown away: either it was not a data frame or one of
        // its channels failed a check.
        DataFrame[] dfs = null;

        //Read in smart24 data frame from socket
        if (smart24IO == null) smart24IO = new Smart24IO();
        Smart24IO.CDFrame cdFrame = smart24IO.readCDFrame(reader);
        if(logger.isDebugEnabled()) {
            logger.debug("Received CD Frame: \r\n" + cdFrame);
        }

        // Control or other non-data frames are not decoded and give null.
        if (cdFrame.getCDFrameHeader().type == Smart24IO.FRAME_TYPE_DATA) {
            //The SMILE data frame comes as a byte array.  It needs to be decompressed and turned into an array of DataFrames
            Smart24IO.CDFrameData cdframeData = (Smart24IO.CDFrameData) cdFrame.getCDFrameBody();
            //One subframe for each channel
            int numChan = cdframeData.numChannel;
            // Stops the channel loop from indexing past the subframe array.
            if (cdframeData.subframe == null || numChan < 0 || numChan > cdframeData.subframe.length) {
                logger.warn("Invalid channel count in data frame: " + numChan);
                return null;
            }
            dfs = new DataFrame[numChan];
            //Extract all the info for each DataFrame
            for (int i = 0; i < numChan; i++) {
                dfs[i] = new DataFrame();
                // The description needs 14 bytes: four flag bytes followed by ten characters of
                // station, channel and location.
                if (cdframeData.subframe[i] == null
                        || cdframeData.subframe[i].channelDiscription == null
                        || cdframeData.subframe[i].channelDiscription.length < 14) {
                    logger.warn("Invalid channel description in subframe " + i);
                    return null;
                }
                //the first byte of channel discrbution
                int auth = cdframeData.subframe[i].channelDiscription[0];
                // An authenticated channel causes the whole frame to be rejected, not just that
                // channel.
                if(auth ==1) {
                    logger.warn("decompress authentication data is not implemented.");
                    return null;
                }
                //the second byte of channel discrbution
                int compress = cdframeData.subframe[i].channelDiscription[1];
                //the third byte of channel discrbution ,Sensor Type
                int sensorType = cdframeData.subframe[i].channelDiscription[2];
                //the 4th byte of channel discrbution, calibration data
                int calibdata = cdframeData.subframe[i].channelDiscription[3];
                //calibration flag, bit 3 of the second channel status byte
                int calibFlag = (cdframeData.subframe[i].channelStatus[1] & 0x0F)>>>3&1;
                // Uses the platform default charset. For example, "BJI  BHZ00" splits into station
                // "BJI", channel "BHZ" and location "00".
                String chanDes = new String(cdframeData.subframe[i].channelDiscription, 4, 10);
                if(logger.isDebugEnabled()) logger.info("Channel Desc: " + chanDes);
                // Under a multibyte default charset, ten bytes can decode to fewer than ten chars;
                // this check keeps the substring calls below within range.
                if (chanDes.length() < 10) {
                    logger.warn("Invalid channel description: " + chanDes);
                    return null;
                }
                String stn = chanDes.substring(0, 5).trim();
                String net = "XX";
                if (toServerInf != null) net = getNetworkID(stn); //without ToServerInf, use default XX net
                String chan = chanDes.substring(5, 8).trim();
                String loc = chanDes.substring(8, 10).trim();
                dfs[i].setChannelLocator(new ChannelLocator(net, stn, loc, chan));
                // The calibration bit picks CALI_FLAG_UNKNOWN; with the bit clear the frame is
                // marked CALI_FLAG_NORMAL.
                dfs[i].flag = (calibFlag==1)? DataFrame.CALI_FLAG_UNKNOWN : DataFrame.CALI_FLAG_NORMAL;
                if(dfs[i].flag >0)  logger.info(dfs[i].getChannelLocator() + " got calibration");

                //set time
                try {
                    //parse the time stamp in the String
                    Date datTime;
                    synchronized (sdf) {
                        // The pattern reads a year, a day-of-year and the time; parsing is in UTC
                        // once setServerPI has run.
                        datTime = sdf.parse(new String(cdframeData.subframe[i].timestamp));
                    }
                    // Splits epoch milliseconds into seconds and nanoseconds. For example, 1234567
                    // ms gives time 1234 and ns 567000000.
                    dfs[i].time = datTime.getTime() /1000;//seonds
                    dfs[i].ns = (datTime.getTime() % 1000)*1000000l;
                    if(dfs[i].ns == 1000000000l) {
                        dfs[i].time += 1;
                        dfs[i].ns = 0;
                    }
                } catch (Exception pEx) {//NumberFormatException and ParseException
                    logger.warn("Subframe time is invalid: " + new String(cdframeData.subframe[i].timestamp));
                    logger.info(cdframeData);                    
                }

                // frameTimeLength is the divisor on the next line, so a zero or negative value
                // must be caught first.
                if (cdframeData.subframe[i].frameTimeLength <= 0) {
                    logger.warn("Invalid subframe time length: " + cdframeData.subframe[i].frameTimeLength);
                    return null;
                }
                // Uses integer division, with the frame length in milliseconds. For example, 100
                // samples over 1000 ms gives 100 Hz, while 1 sample over 2000 ms gives 0.
                dfs[i].sampRate = cdframeData.subframe[i].samples*1000/cdframeData.subframe[i].frameTimeLength;
                // A channel slower than one sample a second gets rate 0, which nothing downstream
                // can divide by.
                if (dfs[i].sampRate == 0) {
                    logger.warn("Sample rate below 1 Hz is not supported: " + chanDes);
                    return null;
                }

                //decompress the data
                switch(compress) {
                case 0://no compress
                    // Uncompressed data holds 32-bit big-endian integers, four bytes per sample.
                    // An exception here is ignored, so data stays unassigned.
                    try {
                        dfs[i].data = decompress(cdframeData.subframe[i].data);
                    } catch (Exception e) {
                    }
                    break;
                case 1://Canadian compression
                    try {
                        // The sample count is passed in explicitly because the compressed length
                        // alone does not give it.
                        dfs[i].data = Canadian.decompress(cdframeData.subframe[i].data, cdframeData.subframe[i].samples);
                    } catch (Canadian.DecompressionException dEx) {
                        logger.warn("Decompress error.");
                        // A failure in one channel discards the frames of all channels.
                        return null;
                    }
                    break;
                default://other types
                    logger.warn("Counld not decompress this type data.");
                    return null;
                }
            }

            //处理异常大量丢包
            if (logLostManager != null ) {
                if (dfs != null) {
                    for (int i = 0; i < dfs.length; i++) {
                        LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
                        // Start time is in epoch ms. For example, time 1234 with ns 567000000
                        // gives 1234567; 100 samples at 100 Hz give a length of 1000 ms.
                        timeInfo.date = (dfs[i].time*1000)+ (dfs[i].ns / 1000000);
                        // Duration in ms. If data was left null, this line throws.
                        timeInfo.length = (dfs[i].data.length*1000) / dfs[i].sampRate ;
                        logLostManager.log(dfs[i].getChannelLocator(), timeInfo);
                    }
                }
            }
        }
        else {
            logger.warn("DATA is not Smart24IO.FRAME_TYPE_DATA, type=" + cdFrame.getCDFrameHeader());
            return null;
        }

        return dfs;
    }

    /**
     * Decompress the data into ints
     * @param buf byte[]
     * @return int[]
     * @throws IOException
     */
    private int[] decompress(byte[] buf) throws IOException {
        // Any trailing bytes past a multiple of four are ignored; for example, 10 bytes give 2
        // samples.
        int n = buf.length / 4;
        DataInputStream di = new DataInputStream(new ByteArrayInputStream(buf));
        int[] data = new int[n];
        for (int i = 0; i < data.length; i++)
            data[i] = di.readInt();
        return data;
    }

    /* (non-Javadoc)
     * @see cn.org.ralrivel.liss.port.ComServPortInf#close()
     */
    public void close() {
    }

    /* (non-Javadoc)
     * @see cn.org.ralrivel.liss.port.ComServPortInf#openComServPort()
     */
    public void openComServPort() throws IOException {
        // Blocks for the life of the data connection and needs enterPassiveMode to have opened the
        // listener first.
        dtp();
    }

    /* (non-Javadoc)
     * @see cn.org.ralrivel.liss.port.ComServPortInf#readMiniSeedFrame()
     */
    public byte[] readMiniSeedFrame() throws IOException {
        // The encoder is created only in dtp, so this needs dtp to have started.
        byte[] buf = miniSeedInputStream.readMiniSeedRecord();
        return buf;
    }

    /* (non-Javadoc)
     * @see cn.org.ralrivel.liss.port.ComServPortInf#setDataType(int)
     */
    public void setDataType(int data_type) {
        this.data_type = data_type;
    }

    /* (non-Javadoc)
     * @see cn.org.ralrivel.liss.port.ComServPortInf#setChannelDiscription(java.lang.String[])
     */
    public void setChannelDiscription(String[] chanDis) {
        
        this.chanDis = chanDis;
        // The site information is rebuilt each time new descriptions are set.
        siteInfo = new SiteInfo(this.chanDis, compCode);
    }

    /* (non-Javadoc)
     * @see cn.org.ralrivel.liss.port.ComServPortInf#setMaxCompressSamples(int)
     */
    public void setMaxCompressSamples(int maxSamples) {
        // Works only after dtp has created the encoder.
        miniSeedInputStream.setMaxSamplesInMiniSeed(maxSamples);
    }    

}

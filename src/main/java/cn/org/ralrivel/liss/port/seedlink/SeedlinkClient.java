package cn.org.ralrivel.liss.port.seedlink;

import cn.org.ralrivel.util.Log4jConfig;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Simple SeedLink client
 */
public class SeedlinkClient {

    static Logger logger;

    // Line separator. This is forced by the SeedLink protocol.
    private static final String EOL = "\n";

    // SeedLink commands constants 
    private static final String SL_CMD_HELLO = "HELLO";
    private static final String SL_CMD_TIME = "TIME";
    private static final String SL_CMD_FETCH = "FETCH";
    private static final String SL_CMD_INFO = "INFO";
    private static final String SL_CMD_DATA = "DATA";
    private static final String SL_CMD_END = "END";
    private static final String SL_CMD_SELECT = "SELECT";
    private static final String SL_CMD_STATION = "STATION";

    // SeedLink messages
    private static final String SL_MSG_OK = "OK";
    private static final String SL_MSG_SIGNATURE = "SL";
    private static final String SL_MSG_INFO = "SLINFO  ";
    private static final String SL_MSG_ERROR = "ERROR";

    /**
     * This flag indicates whether the connection is established. If not, this
     * indicates that the connection neither was established, nor does it needs to
     * be closed. After closing a connection, this flag returns to false.
     */
    private boolean connectionOK = false;

    private String host;
    private int port;

    /**
     * The socket connecting to the server
     */
    private Socket socket = null;

    /**
     * The reader of the server
     */
    private DataInputStream reader = null;

    /**
     * The writer to the server
     */
    private PrintWriter writer = null;

    private int timeout = 120000;

    /**
     * Selectors
     */
    private String selector = null;

    /**
     * Creates a Seedlink client.
     */
    public SeedlinkClient() {}

    /**
     * Creates a Seedlink client with given server address.
     * @param host host To connect to
     * @param port
     */
    public SeedlinkClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Try to connect the seedlink server. If the host and port does not correspond to any server
     * an exception is thrown.
     * @exception IOException
     */
    public void connect() throws java.io.IOException {
        socket = new Socket(host, port);
        socket.setKeepAlive(true);
        // Reads block for at most timeout ms and then throw SocketTimeoutException. setTimeout has
        // effect only before connect.
        socket.setSoTimeout(timeout);
        reader = new DataInputStream(socket.getInputStream());
        writer =
                new PrintWriter(new OutputStreamWriter(socket.getOutputStream()),
                                true);
        connectionOK = true;
    }

    /**
     * Closes this connection and all streams associated with it. This method MUST
     * be called to free system resources and to close the connection socket to the
     * server! This is a good habit to call this method in a finally clause:
     * <p>
     * <code><pre>
     * SeedlinkClient s = new SeedlinkClient(host, port);
     * s.connect();
     * try {
     * ...
     * }
     * finally s.close();
     * </pre></code>
     */
    public void close() throws IOException {
        connectionOK = false;
        if (reader != null)
            reader.close();
        if (writer != null)
            writer.close();
        if (socket != null)
            socket.close();
        reader = null;
        writer = null;
        socket = null;
    }

    /**
     * Request data from streams
     * @param streams Time series info
     * @exception IOException request failed
     * @param selector
     */
    public void requestData(String selector, Stream[] streams) throws IOException {
        // The shared selector is stored first so that streams without their own selector fall back
        // to it below.
        setSelector(selector);

        // IOException goes to the caller. A failure on
        // one stream is logged and the loop moves on.
        try {
            hello();

            for (int i = 0; i < streams.length; i++) {
                if (streams[i].selector != null) {
                    try {
                        addStream(streams[i].net, streams[i].station);
                    } catch (SLException sle) {
                        logger.warn(sle.getMessage() + ", ignore!");
                    }
                    // A stream's own selector replaces the shared one, and each space-separated
                    // token is sent as a separate SELECT.
                    StringTokenizer st = new StringTokenizer(streams[i].selector);
                    while (st.hasMoreTokens()) {
                        try {
                            sendSelector(st.nextToken());
                        } catch (SLException sle) {
                            logger.warn(sle.getMessage() + ", ignore!");
                        }
                    }
                } else {
                    try {
                        addStream(streams[i].net, streams[i].station);
                    } catch (SLException sle) {
                        logger.warn(sle.getMessage() + ", ignore!");
                    }
                    if (selector != null) {
                        StringTokenizer st = new StringTokenizer(selector);
                        while (st.hasMoreTokens()) {
                            try {
                                sendSelector(st.nextToken());
                            } catch (SLException sle) {
                                logger.warn(sle.getMessage() + ", ignore!");
                            }
                        }
                    }
                }
                // DATA is sent after each station's STATION and SELECT lines, which fixes the
                // request for that station.
                try {
                    requestData();
                } catch (SLException sle) {
                    logger.warn(sle.getMessage() + ", ignore!");
                }
            }
            // END closes the multi-station handshake; the server then starts streaming packets,
            // which are read with getSLpacket.
            end();
        }
        catch (SLException slEx) {
            logger.warn("Seedlink command Error", slEx);
        }
    }


    public void sendCommand(String cmd) throws IOException {
        String fullCmd = cmd + EOL;
        if (logger.isDebugEnabled()) {
            logger.debug("Send command: " + fullCmd);
        }
        writer.write(fullCmd);
        writer.flush();
    }

    /**
     * Receive a line from the socket.
     */
    private String receiveResponseLine() throws IOException {
        String line = reader.readLine();
        if (logger.isDebugEnabled()) {
            logger.debug("received line: " + line);
        }
        return line;
    }

    /**
     * The reply is expected to be two lines, and both are consumed so that later replies line up.
     * Their content is not checked.
     */
    public void hello() throws IOException, SLException {
        sendCommand(SL_CMD_HELLO);
        String line = receiveResponseLine();
        if (line == null) {
            throw new IOException("Socket EOF");
        }
        line = receiveResponseLine();
        if (line == null) {
            throw new IOException("Socket EOF");
        }
    }


    public void sendSelector(String sel) throws IOException, SLException {
        if (sel == null) {
            return;
        }
        sendCommand(SL_CMD_SELECT + " " + sel);
        String line = receiveResponseLine();
        if (line == null) {
            throw new IOException("Socket EOF");
        }
        // Whitespace is trimmed so line endings do not affect the "OK" match.
        if (!line.trim().equals(SL_MSG_OK)) {
            throw new SLException("Seedlink command error: command=SELECT" +
                                  ", selector=" + sel);
        }
    }

    public void addStream(String net, String station) throws IOException,
            SLException {
        sendCommand(SL_CMD_STATION + " " + station + " " + net);
        String line = receiveResponseLine();
        if (line == null) {
            throw new IOException("Socket EOF");
        }
        if (!line.trim().equals(SL_MSG_OK)) {
            throw new SLException("Seedlink command error: command=STATION" +
                                  ", station=" + net + "/" + station);
        }
    }

    public void requestData() throws IOException, SLException {
        sendCommand(SL_CMD_DATA);
        String line = receiveResponseLine();
        if (line == null) {
            throw new IOException("Socket EOF");
        }
        if (!line.trim().equals(SL_MSG_OK)) {
            throw new SLException("Seedlink command error: command=DATA");
        }
    }

    /**
     * Request info at specified level
     * @param level Info level
     * @exception IOException request failed
     */
    public void requestInfo(String level) throws IOException, SLException {
        // No reply line is read here; the server answers with INFO packets, read with getSLpacket.
        sendCommand(SL_CMD_INFO + " " + level);
    }

    /**
     * Request data in time range
     * @param beg The beginning date/time
     * @param end The ending date/time (may be null)
     * @exception IOException request failed
     */
    public void requestTime(Date beg, Date end) throws IOException, SLException {
        // The dates go out as comma-separated UTC fields: year,month,day,hour,minute,second.
        String cmd = SL_CMD_TIME + " " + formatTime(beg);
        if (end != null) {
            cmd = cmd + " " + formatTime(end);
        }
        sendCommand(cmd);
        String line = receiveResponseLine();
        if (line == null) {
            throw new IOException("Socket EOF");
        }
        if (!line.trim().equals(SL_MSG_OK)) {
            throw new SLException("Seedlink command error: command=TIME");
        }
    }

    private static String formatTime(Date d) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt.format(d);
    }

    /**
     * Stop waiting for data, but keep connection open
     * @exception IOException request failed
     */
    public void end() throws java.io.IOException, SLException {
        // No reply line is read here, because data packets follow on the same stream.
        sendCommand(SL_CMD_END);
    }

    /**
     * get the selector
     */
    public String getSelector() {
        return this.selector;
    }

    /**
     * get the port of this client
     */
    public int getPort() {
        return this.port;
    }

    /**
     * get the host of this client
     */
    public String getHost() {
        return this.host;
    }


    /**
     * set the selector
     */
    public void setSelector(String selector) {
        this.selector = selector;
    }

    /**
     * set the timeout
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * set the host of this client
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * set the port of this client
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Each packet is read as an 8-byte header followed by a fixed 512-byte record. readFully
     * blocks until both are complete, or throws EOFException if the stream ends.
     */
    public SLPacket getSLpacket() throws IOException {
        byte[] header = new byte[8];
        reader.readFully(header);
        byte[] buf = new byte[512];
        reader.readFully(buf);
        // The header bytes are decoded with the platform default charset.
        return new SLPacket(new String(header), buf);
    }

    ////////////////////////////////////////////////////////////
    // Method for test
    ///////////////////////////////////////////////////////////
    public static void main(String[] args) throws IOException {
        Log4jConfig.loadForMain("SeedlinkClient.properties");
        SeedlinkClient client = new SeedlinkClient(args.length > 0 ? args[0] : "rtserve.iris.washington.edu", 18000);
        client.connect();
        Stream[] streams = new Stream[2];
        streams[0] = new Stream();
        streams[0].net = "AK";
        streams[0].station = "FIB";
        streams[0].selector = "BHE";
        streams[1] = new Stream();
        streams[1].net = "IA";
        streams[1].station = "TSI";
        streams[1].selector = "SHZ SHE";
        String selector = "BHZ";
        client.requestData(selector, streams);
        for (;;) {
            SLPacket pkg = client.getSLpacket();
            GenericMiniSeedRecord gmsr = pkg.getMiniSeedRecord();
            logger.info(gmsr);
        }
    }

    ////////////////////////////////////////////////////////////
    // Static definitions
    ///////////////////////////////////////////////////////////


    /**
     * Seedlink exception
     */
    public static class SLException extends Exception {
        public SLException(String message) {
            super(message);
        }
    }

    /**
     * A class contains one stream info
     */
    public static class Stream {
        /**
         * station name
         */
        public String station;
        /**
         * net work name
         */
        public String net;
        /**
         * channel name
         */
        public String selector;
    }


    public static class SLPacket {
        private String header = null;
        private byte[] data = null;

        public SLPacket(String header, byte[] data) {
            this.header = header;
            this.data = data;
        }

        public String getHeader() {
            return header;
        }

        public byte[] getData() {
            return data;
        }

        /**
         * Returns null for packets without the "SL" signature and for INFO packets, so callers
         * must check for null.
         */
        public GenericMiniSeedRecord getMiniSeedRecord() {
            if (!header.startsWith(SL_MSG_SIGNATURE) ||
                header.equals(SL_MSG_INFO)) {
                return null;
            }
            return GenericMiniSeedRecord.buildMiniSeedRecord(data);
        }
    }

    public boolean isConnectionOK() {
        return connectionOK;
    }

    static Class loggerClass;
    static {
        Class theClass = loggerClass;
        if (theClass == null) {
            try {
                theClass = Class.forName("cn.org.ralrivel.liss.port.seedlink.SeedlinkClient");
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
            loggerClass = theClass;
        }
        logger = Logger.getLogger(theClass);
    }


}

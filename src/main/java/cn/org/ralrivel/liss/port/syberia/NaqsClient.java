/*
 * Speaks a framed TCP protocol in which every message starts with a 12-byte big-endian header
 * (signature, type, payload length) and turns uncompressed time-series messages into DataFrame
 * objects. A caller runs connect, then prepareProcess, then readDataFrame repeatedly, and finally
 * close. prepareProcess sends a connect header and expects a channel list back. It then matches
 * channel names against the patterns given to setChanRegex and requests all matching keys in one
 * message. readDataFrame reads one header and dispatches on its type; the channelList field is
 * replaced whenever a new list arrives and maps data keys back to station and channel names.
 */
package cn.org.ralrivel.liss.port.syberia;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.NetworkDataFrameInput;
import cn.org.ralrivel.liss.util.StructUtil;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Vector;

import javolution.io.Struct;

import org.apache.log4j.Logger;
import org.apache.regexp.RE;

/**
 * Data port for NaqsServer.
 */
public class NaqsClient implements NetworkDataFrameInput {
    static Logger logger=Logger.getLogger(NaqsClient.class);

    /**
     * Every header this class sends carries this value, and receiveHeader rejects any incoming
     * header whose first field differs.
     */
    public static final int NMX_SIGNATURE = 0x7ABCDE0F;

    /**
     * Header type codes for control messages; proccessMessage dispatches on these and on the data
     * codes below.
     */
    public static final int CONNECT_MSG = 100,
                          CHANNEL_LIST = 150,
                          ERROR_MSG = 190,
                          TERMINATE_MSG = 200;

    /**
     * Data message types; only DECOMPRESSED_DATA is parsed, while compressed payloads are skipped
     * by their length.
     */
    public static final int COMPRESSED_DATA = 1,
                            DECOMPRESSED_DATA = 4;

    /**
     * Stream types as found in bits 8 to 15 of a channel key (see dataType), each paired with the
     * header type used to request that kind of stream.
     */
    public static final int TIMSER_TYPE = 1,
                          TIMSER_ADD_REQ = 120,
                          SOH_TYPE = 2,
                          SOH_ADD_REQ = 121,
                          SERIAL_TYPE = 6,
                          SERIAL_ADD_REQ = 124;

    /**
     * Starts with length 0, so name and key lookups made before any list arrives return null or -1
     * instead of touching the null array.
     */
    private ChannelList channelList = new ChannelList();

    private String host;
    private int port = 28000;
    private Socket socket = null;
    private DataInputStream in = null;
    private DataOutputStream os = null;

    /**
     * Read timeout in milliseconds, applied only in connect, so changing it later does not affect
     * an already open socket.
     */
    private int timeout = 120 * 1000;

    /**
     * Written into the format field of DataAddRequest and into the samprate slot of the
     * multi-channel request.
     */
    private int sampRate = 0;
    /**
     * Written as the stcDelay value of every add request.
     */
    private int shortTermComp = 60;
    /**
     * Written as the sendBuffers value of every add request.
     */
    private int sendBufferdData = 0;

    /**
     * Must be set before prepareProcess, which iterates it directly.
     */
    private String[] chanRegex = null;
    /**
     * Network and location codes stamped on every ChannelLocator built in processData; station and
     * channel come from the key's name.
     */
    private String networkId = "IA";
    private String locationId = "00";

    public NaqsClient() {
    }

    public NaqsClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean connect() throws IOException{
        // Opens a new socket on each call, so host and port must be set first; the read timeout
        // makes a silent server show up as a SocketTimeoutException from reads.
        socket = new Socket(host, port);
        socket.setKeepAlive(true);
        socket.setSoTimeout(timeout);
        in = new DataInputStream(socket.getInputStream());
        os = new DataOutputStream(socket.getOutputStream());
        return true;
    }

    public boolean prepareProcess() throws IOException{
        int[] keyList = null;

        // Send the CONNECT message
        sendConnectMessage();

        // Header for the first returned message. We expect a channel list.
        Header header = receiveHeader();
        // A wrong signature on the first reply ends setup with false.
        if (header == null) return false;

        if (header.type.get() == CHANNEL_LIST) {
            logger.info("Got Channel List Message.");

            // Receive and save the channel list
            channelList = receiveChannelList(header.length.get());

            // Build a list of the keys that will be requested.
            Vector keyVec = new Vector();
            // Keys are collected per pattern, so a channel matched by two patterns is added, and
            // requested, twice.
            for (int i = 0; i < chanRegex.length; i++) {
                RE re = new RE(chanRegex[i]);
                for (int j = 0; j < channelList.length; j++) {
                    if (re.match(channelList.channel[j].name.get()))
                        keyVec.add(new Integer(channelList.channel[j].key.get()));
                }
            }
            // Convert from Vector of Integers to array of ints
            keyList = new int[keyVec.size()];
            for (int i = 0; i < keyList.length; i++)
                keyList[i] = ((Integer)(keyVec.get(i))).intValue();


            // If there are no data streams available quit
            if (keyList.length == 0) {
                logger.warn("No requested data streams are available!");
                return false;
            }

            // Send Request for data streams
            requestDataChannels(keyList, keyList.length, sampRate, shortTermComp);
            return true;
        }
        // Any other first message type returns false and leaves its payload unread in the stream.
        return false;
    }

    /**
     * References are nulled even when a close throws, so a later connect starts from a clean state
     * and close can be repeated.
     */
    public void close() {
        try {
            if (in != null)
                in.close();
            if (os != null)
                os.close();
            if (socket != null)
                socket.close();
        }
        catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
        }
        in = null;
        os = null;
        socket = null;
    }

    /**
     * Returns null both for a bad header signature and for every non-data message, so callers must
     * treat null as "nothing to pass on", not as end of stream.
     */
    public DataFrame[] readDataFrame() throws IOException {
        // Get the header of the next complete TCP/IP message block.
        DataFrame[] dfs;
        Header header = receiveHeader();
        if (header == null) {
            return null;
        }
        dfs = proccessMessage(header);
        return dfs;
    }

    /**
     * Branches read the payload so the stream stays aligned on header boundaries; unknown and
     * compressed types are skipped by their declared length, and a channel list arriving
     * mid-stream replaces the current one.
     */
    private DataFrame[] proccessMessage(Header header) throws IOException {
        DataFrame[] dfs = null;
        if (header.type.get() == CHANNEL_LIST) {
            // Receive and save the channel list
            logger.info("Got Channel List Message.");
            channelList = receiveChannelList(header.length.get());

        }
        else if (header.type.get() == ERROR_MSG) {
            receiveError(header.length.get());
        }
        else if (header.type.get() == TERMINATE_MSG) {
            receiveTermination(header.length.get());
            logger.info("Receive Termination Message.");
        }
        else if (header.type.get() == DECOMPRESSED_DATA) {
            dfs = receiveData(header.length.get());
        }
        // Warn User of messages we cannot process!
        else if (header.type.get() == COMPRESSED_DATA) {
            logger.warn(
                "Cannot process compressed data!, length = " + header.length.get());
            flushBytes(header.length.get());
        } else {
            logger.warn("Unrecognized message, type = " + header.type.get() +
                        ", length = " + header.length.get());
            flushBytes(header.length.get());
        }
        return dfs;
    }


    /**
     * Extracts bits 8 to 15 of a key; e.g. key 0x105 shifts to 1, which requestChannel treats as
     * TIMSER_TYPE.
     */
    public int dataType(int key) {
        return (key >> 8) & 0xFF;
    }

    // Big-endian, packed base for the protocol structures
    public static class STRUCT extends Struct {
        public ByteOrder byteOrder() {
            return ByteOrder.BIG_ENDIAN;
        }
        public boolean isPacked() {
            return true;
        }
        /**
         * Copies by absolute index, so the buffer's position is untouched and exactly size() bytes
         * are returned.
         */
        public byte[] toByteArray() throws IOException {
            ByteBuffer bb = super.getByteBuffer();
            byte[] buf = new byte[super.size()];
            for (int i = 0; i < buf.length; i++)    buf[i] = bb.get(i);
            return buf;
        }
        public String toString() {
            return StructUtil.struct2String(this);
        }
    }

    /**
     * 12 bytes on the wire; length counts only the payload bytes that follow the header.
     */
    public static class Header extends STRUCT {
        public final Signed32 signature = new Signed32();
        public final Signed32 type = new Signed32();
        public final Signed32 length = new Signed32();
    }

    /**
     * 20-byte single-channel time-series request, sent after a TIMSER_ADD_REQ header.
     */
    public static class DataAddRequest extends STRUCT {
        public final Signed32 numChannels = new Signed32();
        public final Signed32 channel = new Signed32();
        public final Signed32 stcDelay = new Signed32();
        public final Signed32 format = new Signed32();
        public final Signed32 sendBuffers = new Signed32();
    }


    /**
     * 16-byte request used for SOH and serial channels; unlike DataAddRequest it has no format
     * field.
     */
    public static class AddRequest extends STRUCT {
        public final Signed32 numChannels = new Signed32();
        public final Signed32 channel = new Signed32();
        public final Signed32 stcDelay = new Signed32();
        public final Signed32 sendBuffers = new Signed32();
    }

    /**
     * 16 bytes per entry, a 4-byte key and a 12-byte name; receiveChannelList uses this size to
     * bound the channel count.
     */
    public static class ChannelKey extends STRUCT {
        public final Signed32 key = new Signed32();
        public UTF8String name = new UTF8String(12);
    }

    /**
     * The lookups loop over length rather than the array size, so the two must agree.
     */
    public static class ChannelList {
        public int length;
        public ChannelKey[] channel;
    }

    public void sendConnectMessage() throws IOException {
        sendHeader(CONNECT_MSG, 0);
    }

    /**
     * Writes only the 12 header bytes; the caller must follow with exactly length payload bytes.
     */
    public void sendHeader(int type, int length) throws IOException {
        Header msg = new Header();
        msg.signature.set(NMX_SIGNATURE);
        msg.type.set(type);
        msg.length.set(length);
        os.write(msg.toByteArray());
    }

    /**
     * The header announces request.size() (16) and the filled struct follows, so the two writes
     * together form one message.
     */
    public void requestTypeChannel(int channel, int type) throws IOException {
        AddRequest request = new AddRequest();
        sendHeader(type, request.size());
        request.numChannels.set(1);
        request.channel.set(channel);
        request.stcDelay.set(shortTermComp);
        request.sendBuffers.set(sendBufferdData);
        os.write(request.toByteArray());
    }

    public void requestSerialChannel(int channel) throws IOException {
        logger.info("Requesting serial channel " + channel);
        requestTypeChannel(channel, SERIAL_ADD_REQ);
    }

    public void requestSohChannel(int channel) throws IOException {
        requestTypeChannel(channel, SOH_ADD_REQ);
    }

    /**
     * Write a message to request a single data channel.
     */
    public void requestDataChannel(int channel) throws IOException {
        DataAddRequest request = new DataAddRequest();
        sendHeader(TIMSER_ADD_REQ, request.size());
        request.numChannels.set(1);
        request.channel.set(channel);
        request.stcDelay.set(shortTermComp);
        request.format.set(sampRate);
        request.sendBuffers.set(sendBufferdData);
        os.write(request.toByteArray());
    }

    /**
     * Builds the payload in memory so it goes out in a single write after the header. Layout is
     * the count, each key, then three trailing ints, so the size is 16 + 4*found; e.g. 3 keys give
     * 4 + 12 + 12 = 28. found must not exceed keyList.length.
     */
    public void requestDataChannels(int[] keyList, int found, int samprate, int shortTermComp) throws
        IOException {
        int contentsize = 16 + 4 * found;

        logger.info("Requesting time series channels\n");
        sendHeader(TIMSER_ADD_REQ, contentsize);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(128);
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(found);
        for (int count = 0; count < found; count++) {
            dos.writeInt(keyList[count]);
            logger.info("Requesting channel: " + lookupChannelName(keyList[count]));
        }
        dos.writeInt(shortTermComp);
        dos.writeInt(samprate);
        dos.writeInt(sendBufferdData);
        bos.close();
        os.write(bos.toByteArray());
    }

    /**
     * Any type other than 1 or 2 falls through to the serial request, not just type 6.
     */
    public void requestChannel(int channel) throws IOException {
        int type = dataType(channel);
        if (type == TIMSER_TYPE)
            requestDataChannel(channel);
        else if (type == SOH_TYPE)
            requestSohChannel(channel);
        else
            requestSerialChannel(channel);
    }

    /**
     * A header whose signature differs is logged and yields null, which both callers treat as a
     * failed read.
     */
    public Header receiveHeader() throws IOException {
        Header header = new Header();
        StructUtil.readFully(header, in);
        if (header.signature.get() != NMX_SIGNATURE) {
            logger.warn("Header signature is not " + Integer.toHexString(NMX_SIGNATURE));
            return null;
        }
        return header;
    }

    /**
     * Payload is a 4-byte count followed by 16-byte entries. The count is checked against the
     * bytes received: with length 36, (36-4)/16 = 2, so a count of 3, or a negative one, throws
     * instead of reading past the buffer.
     */
    public ChannelList receiveChannelList(int length) throws IOException {
        byte[] buf = readBytes(length);
        DataInputStream chanIn = new DataInputStream(new ByteArrayInputStream(buf));
        int nchan = chanIn.readInt();
        int keySize = new ChannelKey().size();
        if (nchan < 0 || nchan > (buf.length - 4) / keySize) {
            throw new IOException("Invalid channel count: " + nchan);
        }
        ChannelList list = new ChannelList();
        list.length = nchan;
        list.channel = new ChannelKey[nchan];
        for (int i = 0; i < nchan; i++) {
            list.channel[i] = new ChannelKey();
            StructUtil.readFully(list.channel[i], chanIn);
            logger.info("Channel " + list.channel[i].name.get() + "  has key " +
                        list.channel[i].key.get());
        }
        return list;
    }

    public DataFrame[] receiveData(int length) throws IOException {
        // A non-positive length returns null without reading anything.
        if(length<=0) return null;
        byte[] buffer = readBytes(length);
        return processData(buffer, length);
    }

    public void receiveError(int length) throws IOException {
        byte[] buffer = readBytes(length);
        // The payload is decoded with the platform default charset and logged only at debug level.
        logger.debug(new String(buffer));
    }

    public void receiveTermination(int length) throws IOException {
        // Reads just a 4-byte reason code, whatever the header length says.
        int reason = in.readInt();
        logger.info("Connection closed by server, reason = " + reason);
    }

    /**
     * Discards in 8 KB chunks instead of allocating length bytes; a stream that ends early throws
     * EOFException rather than passing as skipped.
     */
    public void flushBytes(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) throw new EOFException();
            remaining -= n;
        }
    }

    /**
     * Collects exactly length bytes; the initial capacity is capped at 8192, so a large declared
     * length only grows memory as bytes actually arrive.
     */
    private byte[] readBytes(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) throw new EOFException();
            bos.write(chunk, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    /**
     * Payload layout is int key, double epoch seconds, int sample count, int sample rate, then
     * count int samples. Returns null for an unknown key or an out-of-range fraction or count; an
     * IOException while parsing is logged and the partly filled frame is still returned.
     */
    private DataFrame[] processData(byte[] buffer, int length) {
        DataFrame[] dfs={new DataFrame()};
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer));
            int key = dis.readInt();
            // A name without '.' throws here; that exception is not an IOException and is not
            // caught below.
            String tmp = lookupChannelName(key);
            if (tmp == null) {
                logger.warn("channel key "+key+" is unknown!, force return null!");
                return null;
            }
            // Splits at the first '.', e.g. "ABC.BHZ" gives station ABC and channel BHZ.
            int idx = tmp.indexOf('.');
            String sta = tmp.substring(0, idx);
            String chan = tmp.substring(idx+1);
            dfs[0].setChannelLocator(new ChannelLocator(networkId, sta, locationId, chan));

            dfs[0].flag=0;
            dfs[0].siteID=0;

            double time = dis.readDouble();
            int samps = dis.readInt();
            dfs[0].sampRate = dis.readInt();

            // Whole seconds are truncated; the fraction is rounded to wei digits and scaled to
            // nanoseconds. For rate 40, wei = ceil(1.602)+1 = 3 and ex = 6, so time 5.1234567
            // gives round(123.4567) = 123, then 123000000 ns.
            dfs[0].time=(long)time;
            int wei = (int) Math.ceil(Math.log(dfs[0].sampRate)/Math.log(10.0)) + 1;
            int ex = 9-wei;
            dfs[0].ns = (long)(Math.round((time-dfs[0].time) * Math.pow(10.0, wei)) * Math.pow(10.0, ex));

            // Rounding can carry the fraction to a full second, e.g. 5.9996 at rate 40 rounds to
            // 1000 and 1000000000 ns, so it is folded into the next second.
            if(dfs[0].ns==1000000000L) {
                dfs[0].time=dfs[0].time+1;
                dfs[0].ns=0L;
            }

            // A fraction outside 0 to 999999999 ns drops the frame.
            if(!(dfs[0].ns>=0L && dfs[0].ns<=999999999L)) {
                logger.warn("dataframe.ns="+dfs[0].ns +" is invalid!, force return null!");
                return null;
            }

            // 20 bytes precede the samples (4+8+4+4), so at most (length-20)/4 samples fit; e.g. a
            // 420-byte buffer allows 100.
            if (samps < 0 || samps > (buffer.length - 20) / 4) {
                logger.warn("sample count "+samps+" is invalid!, force return null!");
                return null;
            }

            dfs[0].data = new int[samps];
            for (int i = 0; i < samps; i++)
                dfs[0].data[i] = dis.readInt();
            dis.close();
            if (logger.isDebugEnabled()){
                StringBuffer sb = new StringBuffer("Received uncompressed data for stream");
                sb.append(" key="+key+",sta="+sta+",chan="+chan);
                sb.append(" length="+length+", nsamp="+samps+", samprate="+sampRate+", time="+new Date(Math.round(time*1000)));
                logger.debug(sb.substring(0));
                logger.debug(dfs[0]);
            }
        }
        catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
        }
        return dfs;
    }


    /**
     * Linear scan; returns -1 when no name matches, and the first match wins if names repeat.
     */
    int lookupChannelKey(String name) {
        int length = channelList.length;
        for (int i = 0; i < length; i++) {
            if (name.equals(channelList.channel[i].name.get()))
                return channelList.channel[i].key.get();
        }
        return (-1);
    }

    /**
     * Returns null for a key missing from the current list; processData uses this to drop frames
     * from unknown channels.
     */
    private String lookupChannelName(int key) {
        String name;
        int ich, length = channelList.length;

        for (ich = 0; ich < length; ich++) {
            if (key == channelList.channel[ich].key.get()) {
                name = channelList.channel[ich].name.get();
                return (name);
            }
        }
        return (null);
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHost(String host){
        this.host = host;
    }

    /**
     * Affects only sockets opened by later connect calls.
     */
    public void setTimeout(int timeout) {
        this.timeout=timeout;
    }

    /**
     * Must be set before prepareProcess runs.
     */
    public void setChanRegex(String[] chanRegex) {
        this.chanRegex = chanRegex;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setShortTermComp(int shortTermComp) {
        this.shortTermComp = shortTermComp;
    }

    public void setSampRate(int sampRate) {
        this.sampRate = sampRate;
    }

    public void setSendBufferdData(int sendBufferdData) {
        this.sendBufferdData = sendBufferdData;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    public ChannelList getChannelList() {
        return channelList;
    }

    public String[] getChanRegex(){
        return chanRegex;
    }

    /**
     * Manual test: connects to the host from the first argument or a built-in default, requests
     * channels matching .*BH. and reads 10000 messages, discarding the frames.
     */
    public static void main(String[] args) throws Exception {
        Log4jConfig.loadForMain("NaqsClient.properties");

        NaqsClient client = new NaqsClient(args.length > 0 ? args[0] : "172.19.1.169", 28000);
        String[] chanRegex=new String[]{".*BH."};
        client.setChanRegex(chanRegex);
        client.connect();
        client.prepareProcess();
        int n = 10000;

        while (n--!=0){
        client.readDataFrame();
        }
        client.close();
    }

}

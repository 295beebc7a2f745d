/*
 * Encodes and decodes a framed binary protocol over Java data streams. Every frame is a fixed
 * 36-byte header, a body whose layout depends on the header's type field, and a trailer carrying
 * an authentication block and a 64-bit check value. Variable-length fields are sent as an int
 * length, the bytes, then zero padding up to a 4-byte boundary, and each part's write and read
 * must follow the same field order. Smart24IO sends a command request and reads the reply in one
 * blocking exchange, and can also read or write any whole frame by dispatching on the header type.
 */
package cn.org.ralrivel.liss.port.geotech;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Holds no per-connection state; each call works only on the streams passed to it, so one instance
 * can serve several connections if each stream is used by one thread at a time.
 */
public class Smart24IO {

    static Logger logger = Logger.getLogger(Smart24IO.class);

    /**
     * Frame type codes carried in CDFrameHeader.type; readCDFrame and writeCDFrame switch on them
     * to pick the body class.
     */
    public static final int FRAME_TYPE_CONNECTION_REQUEST = 1;
    public static final int FRAME_TYPE_CONNECTION_RESPONSE = 2;
    public static final int FRAME_TYPE_OPTION_REQUEST = 3;
    public static final int FRAME_TYPE_OPTION_RESPONSE = 4;
    public static final int FRAME_TYPE_DATA = 5;
    public static final int FRAME_TYPE_ACKNACK = 6;
    public static final int FRAME_TYPE_ALERT = 7;
    public static final int FRAME_TYPE_COMMAND_REQUEST = 8;
    public static final int FRAME_TYPE_COMMAND_RESPONSE = 9;
    public static final int FRAME_TYPE_ENCAPSULATION_FRAME = 13;

    public Smart24IO() {
    }

    // reads a length-prefixed field; storage grows only as bytes actually arrive
    private static byte[] readBytes(DataInputStream is, int size) throws IOException {
        // A negative length can only come from a corrupt or misread stream, so it fails as an
        // IOException before any allocation; a size of zero skips the loop and returns an empty
        // array.
        if (size < 0) {
            throw new IOException("Invalid field length in frame: " + size);
        }
        // Capping the buffer at 8192 bytes means a huge declared length cannot force a matching
        // allocation up front; for example, size 20000 is read as 8192, 8192 and 3616 bytes, and a
        // stream that ends early makes readFully throw EOFException instead.
        int chunkSize = Math.min(size, 8192);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = size;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            is.readFully(chunk, 0, n);
            bos.write(chunk, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    /**
     * Builds a command request from text and performs one request/reply exchange through the
     * lower-level cmd overload.
     */
    public CDFrameCommandResponse cmd(DataInputStream is, DataOutputStream os, String user, String password, String cmd) throws IOException {
        CDFrameCommandRequest req = new CDFrameCommandRequest();
        String rcmd = cmd;
        // queries ('?') are sent without credentials
        if (cmd.indexOf('?') == -1) {
            // Commands that are not queries are prefixed with USR and PSW lines, each ended by
            // CRLF, so the credentials travel in the same command text.
            rcmd = new StringBuffer("USR ").append(user).append("\r\n").append("PSW ").append(password).append("\r\n").append(cmd).toString();
        }
        // Encoded with the platform default charset; commandSize is set from this same array so
        // the written length, the padding and getFrameLength all agree.
        byte[] buf = rcmd.getBytes();
        req.commandSize = buf.length;
        req.command = buf;
        return cmd(is, os, req);
    }

    /**
     * Sends one command request frame and blocks until a reply frame has been read; the socket
     * read timeout, if any, bounds the wait.
     */
    public CDFrameCommandResponse cmd(DataInputStream is, DataOutputStream os, CDFrameCommandRequest req) throws IOException {
        CDFrameHeader header = new CDFrameHeader();
        header.type = FRAME_TYPE_COMMAND_REQUEST;
        // trailerOffset is the number of bytes before the trailer; for the query "CDE 1,?\r\n" the
        // 9-byte command pads to 12, giving a body of 44 + 12 = 56 and an offset of 36 + 56 = 92.
        header.trailerOffset = header.getFrameLength() + req.getFrameLength();
        CDFrameTrailer trailer = new CDFrameTrailer();
        // An empty authValue together with the default authSize of 0 writes a trailer with no auth
        // bytes and no padding; both fields must stay in step because write pads by authSize.
        trailer.authValue = new byte[0];
        if (logger.isDebugEnabled()) logger.debug(new StringBuffer("Sendt Request: ").append(req).toString());
        // Header, body and trailer must go out in this order; flush then pushes any buffered bytes
        // before the blocking reads.
        header.write(os);
        req.write(os);
        trailer.write(os);

        os.flush();
        // The next frame on the stream is taken to be the reply: its header and trailer are
        // consumed so the stream stays aligned on frame boundaries, and only the body is returned.
        header = CDFrameHeader.read(is);
        CDFrameCommandResponse response = CDFrameCommandResponse.read(is);

        trailer = CDFrameTrailer.read(is);
        if (logger.isDebugEnabled()) logger.debug(new StringBuffer("Received Response: ").append(response).toString());
        return response;
    }

    /**
     * Reads one whole frame: header first, then a body chosen by the header type, then the
     * trailer, so the stream is left at the start of the next frame.
     */
    public CDFrame readCDFrame(DataInputStream is) throws IOException {
        CDFrame cdframe = new CDFrame();
        // read frame header
        CDFrameHeader header = CDFrameHeader.read(is);
        cdframe.setCDFrameHeader(header);

        // read frame body
        CDPart cdPart = null;
        // Request and response pairs of the connection and option types share one body layout and
        // one parser.
        switch (header.type) {
            case FRAME_TYPE_CONNECTION_REQUEST:
            case FRAME_TYPE_CONNECTION_RESPONSE:
                cdPart = CDFrameConnection.read(is);
                break;
            case FRAME_TYPE_OPTION_REQUEST:
            case FRAME_TYPE_OPTION_RESPONSE:
                cdPart = CDFrameOption.read(is);
                break;
            case FRAME_TYPE_DATA:
                cdPart = CDFrameData.read(is);
                break;
            case FRAME_TYPE_ACKNACK:
                cdPart = CDFrameAnknack.read(is);
                break;
            case FRAME_TYPE_ALERT:
                cdPart = CDFrameAlert.read(is);
                break;
            case FRAME_TYPE_COMMAND_REQUEST:
                cdPart = CDFrameCommandRequest.read(is);
                break;
            case FRAME_TYPE_COMMAND_RESPONSE:
                cdPart = CDFrameCommandResponse.read(is);
                break;
            case FRAME_TYPE_ENCAPSULATION_FRAME:
                // to do
                break;
            // An unknown type throws IllegalArgumentException rather than IOException, so callers
            // that catch only IOException will not catch it; the stream is then left mid-frame and
            // cannot be resynchronised from here.
            default:
                throw new IllegalArgumentException("Frame Type In Header Unknown!");
        }
        // For the encapsulation type no body is parsed, so the body stays null and the trailer
        // read begins straight after the header.
        cdframe.setCDFrameBody(cdPart);
        // read frame trailer
        cdframe.setCDFrameTrailer(CDFrameTrailer.read(is));

        if (logger.isDebugEnabled()) logger.debug(new StringBuffer("Read CD Frame: ").append(cdframe).toString());
        return cdframe;
    }

    /**
     * Writes a frame in header, body, trailer order; the body is cast to the class matching the
     * header type, so a mismatched body throws ClassCastException after the header has already
     * been written.
     */
    public void writeCDFrame(DataOutputStream os, CDFrame cdframe) throws IOException {
        //write header
        cdframe.getCDFrameHeader().write(os);
        //write body
        CDPart cdPart = cdframe.getCDFrameBody();
        switch (cdframe.getCDFrameHeader().type) {
            case FRAME_TYPE_CONNECTION_REQUEST:
            case FRAME_TYPE_CONNECTION_RESPONSE:
                ((CDFrameConnection) cdPart).write(os);
                break;
            case FRAME_TYPE_OPTION_REQUEST:
            case FRAME_TYPE_OPTION_RESPONSE:
                ((CDFrameOption) cdPart).write(os);
                break;
            case FRAME_TYPE_DATA:
                ((CDFrameData) cdPart).write(os);
                break;
            case FRAME_TYPE_ACKNACK:
                ((CDFrameAnknack) cdPart).write(os);
                break;
            case FRAME_TYPE_ALERT:
                ((CDFrameAlert) cdPart).write(os);
                break;
            case FRAME_TYPE_COMMAND_REQUEST:
                ((CDFrameCommandRequest) cdPart).write(os);
                break;
            case FRAME_TYPE_COMMAND_RESPONSE:
                ((CDFrameCommandResponse) cdPart).write(os);
                break;
            case FRAME_TYPE_ENCAPSULATION_FRAME:
                // to do
                break;
            // As in readCDFrame, an unknown type throws IllegalArgumentException, here after the
            // header bytes are already on the stream.
            default:
                throw new IllegalArgumentException("Frame Type In Header Unknown!");
        }
        // The trailer is written as given; its trailerOffset in the header and its check value are
        // not recomputed here.
        cdframe.getCDFrameTrailer().write(os);

        if (logger.isDebugEnabled()) logger.debug(new StringBuffer("write CD Frame: ").append(cdframe).toString());
    }

    /**
     * Plain holder for the three parts of a frame as produced by readCDFrame and consumed by
     * writeCDFrame and toBytes.
     */
    public static class CDFrame {

        public CDFrameHeader header;
        public CDPart frameBody;
        public CDFrameTrailer trailer;

        public CDFrame() {
        }

        public CDFrameHeader getCDFrameHeader() {
            return header;
        }

        public void setCDFrameHeader(CDFrameHeader aheader) {
            header = aheader;
        }

        public CDFrameTrailer getCDFrameTrailer() {
            return trailer;
        }

        public void setCDFrameTrailer(CDFrameTrailer atrailer) {
            trailer = atrailer;
        }

        public CDPart getCDFrameBody() {
            return frameBody;
        }

        public void setCDFrameBody(CDPart aframeBody) {
            frameBody = aframeBody;
        }

        /**
         * Concatenates the three parts' own text forms; all three must be set.
         */
        public String toString() {
            return new StringBuffer().append(header.toString()).append(frameBody.toString()).append(trailer.toString()).toString();
        }

        /**
         * Serialises the frame into a byte array by calling each part's write directly, so unlike
         * writeCDFrame it does not check the body class against the header type.
         */
        public byte[] toBytes() throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            header.write(dos);
            frameBody.write(dos);
            trailer.write(dos);
            // Flushing before toByteArray makes sure all bytes written through the data stream
            // have reached the byte buffer.
            dos.flush();
            dos.close();
            return bos.toByteArray();
        }

    }

    /**
     * Base for every frame section; supplies the 4-byte alignment helpers that all variable-length
     * fields use.
     */
    public static abstract class CDPart {

        public CDPart() {
        }

        // rounds length up to the next multiple of 4
        static int getPadLength(int length) {
            // For example length 5 gives remainder 1 and 3 pad bytes, returning 8; length 8
            // returns 8 and length 0 returns 0.
            int j = length % 4;
            int k = j != 0 ? 4 - j : 0;
            return (length + k);
        }

        /**
         * Writes the zero bytes between a field of the given length and the next 4-byte boundary;
         * the length must be the same value the reader will see.
         */
        static void writePad(DataOutputStream out, int length) throws IOException {
            byte[] pad = new byte[getPadLength(length) - length];
            out.write(pad);
        }

        /**
         * Consumes and discards the padding after a field, mirroring writePad so the next field
         * starts on a 4-byte boundary.
         */
        static void readPad(DataInputStream in, int length) throws IOException {
            byte[] pad = new byte[getPadLength(length) - length];
            in.readFully(pad);
        }

        public abstract void write(DataOutputStream os) throws IOException;

        public String toString() {
            return "";
        }

    }

    /**
     * Fixed-size frame header: three ints, two 8-byte names and a long, in big-endian order as
     * DataOutputStream writes them.
     */
    public static class CDFrameHeader extends CDPart {

        public int type;
        public int trailerOffset;
        public byte[] creator = new byte[8];
        public byte[] destination = new byte[8];
        public long sequence;
        public int series;

        public CDFrameHeader() {
        }

        /**
         * 4 type + 4 trailerOffset + 8 creator + 8 destination + 8 sequence + 4 series = 36 bytes.
         */
        public int getFrameLength() {
            return 36;
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append(new StringBuffer("Type: ").append(Integer.toHexString(type)).append("\n").toString());
            buf.append(new StringBuffer("TrailerOffset: ").append(Integer.toHexString(trailerOffset)).append("\n").toString());
            buf.append(new StringBuffer("Creator: ").append(new String(creator)).append("\n").toString());
            buf.append(new StringBuffer("Destination: ").append(new String(destination)).append("\n").toString());
            buf.append(new StringBuffer("sequence: ").append(sequence).append("\n").toString());
            buf.append(new StringBuffer("series: ").append(series).append("\n").toString());
            return buf.substring(0);
        }

        /**
         * creator and destination are written whole, so they must stay exactly 8 bytes each or
         * every later field shifts.
         */
        public void write(DataOutputStream os) throws IOException {
            os.writeInt(type);
            os.writeInt(trailerOffset);
            os.write(creator);
            os.write(destination);
            os.writeLong(sequence);
            os.writeInt(series);
        }

        /**
         * Fills the preallocated 8-byte arrays with readFully, which blocks until all bytes arrive
         * or throws EOFException.
         */
        public static CDFrameHeader read(DataInputStream is) throws IOException {
            CDFrameHeader header = new CDFrameHeader();
            header.type = is.readInt();
            header.trailerOffset = is.readInt();
            is.readFully(header.creator);
            is.readFully(header.destination);
            header.sequence = is.readLong();
            header.series = is.readInt();
            return header;
        }

    }

    /**
     * Closes every frame: auth key id, a length-prefixed padded auth value, then a 64-bit check
     * value that is carried through unchanged.
     */
    public static class CDFrameTrailer extends CDPart {

        public int authKey;
        public int authSize;
        public byte[] authValue;
        public long CRC64;

        public CDFrameTrailer() {
        }

        /**
         * 4 authKey + 4 authSize + padded auth value + 8 CRC64; it measures authValue itself, so
         * it matches the bytes written only when authSize equals authValue.length.
         */
        public int getFrameLength() {
            return 8 + getPadLength(authValue.length) + 8;
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append(new StringBuffer("Auth Key: ").append(authKey).append("\n").toString());
            buf.append(new StringBuffer("auth Size: ").append(authSize).append("\n").toString());
            buf.append(new StringBuffer("CRC64: ").append(Long.toHexString(CRC64)).append("\n").toString());
            return buf.substring(0);
        }

        /**
         * authValue is written whole but padded according to authSize, so the two must agree for
         * the trailer to be the length the reader expects.
         */
        public void write(DataOutputStream os) throws IOException {
            os.writeInt(authKey);
            os.writeInt(authSize);
            os.write(authValue);
            writePad(os, authSize);
            os.writeLong(CRC64);
        }

        public static CDFrameTrailer read(DataInputStream is) throws IOException {
            CDFrameTrailer trailer = new CDFrameTrailer();
            trailer.authKey = is.readInt();
            trailer.authSize = is.readInt();
            // readBytes rejects a negative size before readPad runs, so padding is only computed
            // for non-negative lengths.
            trailer.authValue = readBytes(is, trailer.authSize);
            readPad(is, trailer.authSize);
            trailer.CRC64 = is.readLong();
            return trailer;
        }

    }

    /**
     * Body of both connection request and response frames: versions, station identity, a service
     * tag defaulting to "TCP " and two address/port pairs, 32 bytes in all.
     */
    public static class CDFrameConnection extends CDPart {

        public int frameType = FRAME_TYPE_CONNECTION_REQUEST;
        public short majorVersion = 1;
        public short minorVersion = 1;
        public byte[] stationName = new byte[8];
        public byte[] stationType = new byte[4];
        public byte[] serviceType = new byte[]{(byte)'T', (byte)'C', (byte)'P', (byte)' '};
        public int ipAddress;
        public short port;
        public int ipAddress2;
        public short port2;

        public CDFrameConnection() {
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append(new StringBuffer("Major Version: ").append(majorVersion).append("\n").toString());
            buf.append(new StringBuffer("Minor Version: ").append(minorVersion).append("\n").toString());
            buf.append(new StringBuffer("Station: ").append(new String(stationName).trim()).append("\n").toString());
            buf.append(new StringBuffer("Station Type: ").append(new String(stationType).trim()).append("\n").toString());
            buf.append(new StringBuffer("Service Type: ").append(new String(serviceType).trim()).append("\n").toString());
            buf.append(new StringBuffer("IP address: ").append(Integer.toHexString(ipAddress)).append("\n").toString());
            buf.append(new StringBuffer("port: ").append(Integer.toHexString(port)).append("\n").toString());
            buf.append(new StringBuffer("Second IP address: ").append(Integer.toHexString(ipAddress2)).append("\n").toString());
            buf.append(new StringBuffer("Second port: ").append(port2).append("\n").toString());
            return buf.substring(0);
        }

        // reverses the byte order of an int
        static int swap(int val) {
            // Moves the lowest byte to the top and so on; for example 0x01020304 becomes
            // 0x04030201.
            int ch1 = val & 0xff;
            int ch2 = (val >>> 8) & 0xff;
            int ch3 = (val >>> 16) & 0xff;
            int ch4 = (val >>> 24) & 0xff;
            return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
        }

        /**
         * The fixed-length arrays are written whole, so stationName must be 8 bytes and
         * stationType and serviceType 4 bytes for the layout to match read.
         */
        public void write(DataOutputStream os) throws IOException {
            os.writeShort(majorVersion);
            os.writeShort(minorVersion);
            os.write(stationName);
            os.write(stationType);
            os.write(serviceType);
            if (frameType == FRAME_TYPE_CONNECTION_REQUEST) {
                os.writeInt(ipAddress);
            } else {
                os.writeInt(ipAddress);
            }
            os.writeShort(port);
            os.writeInt(ipAddress2);
            os.writeShort(port2);
        }

        /**
         * frameType is not part of the wire form, so a parsed body keeps its default request value
         * whatever the header type was.
         */
        public static CDFrameConnection read(DataInputStream is) throws IOException {
            CDFrameConnection con = new CDFrameConnection();
            con.majorVersion = is.readShort();
            con.minorVersion = is.readShort();
            is.readFully(con.stationName);
            is.readFully(con.stationType);
            is.readFully(con.serviceType);
            con.ipAddress = is.readInt();
            con.port = is.readShort();
            con.ipAddress2 = is.readInt();
            con.port2 = is.readShort();
            return con;
        }
    }

    /**
     * Body of option request and response frames: a count followed by that many type/size/value
     * entries, each value padded to 4 bytes.
     */
    public static class CDFrameOption extends CDPart {

        public int count;
        public Option[] options;

        public CDFrameOption() {
        }

        /**
         * Loops over count, not options.length, so options must hold at least count entries; each
         * value is written whole but padded by its size field.
         */
        public void write(DataOutputStream os) throws IOException {
            os.writeInt(count);
            for (int i = 0; i < count; i++) {
                os.writeInt(options[i].type);
                os.writeInt(options[i].size);
                os.write(options[i].value);
                writePad(os, options[i].size);
            }
        }

        public static CDFrameOption read(DataInputStream is) throws IOException {
            CDFrameOption op = new CDFrameOption();
            // A negative or zero count skips the loop and yields an empty options array.
            op.count = is.readInt();
            ArrayList list = new ArrayList();
            for (int i = 0; i < op.count; i++) {
                Option option = new Option();
                option.type = is.readInt();
                option.size = is.readInt();
                option.value = readBytes(is, option.size);
                readPad(is, option.size);
                list.add(option);
            }
            // The list is copied to a typed array so callers index options directly, as write
            // does.
            op.options = (Option[]) list.toArray(new Option[list.size()]);
            return op;
        }

    }

    /**
     * One option entry; size is the declared length of value and governs its padding.
     */
    public static class Option {

        public int type;
        public int size;
        public byte[] value;

    }

    /**
     * Body of data frames: channel count, frame duration, a 20-byte time text, a padded channel
     * string and one subframe per channel.
     */
    public static class CDFrameData extends CDPart {

        public int numChannel;
        public int frameTimeLength;
        public byte[] timeUTC = new byte[20];

        public int channelStringCount;
        public byte[] channelString;

        public ChannelSubframe[] subframe;

        public CDFrameData() {
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append(new StringBuffer("Channel Number: ").append(numChannel).append("\n").toString());
            buf.append(new StringBuffer("Frame Time Length in ms: ").append(frameTimeLength).append("\n").toString());
            buf.append(new StringBuffer("UTC time: ").append(new String(timeUTC).trim()).append("\n").toString());
            buf.append(new StringBuffer("Channel String: ").append(new String(channelString).trim()).append("\n").toString());
            for (int i = 0; i < numChannel; i++) {
                buf.append(subframe[i].toString());
            }
            return buf.substring(0);
        }

        /**
         * channelString is written whole and padded by channelStringCount, and the loop runs to
         * numChannel, so both counts must match their arrays.
         */
        public void write(DataOutputStream os) throws IOException {
            os.writeInt(numChannel);
            os.writeInt(frameTimeLength);
            os.write(timeUTC);
            os.writeInt(channelStringCount);
            os.write(channelString);
            writePad(os, channelStringCount);
            for (int i = 0; i < numChannel; i++) {
                subframe[i].write(os);
            }
        }

        /**
         * Fields are read in write order; the channel string is read before the channel count is
         * checked.
         */
        public static CDFrameData read(DataInputStream is) throws IOException {
            CDFrameData fd = new CDFrameData();
            fd.numChannel = is.readInt();
            fd.frameTimeLength = is.readInt();
            is.readFully(fd.timeUTC);
            fd.channelStringCount = is.readInt();
            fd.channelString = readBytes(is, fd.channelStringCount);
            readPad(is, fd.channelStringCount);
            // A negative count is refused before building subframes; zero gives an empty array.
            if (fd.numChannel < 0) {
                throw new IOException("Invalid channel count in frame: " + fd.numChannel);
            }
            ArrayList list = new ArrayList();
            for (int i = 0; i < fd.numChannel; i++) {
                list.add(ChannelSubframe.read(is));
            }
            fd.subframe = (ChannelSubframe[]) list.toArray(new ChannelSubframe[list.size()]);
            return fd;
        }
    }

    /**
     * Per-channel section of a data frame with three padded variable-length fields: status, sample
     * data and authentication value.
     */
    public static class ChannelSubframe extends CDPart {

        public int channelLength;
        public int authOffset;
        public byte[] channelDiscription = new byte[24];
        public byte[] timestamp = new byte[20];
        public int frameTimeLength;
        public int samples;
        public int channelStatusSize;
        public byte[] channelStatus;
        public int dataSize;
        public byte[] data;
        public int subframeCount;
        public int authKeyId;
        public int authSize;
        public byte[] authVale;

        public ChannelSubframe() {
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append(new StringBuffer("Channel Length: ").append(channelLength).append("\n").toString());
            buf.append(new StringBuffer("AuthOffset: ").append(authOffset).append("\n").toString());
            buf.append(new StringBuffer("Channel Discription: ").append(new String(channelDiscription)).append("\n").toString());
            buf.append(new StringBuffer("UTC time: ").append(new String(timestamp).trim()).append("\n").toString());
            buf.append(new StringBuffer("Frame Time Length in ms: ").append(frameTimeLength).append("\n").toString());
            buf.append(new StringBuffer("Samples: ").append(samples).append("\n").toString());
            buf.append(new StringBuffer("Channel Status Size: ").append(channelStatusSize).append("\n").toString());
            buf.append(new StringBuffer("Channel Status: ").append(new String(channelStatus)).append("\n").toString());
            buf.append(new StringBuffer("Data Size: ").append(dataSize).append("\n").toString());
            buf.append(new StringBuffer("subframeCount: ").append(subframeCount).append("\n").toString());
            buf.append(new StringBuffer("AuthKeyId: ").append(authKeyId).append("\n").toString());
            buf.append(new StringBuffer("AuthSize: ").append(authSize).append("\n").toString());
            return buf.substring(0);
        }

        /**
         * Each variable field is written whole and padded by its own size field, so channelStatus,
         * data and authVale must each be as long as the size written before it.
         */
        public void write(DataOutputStream os) throws IOException {
            os.writeInt(channelLength);
            os.writeInt(authOffset);
            os.write(channelDiscription);
            os.write(timestamp);
            os.writeInt(frameTimeLength);
            os.writeInt(samples);
            os.writeInt(channelStatusSize);
            os.write(channelStatus);
            writePad(os, channelStatusSize);
            os.writeInt(dataSize);
            os.write(data);
            writePad(os, dataSize);
            os.writeInt(subframeCount);
            os.writeInt(authKeyId);
            os.writeInt(authSize);
            os.write(authVale);
            writePad(os, authSize);
        }

        /**
         * channelLength and authOffset are only stored; parsing always walks the fields in order
         * rather than seeking by offset.
         */
        public static ChannelSubframe read(DataInputStream is) throws IOException {
            ChannelSubframe sf = new ChannelSubframe();

            sf.channelLength = is.readInt();
            sf.authOffset = is.readInt();
            is.readFully(sf.channelDiscription);
            is.readFully(sf.timestamp);
            sf.frameTimeLength = is.readInt();
            sf.samples = is.readInt();
            sf.channelStatusSize = is.readInt();
            // Each of the three variable fields is read with readBytes, which rejects negative
            // sizes, then its padding is skipped.
            sf.channelStatus = readBytes(is, sf.channelStatusSize);
            readPad(is, sf.channelStatusSize);
            sf.dataSize = is.readInt();
            sf.data = readBytes(is, sf.dataSize);
            readPad(is, sf.dataSize);
            sf.subframeCount = is.readInt();
            sf.authKeyId = is.readInt();
            sf.authSize = is.readInt();
            sf.authVale = readBytes(is, sf.authSize);
            readPad(is, sf.authSize);
            return sf;
        }
    }

    /**
     * Acknowledgement body: a 20-byte field, the lowest and highest sequence numbers, and a list
     * of gaps.
     */
    public static class CDFrameAnknack extends CDPart {

        public byte[] setAcked = new byte[20];
        public long lowestSeq;
        public long highestSeq;
        public int gapCount;
        public Gap[] gaps;

        public CDFrameAnknack() {
        }

        /**
         * Each gap is two longs, 16 bytes, with no padding; the loop runs to gapCount, so gaps
         * must hold at least that many entries.
         */
        public void write(DataOutputStream os) throws IOException {
            os.write(setAcked);
            os.writeLong(lowestSeq);
            os.writeLong(highestSeq);
            os.writeInt(gapCount);
            for (int i = 0; i < gapCount; i++) {
                os.writeLong(gaps[i].begin);
                os.writeLong(gaps[i].end);
            }
        }

        /**
         * A negative or zero gapCount skips the loop and yields an empty gaps array.
         */
        public static CDFrameAnknack read(DataInputStream is) throws IOException {
            CDFrameAnknack anknack = new CDFrameAnknack();
            is.readFully(anknack.setAcked);
            anknack.lowestSeq = is.readLong();
            anknack.highestSeq = is.readLong();
            anknack.gapCount = is.readInt();
            ArrayList list = new ArrayList();
            for (int i = 0; i < anknack.gapCount; i++) {
                Gap gap = new Gap();
                gap.begin = is.readLong();
                gap.end = is.readLong();
                list.add(gap);
            }
            anknack.gaps = (Gap[]) list.toArray(new Gap[list.size()]);
            return anknack;
        }
    }

    /**
     * One gap as a pair of sequence numbers, begin then end, stored as they arrive.
     */
    public static class Gap {

        public long begin;
        public long end;

    }

    /**
     * Alert body: a length-prefixed message padded to 4 bytes.
     */
    public static class CDFrameAlert extends CDPart {

        public int msgSize;
        public byte[] message;

        public CDFrameAlert() {
        }

        public String toString() {
            return new String(message).trim();
        }

        /**
         * The message is written whole and padded by msgSize, so msgSize must equal
         * message.length.
         */
        public void write(DataOutputStream os) throws IOException {
            os.writeInt(msgSize);
            os.write(message);
            writePad(os, msgSize);
        }

        /**
         * The message bytes are kept raw; toString decodes them with the default charset and trims
         * them.
         */
        public static CDFrameAlert read(DataInputStream is) throws IOException {
            CDFrameAlert alert = new CDFrameAlert();
            alert.msgSize = is.readInt();
            alert.message = readBytes(is, alert.msgSize);
            readPad(is, alert.msgSize);
            return alert;
        }

    }

    /**
     * Command request body: station name, location and timestamp of fixed sizes, then the padded
     * command text.
     */
    public static class CDFrameCommandRequest extends CDPart {

        public byte[] stationName = new byte[8];
        public byte[] location = new byte[12];
        public byte[] timestamp = new byte[20];
        public int commandSize;
        public byte[] command;

        public CDFrameCommandRequest() {
        }

        /**
         * 8 station + 12 location + 20 timestamp + 4 size = 44, plus the command padded to 4; cmd
         * uses this to compute trailerOffset.
         */
        public int getFrameLength() {
            return 44 + getPadLength(command.length);
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append(new StringBuffer("Request Station: ").append(new String(stationName).trim()).append("\n").toString());
            buf.append(new StringBuffer("Responder location: ").append(new String(location).trim()).append("\n").toString());
            buf.append(new StringBuffer("Timestamp: ").append(new String(timestamp)).append("\n").toString());
            buf.append(new StringBuffer("Command: ").append(new String(command)).append("\n").toString());
            return buf.substring(0);
        }

        /**
         * Padding follows commandSize while the array is written whole, so cmd sets commandSize
         * from the same byte array.
         */
        public void write(DataOutputStream os) throws IOException {
            os.write(stationName);
            os.write(location);
            os.write(timestamp);
            os.writeInt(commandSize);
            os.write(command);
            writePad(os, commandSize);
        }

        /**
         * Mirrors write: fixed fields by readFully, then the length-prefixed command and its
         * padding.
         */
        public static CDFrameCommandRequest read(DataInputStream is) throws IOException {
            CDFrameCommandRequest request = new CDFrameCommandRequest();
            is.readFully(request.stationName);
            is.readFully(request.location);
            is.readFully(request.timestamp);
            request.commandSize = is.readInt();
            request.command = readBytes(is, request.commandSize);
            readPad(is, request.commandSize);
            return request;
        }
    }

    /**
     * Command reply body: the request's fixed fields and echoed command, followed by a padded
     * response text.
     */
    public static class CDFrameCommandResponse extends CDPart {

        public byte[] stationName = new byte[8];
        public byte[] location = new byte[12];
        public byte[] timestamp = new byte[20];
        public int commandSize;
        public byte[] command;
        public int responseSize;
        public byte[] response;

        public CDFrameCommandResponse() {
        }

        /**
         * 44 fixed bytes plus padded command, 4 bytes for responseSize and padded response; for a
         * 9-byte command and 10-byte response that is 44 + 12 + 4 + 12 = 72.
         */
        public int getFrameLength() {
            return 44 + getPadLength(command.length) + 4 + getPadLength(response.length);
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append(new StringBuffer("Responder Station: ").append(new String(stationName)).append("\n").toString());
            buf.append(new StringBuffer("Responder location: ").append(new String(location)).append("\n").toString());
            buf.append(new StringBuffer("Timestamp: ").append(new String(timestamp)).append("\n").toString());
            buf.append(new StringBuffer("Command: ").append(new String(command)).append("\n").toString());
            buf.append(new StringBuffer("Response: ").append(new String(response)).append("\n").toString());
            return buf.substring(0);
        }

        public void write(DataOutputStream os) throws IOException {
            os.write(stationName);
            os.write(location);
            os.write(timestamp);
            os.writeInt(commandSize);
            os.write(command);
            writePad(os, commandSize);
            os.writeInt(responseSize);
            os.write(response);
            writePad(os, responseSize);
        }

        /**
         * Reads the command and the response each as size, bytes and padding, in the same order
         * write emits them.
         */
        public static CDFrameCommandResponse read(DataInputStream is) throws IOException {
            CDFrameCommandResponse response = new CDFrameCommandResponse();
            is.readFully(response.stationName);
            is.readFully(response.location);
            is.readFully(response.timestamp);
            response.commandSize = is.readInt();
            response.command = readBytes(is, response.commandSize);
            readPad(is, response.commandSize);
            response.responseSize = is.readInt();
            response.response = readBytes(is, response.responseSize);
            readPad(is, response.responseSize);
            return response;
        }
    }

    //test
    public static void main(String[] args) throws Exception {
        // Loads logging settings before any frame is sent, so the debug traces in cmd can appear.
        Log4jConfig.loadForMain("Smart24IO.properties");
        String host = args.length > 0 ? args[0] : "192.168.168.151";
        int port = 8000;
        // The host comes from the first argument when one is given, otherwise from a built-in
        // default; the port is fixed.
        Socket socket = new Socket(host, port);
        // Any blocking read that waits more than 60 seconds throws SocketTimeoutException, so a
        // silent peer cannot hang the exchange.
        socket.setSoTimeout(60000);

        DataInputStream ais = new DataInputStream(socket.getInputStream());
        DataOutputStream aos = new DataOutputStream(socket.getOutputStream());

        Smart24IO smart24 = new Smart24IO();

        String user = "smart24";
        String password = "changeme";

        // A query command containing '?' is sent without credentials; its reply is read to keep
        // the stream aligned but then replaced.
        CDFrameCommandResponse rsp = smart24.cmd(ais, aos, user, password, "CDE 1,?\r\n");
        // The non-query command carries the USR and PSW lines, and its reply is printed through
        // the response's toString.
        rsp = smart24.cmd(ais, aos, user, password, "CDE 1,1\r\n");
        System.out.println(rsp);
        // Closing the streams and then the socket releases the connection once both exchanges are
        // done.
        ais.close();
        aos.close();
        socket.close();
    }
}

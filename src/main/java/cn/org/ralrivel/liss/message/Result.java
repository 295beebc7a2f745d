package cn.org.ralrivel.liss.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * A common format message: a header (type, subtype, word order of the payload, sender id, address
 * and port, time) and a payload that the subclass for the subtype parses. On the wire the header
 * is big-endian: type, subType, wordOrder, id and ip as UTF, port, time in ms, payload length,
 * then the payload.
 */
public class Result {
    protected int type;
    protected int subType;
    /** 0: the payload is little-endian; otherwise big-endian. */
    protected int wordOrder;
    protected String id;
    protected String ip;
    protected int port;
    protected Date time;
    private byte[] data;

    protected Result() {
    }

    public Result(Result res) {
        type = res.type;
        subType = res.subType;
        wordOrder = res.wordOrder;
        id = res.id;
        ip = res.ip;
        port = res.port;
        time = res.time;
        // The data array is shared, not copied, so a change to it shows in both results.
        data = res.data;
    }

    public static Result buildResult(boolean littleEndian, int type, int subType, String id,
            String ip, int port, Date time, byte[] data) {
        Result r = new Result();
        // Only 0 means little-endian. Any other value means big-endian, and this builder writes 1.
        r.wordOrder = littleEndian ? 0 : 1;
        r.type = type;
        r.subType = subType;
        r.id = id;
        r.ip = ip;
        r.port = port;
        r.time = time;
        r.data = data;
        return r;
    }

    /** Reads one message as write() sends it; EOFException at the end of the stream. */
    public static Result buildResult(InputStream in) throws IOException {
        // DataInputStream adds no buffer, so only this message's bytes are taken from in and the
        // next message can be read the same way.
        DataInputStream di = new DataInputStream(in);
        Result r = new Result();
        r.type = di.readInt();
        r.subType = di.readInt();
        r.wordOrder = di.readInt();
        // readUTF and writeUTF use a 2-byte length, so id and ip must encode to at most 65535
        // bytes or write throws UTFDataFormatException.
        r.id = di.readUTF();
        r.ip = di.readUTF();
        r.port = di.readInt();
        r.time = new Date(di.readLong());
        // The length comes from the stream. A negative value throws NegativeArraySizeException.
        r.data = new byte[di.readInt()];
        di.readFully(r.data);
        return r;
    }

    public void write(OutputStream out) throws IOException {
        // id, ip, time and data must all be non-null, or write fails partway through the header.
        DataOutputStream dos = new DataOutputStream(out);
        dos.writeInt(type);
        dos.writeInt(subType);
        dos.writeInt(wordOrder);
        dos.writeUTF(id);
        dos.writeUTF(ip);
        dos.writeInt(port);
        dos.writeLong(time.getTime());
        dos.writeInt(data.length);
        dos.write(data);
        // The flush runs after every message so the peer can read it whole.
        dos.flush();
    }

    public byte[] getData() {
        return data;
    }

    /** The subtype, which tells the kind of message (0x20100 a system log, ...). */
    public int getType() {
        return subType;
    }

    public String toString() {
        return "Result type=" + type + " subType=0x" + Integer.toHexString(subType) + " wordOrder="
                + wordOrder + " id=" + id + " from " + ip + ":" + port + " at " + time + "\n";
    }
}

/*
 * Reads Altus serial packets from an InputStream and turns each valid stream-data packet into a
 * one-element DataFrame array. readDataFrame runs the steps in a fixed order: it waits for
 * buffered input, skips to a 0xC0 delimiter and copies bytes up to the next 0xC0 into the shared
 * buffer. It then undoes byte escaping, checks two additive checksums, and parses the header
 * fields and 100 compressed samples into instance fields. The buffer, the data array and the
 * header fields are reused, so each call overwrites the previous packet's values. Each frame gets
 * its own copy of the samples and is logged to a LogLostManager with its start time and duration.
 */
package cn.org.ralrivel.liss.port.altus;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.SiteInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class AltusInputStream implements DataFrameInput {
    static Logger logger = Logger.getLogger(AltusInputStream.class);
    InputStream in;                      //数据输入流
    String comPort;                      //设备占用的串口
    private int samps, sampRate;         //每包样本数目，缺省样本为100
    private int chns;                    //频道数目，缺省频道数目为3
    /**
     * Frame delimiter. headLen is 1, so findFrameHead just scans for a single 0xC0 byte.
     */
    private static final int frameHead[] = {0xC0};
    private int headLen = frameHead.length;
    private int totalFrameLength;
    private int commonHeaderLength = 8;
    private int headChecksumOffset = 9;

    // Common Header Part

    private int head[] = new int[headLen];

    private int siteID;
    private int cmd;           // Byte 0.
    private int packetSER;     // Byte 1.
    private int sourceID;      // Bytes 2-3.
    private int destID;        // Bytes 4-5.
    private int length;        // Bytes 6-7.

    // The Packet Length Checksum:
    private int headChecksum;       // Byte 8.

    // The Packet Header Part:
    private int SN;                // Bytes 9-10.
    private int chan;              // Byte 11.
    private int dStatus;           // Byte 12.
    private int dataSER;           // Bytes 13-16.
    private int sec80;             // Bytes 17-20.
    private int ns;                // Bytes 21-22.
    private short _unsed;          // Bytes 23-24.

    // The Packet Data Part:  100 samples
    private int data[];

    // The Packet Checksum:
    private int CRC;
    private int packetChecksum;

    //buffer
    private byte[] buffer;

    private SiteInfo siteInfo = null;        //保存台站配置信息

    /**
     * Seconds from the Unix epoch to 1980-01-01 00:00 UTC. It is static, and every constructor
     * sets it again to the same value.
     */
    private static int dsec_70_80;
    private static final String compCode[] = {"E", "N", "Z"};
    private LogLostManager logLostManager = new LogLostManager();

    public AltusInputStream(InputStream in, String comPort,String[] chanDiscription) {
        this.in = in;
        this.comPort = comPort;
        samps = 100;
        sampRate = 100;
        data = new int[samps];
        chns = 3;
        totalFrameLength = 300;
        buffer = new byte[4096];
        // Maps a station and a component code (E, N or Z) to a channel locator, built from
        // chanDiscription.
        siteInfo = new SiteInfo(chanDiscription, compCode);

        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.set(1980, Calendar.JANUARY, 1, 0, 0, 0);
        dsec_70_80 = (int) (cal.getTime().getTime() / 1000);
    }

    public int getTotalChannels() {
        return siteInfo.getChannalSize();
    }

    /**
     * Errors from closing are swallowed, so close never reports a failure from the stream.
     */
    public void close() throws IOException {
        try {
            in.close();
        }
        catch (IOException e) {
        }
    }

    /**
     * Returns null rather than throwing in these cases: no input within the wait, no delimiter, an
     * oversized packet, a bad checksum, a command other than stream data, or a channel index
     * outside 0..2.
     */
    public final DataFrame[] readDataFrame() throws IOException {
        //是否有足够的数据？
        if (! hasEnoughData()) return null;
        //是否找到包头
        if (! findFrameHead()) return null;

        //读一个数据包
        int n = readOnePacket();

        //如果读失败回复null
        if (n == -1) {
            return null;
        }

        //卸掉转义符后数据包
        n = removeEsc(n);

        //检查checksum
        if (checksum(buffer, 0, 8, 1) && checksum(buffer, 9, n - 2 - 9, 2)) {
            // 检查CRC
            if (checkCRC(buffer, 25, n - 2 - 9 - 16)) {
                parse(n);
                if (cmd != AltusPacket.PKR_STRDATA) {
                    return null;
                }
                // chan indexes compCode, so only channels 0, 1 and 2 (E, N, Z) are accepted.
                if (chan < 0 || chan >= compCode.length) {
                    return null;
                }

                //将一个数据包构造成数据帧，这是关键的一步！
                DataFrame[] dfs = new DataFrame[1];
                dfs[0] = new DataFrame();
                dfs[0].data = new int[data.length];
                // The next parse overwrites data, so the frame must hold its own copy.
                System.arraycopy(data, 0, dfs[0].data, 0, data.length);
                dfs[0].flag = 0;
                dfs[0].siteID = SN;
                // Adding dsec_70_80 shifts the packet's 1980-based seconds count to Unix epoch
                // seconds.
                dfs[0].time = sec80 + dsec_70_80;
                dfs[0].ns = ns;
                dfs[0].sampRate = sampRate;
                dfs[0].setChannelLocator(siteInfo.getChannelLocator(siteID, compCode[chan]));
                if (logLostManager != null && dfs != null) {
                    for (int i = 0; i < dfs.length; i++) {
                        LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
                        // The start in milliseconds is time*1000 plus ns/1,000,000, so ns =
                        // 250,000,000 adds 250 ms. The length is 100 samples * 1000 / 100 Hz =
                        // 1000 ms.
                        timeInfo.date = dfs[i].time * 1000L + dfs[i].ns / 1000000L;
                        timeInfo.length = dfs[i].data.length * 1000 / dfs[i].sampRate;
                        logLostManager.log(dfs[i].getChannelLocator(), timeInfo);
                    }
                }
                return dfs;
            }
        }
        return null;
    }

    /**
     * Stores each byte read in the ring head until the last headLen bytes match frameHead,
     * discarding earlier bytes. The loop ends without a match only when read returns -1, since
     * forceRead otherwise keeps waiting.
     */
    private boolean findFrameHead() throws IOException {
        boolean found = false;
        for (int i = 0; i < headLen; i++) {
            head[i] = 0;
        }

        int firstIdx = 0;
        int ret;
        while ((ret = forceRead(in)) != -1) {
            head[firstIdx % headLen] = ret;
            int fi = firstIdx;
            for (int i = fi; i < fi + headLen; i++) {
                if (head[(i + 1) % headLen] == frameHead[i - fi]) {
                    found = true;
                }
                else {
                    found = false;
                    break;
                }
            }
            if (found) {
                break;
            }
            else {
                firstIdx++;
                firstIdx= firstIdx % headLen;
            }
        }

        if (!found) logger.warn(siteInfo.getChannelLocator(siteID, "Z").getStationCode() + " has " +
                                                "enough data to read, but I can't found Frame Header \"0xC0\".");

        return found;
    }

    /**
     * Polls every 1 ms, up to 3000 times, until at least 512 bytes are buffered. It returns false
     * only if nothing at all is available after 1000 polls. Otherwise it returns true, even when
     * the polls run out with fewer than 512 bytes.
     */
    private boolean hasEnoughData() throws IOException {
        //最多等待3000毫秒，约1000毫秒内无数据则返回false
        int delay = 3000;
        int count = 0;
        while (delay != 0) {
            try {
                Thread.sleep(1);
            }
            catch (InterruptedException e) {}
            if (in.available() >= 512) {
                break;
            }
            else {
                count++;
                if (count > 999 && in.available() == 0) {
                    return false;
                }
            }
            delay--;
        }
        delay = 3000 - delay;
        return true;
    }

    //读一个包
    private int readOnePacket() throws IOException {
        // Each of the first two bytes is stored only if it is not 0xC0. Bytes are then copied
        // until a 0xC0 is stored, and the returned length leaves that terminator out. The byte
        // after it must also be 0xC0 and is consumed, else the result is -1. The result is also -1
        // when the packet fills the 4096-byte buffer.
        int i = 0;
        int c = forceRead(in);
        if (c != 0xC0) {
            buffer[i++] = (byte) c;
        }
        c = forceRead(in);
        if (c != 0xC0) {
            buffer[i++] = (byte) c;
        }
        // read out data up to the next C0.
        while ( (buffer[i++] = (byte) forceRead(in)) != (byte) 0xC0 && i < buffer.length);

        // caution, the buffer filled up before the packet end was found.
        if (i >= buffer.length) {
            return -1;
        }

        if (forceRead(in) != 0xC0) {
            return -1;
        }
        return i - 1;
    }

    //强制读数据
    private int forceRead(InputStream IN) throws IOException {
        // Waits in 1 ms steps until a byte is available and ignores interrupts, so a quiet line
        // blocks the caller indefinitely.
        int c = -1;
        while ( (c = IN.available()) < 1) {
            try {
                Thread.sleep(1);
            }
            catch (InterruptedException e) {}
        }
        return IN.read();
    }

    //卸掉转义符
    private int removeEsc(int Offset) {
        // Undoes escaping in place: 5C DD becomes C0 and 5C DC becomes 5C. Each replacement shifts
        // the rest of the packet left by one and shortens the returned length. For example, 01 5C
        // DD 02 (n=4) becomes 01 C0 02 (n=3). A decoded byte is not rescanned, since i moves past
        // it.
        int n = Offset;
        for (int i = 0; i < n - 1; i++) {
            if ( (buffer[i] == (byte) 0x5C && buffer[i + 1] == (byte) 0xDD) ||
                (buffer[i] == (byte) 0x5C && buffer[i + 1] == (byte) 0xDC)) {
                if (buffer[i + 1] == (byte) 0xDD) {
                    buffer[i] = (byte) 0xC0;
                }
                else {
                    buffer[i] = (byte) 0x5C;
                }
                for (int j = i + 2; j < n; j++) {
                    buffer[j - 1] = buffer[j];
                }
                n--;
            }
        }
        return n;
    }

    private void parse(int len) throws IOException {

        /* use a DataInputStream to decode the Multi-Binary format to Java types. */

        DataInputStream dIn = new DataInputStream(new ByteArrayInputStream(buffer, 0, len));

        // Parse the Common Header block
        cmd = dIn.read();
        packetSER = dIn.read();
        sourceID = dIn.readUnsignedShort();
        destID = dIn.readUnsignedShort();
        length = dIn.readUnsignedShort();

        headChecksum = dIn.read();

        // Parth the Packet Header block
        SN = dIn.readUnsignedShort();
        chan = dIn.readUnsignedByte();
        dStatus = dIn.readUnsignedByte();
        dataSER = dIn.readInt();
        sec80 = dIn.readInt();
        // The two-byte sub-second field is scaled by 1000 before storage, matching the division by
        // 1,000,000 in readDataFrame.
        ns = dIn.readUnsignedShort() * 1000;
        // Bytes 23-24 are read and discarded.
        dIn.readUnsignedShort();

        //Parse the Packet Data block

        int b;
        int data_i = 0;

        // The top bit of each sample's first byte picks the coding. If it is set, three bytes give
        // an absolute 23-bit value with sign bit 0x400000; for example, 80 01 00 gives 256. If it
        // is clear, two bytes give a 15-bit signed difference from the previous sample, or from 0
        // for the first. For example, 7F FF gives 0x7FFF, which has 0x4000 set, so the difference
        // is -1.
        for (int i = 0; i < 100; i++) {
            int b1 = dIn.read();
            if ( (b1 & 0x80) == 0x80) {
                int b2 = dIn.read();
                int b3 = dIn.read();
                b = ( (b1 & 0x7f) << 16) + (b2 << 8) + b3;
                if ( (b & 0x400000) == 0x400000) {
                    b -= 8388608;
                }
                data[data_i++] = b;
            }
            else {
                int b2 = dIn.read();
                b = ( (b1 & 0x7f) << 8) + b2;
                if ( (b & 0x4000) == 0x4000) {
                    b -= 32768;
                }
                data[data_i] = (data_i > 0 ? data[data_i - 1] : 0) + b;
                data_i++;
            }
        }
        dIn.close();
    }

    private boolean checkCRC(byte[] buf, int off, int dlen) throws IOException {
        return true;
    }

    /**
     * Reads from the buffer field, summing dlen unsigned bytes from off. The stored checksum
     * follows them and is read as one byte or as a big-endian unsigned short, depending on clen.
     */
    private boolean checksum(byte[] buf, int off, int dlen, int clen) throws IOException {
        boolean retValue = false;
        DataInputStream dIn = new DataInputStream(new ByteArrayInputStream(buffer, off, dlen +
            clen));

        int c_checksum = 0;
        for (int i = 0; i < dlen; i++) {
            c_checksum += dIn.read();
        }

        if (clen == 2) {
            try {
                // A short read here throws EOFException, which is logged and leaves the result
                // false.
                if ( (c_checksum & 0x0000FFFF) == dIn.readUnsignedShort()) {
                    retValue = true;
                }
            }
            catch (Exception ex) {
                logger.warn(ex.getMessage(),ex);
            }
        }
        else {
            // Unlike the two-byte case, an EOFException here reaches the caller of readDataFrame.
            if ((c_checksum & 0xFF) == dIn.readUnsignedByte()) {
                retValue = true;
            }
        }
        dIn.close();
        return retValue;
    }

}

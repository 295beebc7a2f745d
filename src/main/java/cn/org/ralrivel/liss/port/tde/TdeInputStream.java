/*
 * Decodes a framed binary seismic stream into per-channel DataFrame arrays. Each readDataFrame
 * call waits for input, scans byte by byte for the three-byte frame head, and reads a 21-byte
 * header whose flag byte picks the sample rate and a channel count of 3 or 6. It then reads one
 * block of 24-bit samples per channel, in order. The header fields (flag, second, statusPar) and
 * the current channel buffer are instance fields shared between the steps of one call, so
 * parsehead has to run before the status getters and the flag switch read them. Each frame built
 * is also reported to a LogLostManager with its start time and length.
 */
package cn.org.ralrivel.liss.port.tde;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.SiteInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class TdeInputStream implements DataFrameInput
{
    static Logger logger = Logger.getLogger(TdeInputStream.class);
    /**
     * Index i of the loop in readDataFrame picks compCode[i % 3] at site (location) i / 3, so a
     * 6-channel flag maps channels 3 to 5 to Z, E, N of location 1 (e.g. "GD/STA/01/HNZ:HNE:HNN").
     */
    private final static String[] compCode = new String[] {"Z", "E", "N"};
    /** constants */
    private static final int SAMPRATE_CHAN_1_3 = 0x30;
    private static final int SAMPRATE_CHAN_5_3 = 0x31;
    private static final int SAMPRATE_CHAN_10_3 = 0x32;
    private static final int SAMPRATE_CHAN_20_3 = 0x33;
    private static final int SAMPRATE_CHAN_25_3 = 0x34;
    private static final int SAMPRATE_CHAN_40_3 = 0x35;
    private static final int SAMPRATE_CHAN_50_3 = 0x36;
    private static final int SAMPRATE_CHAN_100_3 = 0x37;
    private static final int SAMPRATE_CHAN_125_3 = 0x38;
    private static final int SAMPRATE_CHAN_200_3 = 0x39;
    private static final int SAMPRATE_CHAN_250_3 = 0x3a;
    private static final int SAMPRATE_CHAN_333_3 = 0x3b;
    private static final int SAMPRATE_CHAN_500_3 = 0x3c;
    private static final int SAMPRATE_CHAN_1000_3 = 0x3d;
    private static final int SAMPRATE_CHAN_2000_3 = 0x3e;
    private static final int SAMPRATE_CHAN_4000_3 = 0x3f;

    /**
     * Same low-nibble rate order as the 0x30 block; a high nibble of 6 marks six channels instead
     * of three.
     */
    private static final int SAMPRATE_CHAN_1_6 = 0x60;
    private static final int SAMPRATE_CHAN_5_6 = 0x61;
    private static final int SAMPRATE_CHAN_10_6 = 0x62;
    private static final int SAMPRATE_CHAN_20_6 = 0x63;
    private static final int SAMPRATE_CHAN_25_6 = 0x64;
    private static final int SAMPRATE_CHAN_40_6 = 0x65;
    private static final int SAMPRATE_CHAN_50_6 = 0x66;
    private static final int SAMPRATE_CHAN_100_6 = 0x67;
    private static final int SAMPRATE_CHAN_125_6 = 0x68;
    private static final int SAMPRATE_CHAN_200_6 = 0x69;
    private static final int SAMPRATE_CHAN_250_6 = 0x6a;
    private static final int SAMPRATE_CHAN_333_6 = 0x6b;
    private static final int SAMPRATE_CHAN_500_6 = 0x6c;
    private static final int SAMPRATE_CHAN_1000_6 = 0x6d;
    private static final int SAMPRATE_CHAN_2000_6 = 0x6e;
    private static final int SAMPRATE_CHAN_4000_6 = 0x6f;

    /** Global variables:  */
    InputStream in;
    String comPort;
    /**
     * Set by the flag switch and used both as the rate and as the number of samples in each
     * channel block.
     */
    private int sampRate;

    /**frame head whit 3 byte*/
    private final static int frameHead[] = {0xbf, 0x13, 0x97};
    /**
     * head is a three-slot circular buffer of the latest bytes read, used only by findFrameHead.
     */
    private int headLen = frameHead.length;
    private  int head[] = new int[headLen];
    /**
     * Filled by parsehead from the 21-byte header; second is treated as epoch seconds by
     * getStringDate and the frame times.
     */
    private int flag, second, siteID, statusPar;
    private int chan;
    /**
     * Samples of the channel just read; readOneChannelData replaces the array on every call.
     */
    private int data[];
    private byte[] headBuf, dataBuf;
    private SiteInfo siteInfo = null;
    /**
     * Receives one time entry per channel frame from readDataFrame.
     */
    private LogLostManager logLostManager = new LogLostManager();

    public TdeInputStream(InputStream in, String comPort, String[] chanDiscription)
    {
        this.in = in;
        this.comPort = comPort;

        // 21 bytes = flag (1) + second (4) + 12 skipped + siteID (2) + statusPar (2), matching
        // parsehead.
        headBuf = new byte[21];
        // compCode is passed so channel locators can be looked up by site index and component
        // letter.
        siteInfo = new SiteInfo(chanDiscription, compCode);
    }

    public int getTotalChannels()
    {
        return siteInfo.getChannalSize();
    }

    public void close() throws IOException
    {
        try{
            in.close();
        }catch(IOException e)
        {}
    }

    /**
     * return one data frame per channel
     * @return DataFrame[]
     * @throws IOException
     */
    public final DataFrame[] readDataFrame() throws IOException
    {
        // Returns null when no byte shows up within about a thousand 1 ms polls, so callers must
        // handle a null result.
        if (!hasEnoughData()) return null;

        if (!findFrameHead()) return null;

        // The header bytes follow the frame head directly. parsehead must run next so that flag
        // and statusPar describe this frame before the debug output and the switch use them.
        readHeadPar(in);
        parsehead(headBuf.length);

        if (logger.isDebugEnabled())
        {
            logger.debug(new StringBuffer(" date:").append(getStringDate()));
            logger.debug(new StringBuffer(" Trigger:").append(getTrigStatus()));
            logger.debug(new StringBuffer(" GPS:").append(getGpsStatus()));
            logger.debug(new StringBuffer(" Cali Flag:").append(getCaliFlag()));
        }

        // The high nibble of flag gives the channel count (3 or 6). The low nibble picks the rate
        // from 1, 5, 10, 20, 25, 40, 50, 100, 125, 200, 250, 333, 500, 1000, 2000, 4000. For
        // example, 0x67 gives 100 Hz on 6 channels.
        switch (flag)
        {
            case SAMPRATE_CHAN_1_6:
                sampRate = 1;
                chan = 6;
                break;
            case SAMPRATE_CHAN_5_6:
                sampRate = 5;
                chan = 6;
                break;
            case SAMPRATE_CHAN_10_6:
                sampRate = 10;
                chan = 6;
                break;
            case SAMPRATE_CHAN_20_6:
                sampRate = 20;
                chan = 6;
                break;
            case SAMPRATE_CHAN_25_6:
                sampRate = 25;
                chan = 6;
                break;
            case SAMPRATE_CHAN_40_6:
                sampRate = 40;
                chan = 6;
                break;
            case SAMPRATE_CHAN_50_6:
                sampRate = 50;
                chan = 6;
                break;
            case SAMPRATE_CHAN_100_6:
                sampRate = 100;
                chan = 6;
                break;
            case SAMPRATE_CHAN_125_6:
                sampRate = 125;
                chan = 6;
                break;
            case SAMPRATE_CHAN_200_6:
                sampRate = 200;
                chan = 6;
                break;
            case SAMPRATE_CHAN_250_6:
                sampRate = 250;
                chan = 6;
                break;
            case SAMPRATE_CHAN_333_6:
                sampRate = 333;
                chan = 6;
                break;
            case SAMPRATE_CHAN_500_6:
                sampRate = 500;
                chan = 6;
                break;
            case SAMPRATE_CHAN_1000_6:
                sampRate = 1000;
                chan = 6;
                break;
            case SAMPRATE_CHAN_2000_6:
                sampRate = 2000;
                chan = 6;
                break;
            case SAMPRATE_CHAN_4000_6:
                sampRate = 4000;
                chan = 6;
                break;
            case SAMPRATE_CHAN_1_3:
                sampRate = 1;
                chan = 3;
                break;
            case SAMPRATE_CHAN_5_3:
                sampRate = 5;
                chan = 3;
                break;
            case SAMPRATE_CHAN_10_3:
                sampRate = 10;
                chan = 3;
                break;
            case SAMPRATE_CHAN_20_3:
                sampRate = 20;
                chan = 3;
                break;
            case SAMPRATE_CHAN_25_3:
                sampRate = 25;
                chan = 3;
                break;
            case SAMPRATE_CHAN_40_3:
                sampRate = 40;
                chan = 3;
                break;
            case SAMPRATE_CHAN_50_3:
                sampRate = 50;
                chan = 3;
                break;
            case SAMPRATE_CHAN_100_3:
                sampRate = 100;
                chan = 3;
                break;
            case SAMPRATE_CHAN_125_3:
                sampRate = 125;
                chan = 3;
                break;
            case SAMPRATE_CHAN_200_3:
                sampRate = 200;
                chan = 3;
                break;
            case SAMPRATE_CHAN_250_3:
                sampRate = 250;
                chan = 3;
                break;
            case SAMPRATE_CHAN_333_3:
                sampRate = 333;
                chan = 3;
                break;
            case SAMPRATE_CHAN_500_3:
                sampRate = 500;
                chan = 3;
                break;
            case SAMPRATE_CHAN_1000_3:
                sampRate = 1000;
                chan = 3;
                break;
            case SAMPRATE_CHAN_2000_3:
                sampRate = 2000;
                chan = 3;
                break;
            case SAMPRATE_CHAN_4000_3:
                sampRate = 4000;
                chan = 3;
                break;
            default:
                // The 21 header bytes are already consumed, so the next call resumes scanning for
                // a frame head after them.
                logger.warn("frame head flag error! Unknow sample rate!");
                return null;
        }

        // Channel blocks come one after another in the stream, so they must be read in this order,
        // with channel f mapped to compCode[f % 3] at site f / 3.
        DataFrame dfs[] = new DataFrame[chan];
        for (int f = 0; f < chan; f++)
        {
            // Reads exactly sampRate*3 bytes; at 100 Hz with 6 channels the loop consumes 1800
            // bytes after the header.
            readOneChannelData(in);

            dfs[f] = new DataFrame();
            dfs[f].data = new int[data.length];
            System.arraycopy(data, 0, dfs[f].data, 0, data.length);
            dfs[f].flag = getCaliFlag();
            // The site index comes from the channel position, not from the siteID field read from
            // the header.
            dfs[f].siteID = f / compCode.length; //siteID
            dfs[f].time = second;
            dfs[f].sampRate = sampRate;
            /* get ChannelLocator */
            dfs[f].setChannelLocator(siteInfo.getChannelLocator(dfs[f].siteID, compCode[f % compCode.length]));

            if (logLostManager != null && dfs[f] != null)
            {
                LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
                timeInfo.date = dfs[f].time * 1000L;
                // Each block holds sampRate samples, so the length always works out to 1000 ms;
                // for example 333*1000/333 = 1000.
                timeInfo.length = dfs[f].data.length * 1000 / dfs[f].sampRate;
                logLostManager.log(dfs[f].getChannelLocator(), timeInfo);
            }
        }

        return dfs;
    }

    /**
     * Reads bytes until the last three match frameHead or read returns -1. On success the stream
     * sits just after the head, where readHeadPar expects it.
     */
    private boolean findFrameHead() throws IOException
    {
        int ret;
        /** init head[] */
        for (int i = 0; i < headLen; i++)
            head[i] = 0;

        int firstIdx = 0;
        boolean found = false;
        while ((ret = forceRead(in)) != -1)
        {
            // The newest byte goes in slot firstIdx, so the oldest of the last three sits at
            // (firstIdx + 1) % 3 and the loop compares oldest to newest. For example, bytes 0xbf,
            // 0x13, 0x97 land in slots 0, 1, 2 and match when firstIdx is 2.
            head[firstIdx % headLen] = ret;
            // compare the circular buffer of the last bytes read with the frame head
            for (int i = firstIdx; i < firstIdx + headLen; i++)
            {
                if (head[(i + 1) % headLen] != frameHead[i - firstIdx])
                {
                    found = false;
                    break;
                }
                else found = true;
            }

            if (found) break;
            //else next index
            firstIdx++;
            firstIdx %= headLen;
        }

        if (!found)
            logger.warn(" has enough data to read, but I can't found Frame Header \"0xbf1397\".");

        return found;
    }

    /**
     * Polls available() every 1 ms and returns true as soon as one byte is buffered. It returns
     * false once count passes 998, after about 1000 empty polls, before delay can reach zero.
     */
    private boolean hasEnoughData() throws IOException
    {
        int count = 0;
        int delay = 3000;
        while (delay != 0)
        {
            try
            {
                Thread.sleep(1);
            }
            catch (InterruptedException e)
            {}
            if (in.available() >= 1)break;
            else if (count++ > 998 && in.available() == 0)
            {
                logger.warn("waite 3 seconds had not enough Data");
                return false;
            }
            delay--;
        }
        delay = 3000 - delay;
        return true;
    }

    /**
     * Fills all 21 bytes of headBuf, blocking in forceRead until each byte arrives.
     */
    private int readHeadPar(InputStream in) throws IOException
    {
        int i = 0;
        while (i < headBuf.length)
        {
            headBuf[i++] = (byte) forceRead(in);
        }
        return headBuf.length;
    }

    private void parsehead(int len) throws IOException
    {
        // Reads the fields in header order: flag, second, 12 skipped bytes, siteID, statusPar.
        DataInputStream dIn = new DataInputStream(new ByteArrayInputStream(headBuf, 0, len));
        LittleEndianInputStream leis = new LittleEndianInputStream(dIn);

        this.flag = leis.readUnsignedByte();
        this.second = leis.readInt();

        leis.skipBytes(12);
        this.siteID = leis.readUnsignedShort();
        this.statusPar = leis.readUnsignedShort();

        leis.close();
    }

    public String getStringDate()
    {
        // Formatted in the JVM default time zone; the milliseconds always print as 000 because
        // second holds whole seconds.
        Date date = new Date((long)(second)*1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(date);
    }

    public boolean getTrigStatus()
    {
        boolean result;

        // statusPar bit 3 is the trigger, bits 4-5 the GPS status and bits 6-7 the calibration
        // flag. For example, 0x58 yields trigger true, GPS 1 and cali 1.
        int state = statusPar >>> 3;
        if ((state & 0x01) == 0x01)
            result = true;
        else
            result = false;

        return result;
    }

    public int getGpsStatus()
    {
        int result;

        int state = statusPar >>> 4;
        state &= 0x03;
        result = state;

        return result;
    }

    public int getCaliFlag()
    {
        int result;
        int state = statusPar >>> 6;
        state &= 0x03;
        result = state;

        return result;
    }

    private int readOneChannelData(InputStream in) throws IOException{

        int i = 0, k = 0;
        // Three bytes per sample. The buffers are allocated fresh on each call, so data arrays
        // already copied into earlier frames are not touched.
        dataBuf = new byte[sampRate * 3];
        data = new int[sampRate];

        while (i < dataBuf.length)
        {
            dataBuf[i++] = (byte)forceRead(in);
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(dataBuf, 0, dataBuf.length);
        LittleEndianInputStream leis = new LittleEndianInputStream(bais);

        /** Now read the 24-bit little-endian samples */
        for(k = 0; k < data.length; k++)
        {
            // readInt24 turns each 3-byte group into one int sample.
            data[k] = leis.readInt24();
            if(logger.isDebugEnabled())
            {
                // With debug logging on, samples go to standard output, one line per channel
                // block.
                System.out.print(" " + data[k]);
                if (k == sampRate - 1) System.out.println();
            }
        }

        return sampRate;
    }

    /**
     * Busy-waits in 1 ms sleeps until available() reports a byte, then reads it. Interrupts are
     * ignored, so on an idle stream this blocks indefinitely.
     */
    private int forceRead(InputStream in) throws IOException
    {
        while (in.available() < 1)
        {
            try
            {
                Thread.sleep(1);
            }
            catch (InterruptedException e)
            {}
        }
        return in.read();
    }

}

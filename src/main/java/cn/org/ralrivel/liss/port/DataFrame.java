package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.seis.ChannelLocator;

import java.util.Date;

/**
 * Represents a data frame: its time, site id, flag, sample rate,
 * samples and channel locator.
 */
public class DataFrame {
    // Some definitions
    public static final int CALI_FLAG_NORMAL = 0;		// no calibration signal
    public static final int CALI_FLAG_PULSE = 1;		// pulse calibration signal
    public static final int CALI_FLAG_SINE = 2;		// sine calibration signal
    public static final int CALI_FLAG_UNKNOWN = 3;

    //DCU ID (GPS's serial ID)
    public int siteID;
    //Date(int) time
    public long time;
    //Nanosecond
    public long ns;
    //Flags, such as calibration signal status
    public int flag;
    //Sampbuf data
    public int[] data;
    //Sample rate, default is 50 Hz
    public int sampRate = 50;
    private ChannelLocator channelLocator = new ChannelLocator();

    public DataFrame() {
    }

    /**
     * Deep copy of the samples and locator; ns is not copied and stays 0 in the copy.
     */
    public DataFrame copy() {
        DataFrame df = new DataFrame();
        df.siteID = this.siteID;
        df.time = this.time;
        df.flag = this.flag;
        df.data = new int[this.data.length];
        System.arraycopy(this.data, 0, df.data, 0, this.data.length);
        df.sampRate = this.sampRate;
        df.channelLocator = channelLocator.copy();
        return df;
    }

    public String toString(boolean dispData) {
        // Fixed capacity is only a hint; long sample lists grow the buffer.
        StringBuffer buffer = new StringBuffer(4096);
        if (dispData) {
            for (int i = 0; i < data.length; i++) {
                buffer.append(data[i]);
                buffer.append("\n");
            }
        }
        buffer.append("Time:  ");
        buffer.append(new Date(time * 1000).toString());
        buffer.append("; ");
        buffer.append("ns:  ");
        buffer.append(ns);
        buffer.append("; ");
        buffer.append("site id:  ");
        buffer.append(siteID);
        buffer.append("; ");
        buffer.append("Flag:  ");
        buffer.append(flag);
        buffer.append("; ");
        buffer.append("SampRate:  ");
        buffer.append(sampRate);
        buffer.append("; ");
        buffer.append(channelLocator.toString());
        return buffer.substring(0);
    }

    public String toString() {
        return toString(false);
    }

    public ChannelLocator getChannelLocator() {
        return channelLocator;
    }

    public void setChannelLocator(ChannelLocator chanLocator) {
        channelLocator = chanLocator;
    }
}

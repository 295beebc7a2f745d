/*
 * Decodes a stream of fixed-layout records into three DataFrames (Z, N, E) for site 0. Each
 * readDataFrame call reads seconds, microseconds, a rate flag and a sample count. It then reads
 * nsamp rows of four 4-byte ints, drops the first of each row and spreads the rest across the
 * three channels. main connects a socket and logs each frame's start time and expected next time.
 */
package cn.org.ralrivel.liss.port.tyt;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.SiteInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Date;

import org.apache.log4j.Logger;

public class TytInputStream implements DataFrameInput
{
	static Logger logger = Logger.getLogger(TytInputStream.class);
	private final static String[] compCode = new String[] {"Z", "N", "E"};
	public static final int SRATE_50 = 0x03;
	private String comPort;
	private LittleEndianInputStream in;
	private SiteInfo siteInfo = null;

	public TytInputStream(InputStream in, String comPort, String[] chanDiscription)
	{
		this.in = new LittleEndianInputStream(in);
		this.comPort = comPort;
		this.siteInfo = new SiteInfo(chanDiscription, compCode);
	}

	public void close()
	{
		try
		{
			this.in.close();
		}
		catch (IOException e)
		{}
	}

	public final DataFrame[] readDataFrame() throws IOException
	{
		int sec = this.in.readInt();
		int ws = this.in.readInt();//microseconds
		int srate_flag = this.in.read();
		// The rate ends up 50 whatever srate_flag holds.
		int srate = 50;
		if(srate_flag == SRATE_50)
		{
			srate = 50;
		}
		// Masking keeps nsamp in 0..65535; counts from 4096 up get a null return.
		int nsamp = this.in.readShort() & 0xFFFF;
		//ignore invalid dataframe
		if(nsamp < 0 || nsamp >= 4096)
		{
			logger.warn("In TytInputStream, dataframe.data.length=" + nsamp + " is invalid, ignore!");
			logger.warn("\tdate=" + new Date((long) sec * 1000L + ws / 1000) + " srate_flag=" + srate_flag);
			return null;
		}
		DataFrame dFrame[] = new DataFrame[3];

		for (int i = 0; i < dFrame.length; i++)
		{
			dFrame[i] = new DataFrame();
			dFrame[i].flag = 0;
			dFrame[i].siteID = 0;
			// Adds 28800 s to the received seconds.
			dFrame[i].time = sec + 8 * 3600;//shift by 8 hours (UTC+8)
			// Converts microseconds to nanoseconds, e.g. 250000 becomes 250000000. Values outside
			// one second give a null return.
			dFrame[i].ns = ws * 1000;
			//ignore invalid dataframe
			if(dFrame[i].ns < 0 || dFrame[i].ns > 999999999L)
			{
				logger.warn("In TytInputStream, dataframe.ns=" + dFrame[i].ns + " is invalid!, force return null!");
				logger.warn("\tdate=" + new Date((long) sec * 1000L + ws / 1000) + "srate_flag=" + srate_flag + "/nsamp=" + nsamp);
				return null;
			}
			dFrame[i].sampRate = srate;
			dFrame[i].setChannelLocator(siteInfo.getChannelLocator(0, compCode[i]));
			dFrame[i].data = new int[nsamp];
		}
		// Each row is 16 bytes, so 50 samples consume 800 bytes.
		for (int i = 0; i < nsamp; i++)
		{
			this.in.readInt(); // skipped field
			for (int chan = 0; chan < dFrame.length; chan++)
				dFrame[chan].data[i] = this.in.readInt();
		}

		return dFrame;
	}

    public static void main(String[] args) throws Exception
    {
    	Socket socket = new Socket(args.length > 0 ? args[0] : "203.0.113.10", 3000);
		socket.setSoTimeout(120000);
		String cDis[] = {"GD/TST/00/BHZ:BHE:BHN"};
		TytInputStream tytinputstream = new TytInputStream(socket.getInputStream(), " 203.0.113.10:3000", cDis);
		DataFrame dfs[] = null;

        for (;;)
        {
            dfs = tytinputstream.readDataFrame();

            logger.info(dfs[0]);
            // The next frame is expected data.length*1000/sampRate ms later; 50 samples at 50 Hz
            // gives 1000 ms.
            logger.info("Current ms: " + (dfs[0].time * 1000L + dfs[0].ns / 1000000L));
            logger.info("\tExpect next ms: " + (dfs[0].time * 1000L + dfs[0].ns / 1000000L +
            		(dfs[0].data.length * 1000 / dfs[0].sampRate)));
        }

    }
}

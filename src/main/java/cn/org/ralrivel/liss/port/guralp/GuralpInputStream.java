/*
 * Reads framed blocks from a byte stream and answers each one on the paired output stream. Each
 * call waits for data, finds the 0x47 header byte, and reads a sequence byte, a 16-bit size, the
 * payload and a 16-bit checksum. It then sends an ACK or a NACK built from the payload's stream
 * id. Good payloads are decoded by GuralpComPacket into one DataFrame. caliFlag and caliTime carry
 * calibration state between calls.
 */
package cn.org.ralrivel.liss.port.guralp;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.SiteInfo;
import cn.org.ralrivel.security.Bytes;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * <p>Description: Guralp Instrument Y pactect decode</p>
 *
 */

public class GuralpInputStream implements DataFrameInput{

	static Logger logger = Logger.getLogger(GuralpInputStream.class);

	/**
	 * Index 4, C, marks the calibration component. This table is also passed to SiteInfo for
	 * locator lookup.
	 */
	private static final String[] compCode = {"Z", "E", "N", "X", "C"};

	InputStream in;
	OutputStream out;
	String comPort;

	//frame header byte 0x47
	private static final int[] frameHead = {0x47};

	private int headLen = frameHead.length;
	private int[] head = new int[headLen];

	private byte blockSequByte;
	private int blockSequence;
	private short blockSize;

	//data buffer
	private byte[] dataBuf = new byte[1024];

	//check sum
	private int checkSum;

	//ack/nack buffer
	private byte[] ack = new byte[6];
	private byte[] nack = new byte[6];

	//streamId buffer
	private byte[] streamIdBuf = new byte[4];

	private SiteInfo siteInfo = null;
	private LogLostManager logLostManager = new LogLostManager();

	//标定标志 标定间隔开始
	private long caliTime = -1;
	/**
	 * caliTime is -1 while no calibration frame is current. Both fields persist across calls, so
	 * frames of other components inherit the flag.
	 */
	private int caliFlag = DataFrame.CALI_FLAG_NORMAL;

	GuralpComPacket gp = null;

	public GuralpInputStream(InputStream in, OutputStream out, String comPort,
			String chanDiscription[]) {
		this.in = in;
		this.out = out;
		this.comPort = comPort;
    siteInfo = new SiteInfo(chanDiscription, compCode);
	}

	//得到设备的通道数
	public int getTotalChannels() {
		return siteInfo.getChannalSize();
	}

	public void close() throws IOException {
  	try {
			in.close();
		}
  	catch (IOException e) {}
	}

	public DataFrame[] readDataFrame() throws IOException {
		DataInputStream dIn = new DataInputStream(in);
		DataOutputStream dOut = new DataOutputStream(out);

		if (! hasEnoughData())
      return null;

		if (!findFrameHead())
    	return null;

    blockSequByte = dIn.readByte();
    blockSequence = (int)blockSequByte & 0x000000ff;
    if(logger.isDebugEnabled())
    	logger.debug("block sequence: " + blockSequence);

    blockSize = dIn.readShort();
    if(logger.isDebugEnabled())
    	logger.debug("block size: " + blockSize);

    // blockSize is a signed short, so sizes above 32767 arrive negative and are rejected along
    // with anything larger than dataBuf.
    if (!(blockSize >= 0 && blockSize <= 1024)){
    	logger.warn("wrong block size value");
    	return null;
    }

    //read data
  	dIn.readFully(dataBuf,0,blockSize);
    // Payload bytes 4 to 7 are the second word, which GuralpComPacket decodes as the stream id.
    for (int i = 0; i < 4; i++) {
    	streamIdBuf[i] = dataBuf[i+4];
    }

    //sum check calculate
    checkSum = (int)dIn.readShort() & 0x0000ffff;
    if(logger.isDebugEnabled())
      logger.debug("read check sum: " + checkSum);
   	if (calculateCheck(dataBuf, blockSize) != checkSum) {
   		//send NACK singal
   		nack = NACK(streamIdBuf);
   		dOut.write(nack,0,nack.length);
   	  dOut.flush();
   	  logger.warn("calculate checkSum not equal read checkSum,"+
   			"send NACK singal and retrun");
			if (logger.isDebugEnabled())
  			logger.debug("send NACK signal:" +
  					Bytes.toString(nack,0,nack.length));
  		return null;
		}

		//if check sum ok send ACK signal
		ack = ACK(streamIdBuf);
		dOut.write(ack, 0, ack.length);
		dOut.flush();
		if (logger.isDebugEnabled())
      logger.debug("send ACK signal:" + Bytes.toString(ack,0,ack.length));

    //parse data to packet
    gp = new GuralpComPacket(dataBuf, blockSize);
    if (logger.isDebugEnabled())
      logger.debug(gp.toString());

    if(gp == null)
    	return null;
    if(gp.getSampleRate() < 10)
    	return null;
    if(gp.getData() == null)
    	return null;

    if (logger.isDebugEnabled())
      logger.debug(gp);

    //composed dataframe
    String streamId = gp.getStreamId();

    // The stream id is a lowercase base-36 string: its fifth character is the component and the
    // rest is a decimal tap. For example, abcdz4 gives component Z, tap 4 and siteID 4 % 2 = 0.
    String comp = streamId.substring(4, 5).toUpperCase();
    //device tap number
    int tap = Integer.parseInt(streamId.substring(5));

    DataFrame[] dfs = new DataFrame[1];
    dfs[0] = new DataFrame();
    //set time
    dfs[0].time = gp.getStartTime().getTime() / 1000;
    dfs[0].ns = 0;
    //set siteID
    dfs[0].siteID = tap % 2;
    //set locator
    dfs[0].setChannelLocator(siteInfo.getChannelLocator(dfs[0].siteID, comp));
    //如果是标定通道 则标定标志为真
    if (comp.equals(compCode[4])) {
    	caliFlag = DataFrame.CALI_FLAG_UNKNOWN;
    	caliTime = dfs[0].time;
    	logger.info("Station " + dfs[0].getChannelLocator() + " detect calibration.");
    }else {
    	//如果标定间隔超过60秒 则标定标志置为假
    	if (Math.abs(caliTime - dfs[0].time) > 60) {
    		caliFlag = DataFrame.CALI_FLAG_NORMAL;
    		caliTime = -1;
    	}
    }
  	dfs[0].flag = caliFlag;
    //set sample rate
    dfs[0].sampRate = gp.getSampleRate();
    //set data
    dfs[0].data = gp.getData();
    if (logger.isDebugEnabled()) {
      logger.debug(dfs[0]);
    }

		//log lost
		if (logLostManager != null && dfs != null) {
			for (int i = 0; i < dfs.length; i ++) {
				LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
				// Times are in milliseconds: 100 samples at 100 Hz give a length of 1000 ms.
				timeInfo.date = dfs[i].time * 1000 + dfs[i].ns / 1000000;
				timeInfo.length = dfs[i].data.length * 1000 / dfs[i].sampRate;
				logLostManager.log(dfs[i].getChannelLocator(), timeInfo);
			}
		}
    // C and X frames have already updated the calibration state and the loss log, but the caller
    // receives null for them.
    if (comp.equals(compCode[4]) || comp.equals(compCode[3]))
    	return null;
    return dfs;
	}

	/**
	 * sum check
	 *
	 * @param buf
	 * @param length
	 * @return
	 */
	private int calculateCheck(byte[] buf, int length) {
		int sum = 0;
		int checkSum = 0;
		DataInputStream bins = new DataInputStream(new ByteArrayInputStream(buf,
				0, length));
		try {
			for (int i = 0; i < length; i++) {
				sum += bins.read();
			}
			bins.close();
		}catch (IOException io) {
			logger.warn(io);
		}
		// The sum also covers the header byte, the sequence and both size bytes, keeping the low
		// 16 bits. For example, payload bytes 10 and 20 with sequence 5 and size 2 give 30 + 71 +
		// 5 + 2 + 0 = 108.
		sum += frameHead[0] + blockSequence + (blockSize & 0xff) + (blockSize >>> 8 & 0xff);
		//low sixteen bit
		checkSum = sum % 65536;
		if (logger.isDebugEnabled())
      logger.debug("calculate check sum:" + checkSum);
		return checkSum;
	}

	//ack signle
	private byte[] ACK(byte[] streamId) {
		// ACK and NACK refill the same reused 6-byte fields: a type byte, stream id byte 3, then
		// zero or the sequence, then stream id bytes 2, 1 and 0.
		ack[0] = 0x01;
		ack[1] = streamId[3];
		ack[2] = 0x00;
		ack[3] = streamId[2];
		ack[4] = streamId[1];
		ack[5] = streamId[0];
		return ack;
	}

	//nack singal
	private byte[] NACK(byte[] streamId) {
		nack[0] = 0x02;
		nack[1] = streamId[3];
    nack[2] = blockSequByte;
		nack[3] = streamId[2];
		nack[4] = streamId[1];
		nack[5] = streamId[0];
		return nack;
	}


	public void setLogLostManager(LogLostManager logLostManager) {
		this.logLostManager = logLostManager;
	}

	/**
	 * find frame header 0x47
	 *
	 * @return boolean true if found
	 * @throws IOException
	 */
	private boolean findFrameHead() throws IOException {
		int firstIdx;
		boolean found;
		//init head
		for (int i = 0; i < headLen; i++)
			head[i] = 0;

		firstIdx = 0;
		found = false;
		int ret;
		// With a one-byte header, every byte other than 0x47 is discarded. End of stream or an
		// interrupt ends the scan with false.
		while ((ret = forceRead(in)) != -1) {
			head[firstIdx % headLen] = ret;
			//copare
			for (int i = firstIdx; i < firstIdx + headLen; i++) {
				if (head[(i+1) % headLen] != frameHead[i - firstIdx]) {
					found = false;
					break;
				}
				found = true;
			}
			if (found)
				break;
			firstIdx++;
			firstIdx %= headLen;
		}
		if (!found)
			logger.warn(" has enough data to read, but I can't found Frame Header \"0x47\".");
		return found;
	}

	//has enough data
	private boolean hasEnoughData() throws IOException {
		int delay = 13000;
		// Polls about once a millisecond for roughly 13 seconds and succeeds as soon as one byte
		// is available. Interrupts during the sleep are ignored.
		for (int cntr = 0; delay != 0; delay--) {
			try {
				Thread.sleep(1);
			}
			catch (InterruptedException e) {}
			if (in.available() >= 1) {
				break;
			}
			if (cntr++ > 12998 && in.available() == 0) {
				logger.warn("waite 13 seconds had not enough Data");
				return false;
			}
		}
		return true;
	}

	//force read data
	private int forceRead(InputStream in) throws IOException {
		// Blocks until a byte is available or the stream ends.
		if (in.available() < 1) {
			// Only one short sleep is taken, after which in.read() blocks on its own. An interrupt
			// restores the thread's flag and returns -1, like end of stream.
			try {
				Thread.sleep(1);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return -1;
			}
		}
		return in.read();
	}

}

/*
 * Reads MR2002 three-component frames from a device byte stream and turns each into three
 * DataFrame objects, one per component E, N and Z. On the first readDataFrame call it writes the
 * PWD and START bytes to the output stream. It then waits for input, scans for the 0x2C 0x0D
 * header, and parses a BCD date and time, a start-sample short and two comma-ended fields before
 * reading comma-separated three-sample groups. The reFindHead and newFrameFlag fields carry state
 * between calls: a parse failure sets reFindHead so the next call rescans, and a 0x0D at the start
 * of a group ends the frame and fixes its sample count.
 */
package cn.org.ralrivel.liss.port.mr2002;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.SiteInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/*
 * Reads three-component MR2002 data frames from a DataInputStream.
 */
public class MR2002InputStream implements DataFrameInput {

	static Logger logger = Logger.getLogger(MR2002InputStream.class);

	private DataInputStream dIn = null;
    private DataOutputStream dOut = null;
	private String comPort;
    /**
     * Component codes by frame index, so dfs[0] is E, dfs[1] is N and dfs[2] is Z.
     */
    private static final String[] compCode = {"E", "N", "Z"};
    /**
     * Byte sequence findFrameHead looks for; 0x2C is the ',' that readMessage also stops at.
     */
    private static final int[] frameHead = {0x2C, 0x0D};

    private int headLen = frameHead.length;
    /**
     * Circular buffer holding the last headLen bytes read by findFrameHead.
     */
    private int[] head = new int[headLen];
    private final byte[] PWD = {'(', 'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D', ')'};
    private final String START = "(Sd0Y++)";
    private final String RATE = "(Sd11++)";

	/**
	 * Scratch field shared by readDataFrame and readHeaderTime; it holds only the last byte read.
	 */
	private int tempByte;
	private SiteInfo siteInfo = null;
	/**
	 * Set by readOneSampleXYZ when a group starts with 0x0D, cleared by readDataFrame once the
	 * frames are built.
	 */
	private boolean newFrameFlag = false;
	private boolean reFindHead = true; /* when true, the frame header is searched for before reading */
    /**
     * Cleared after the first command write, so the commands go out once per instance.
     */
    private boolean sendCommand = true;

    /**
     * Count of sample groups read before the end marker of the last complete frame; it becomes
     * both the data length and sampRate of each frame.
     */
    public int sampRate = 0;
    public short startSample;
    private LogLostManager logLostManager = new LogLostManager();

    /**
     * The channel descriptions and compCode build the SiteInfo that maps a site ID and component
     * to a channel locator.
     */
    public MR2002InputStream(InputStream in, OutputStream out, String comPort, String[] chanDiscription) {
    	this.comPort = comPort;
    	siteInfo = new SiteInfo(chanDiscription, compCode);
        dIn = new DataInputStream(in);
        dOut = new DataOutputStream(out);
    }

    public int getTotalChannels() {
    	return siteInfo.getChannalSize();
    }

    /**
     * Only the input stream is closed, and any IOException from it is dropped.
     */
    public void close() throws IOException {
    	try {
			dIn.close();
		} catch(IOException e) {
			//nothing
		}
    }

	/**
	 * Returns three frames, or null when no complete frame was read; null does not mean end of
	 * stream, so callers keep polling. At most 400 groups fit in a frame.
	 */
	public DataFrame[] readDataFrame() throws IOException {
		int tempData[] = new int[3];
		int dataX[] = new int[400];
		int dataY[] = new int[400];
		int dataZ[] = new int[400];

        //send (password)command to DS first!
        if(sendCommand) {
            dOut.write(PWD, 0, PWD.length);
            dOut.write(START.getBytes());
            logger.debug("Send (Sd0Y++)command to DS");
            sendCommand = false;
        }

		// The header is searched for only on the first call or after a parse error; otherwise the
		// previous frame's trailing 0x0D has already consumed it and the stream is positioned at
		// the date.
		if(reFindHead) {
			logger.debug("find frame header flage!");
            // hasEnoughData waits about 13 seconds for a byte; if none arrives, nothing is read
            // and the next call tries again.
            if(hasEnoughData()) {
            	if(findFrameHead()) {
					setReFindHead(false);
					logger.debug("find new data frame!");
				} else {
		    		return null;
            	}
            } else {
		    	return null;
            }
		}

		// Seconds since the epoch, or -1 on a bad separator or read error; the debug log runs
		// before the check, so -1 is also formatted.
		long time = readHeaderTime(dIn);
		if(logger.isDebugEnabled()) {
			String theTime = getStringDate(time);
			logger.debug(theTime);
		}
		if(time == -1) {
			setReFindHead(true);
			return null;
		}

        // Two bytes, big-endian, followed by a ',' that is checked next.
        startSample = dIn.readShort();
		tempByte = dIn.readByte();
        if(logger.isDebugEnabled()) {
			logger.debug("Start Sample:"+startSample);
		}
		if(tempByte != 0x2C) {
    		logger.warn("The byte after start sample is not 0x2C but is:" + Integer.toHexString(tempByte));
			setReFindHead(true);
    		return null;
		}

		// Two comma-terminated fields are read and their text discarded to reach the first sample
		// group.
		readMessage(dIn);
		readMessage(dIn);

        for(int i=0; i<dataX.length; i++) {
			tempData = readOneSampleXYZ(dIn);
		    // When the end marker arrives, i equals the groups stored so far; for example 100
		    // groups then 0x0D gives sampRate 100.
		    if(newFrameFlag == false) {
                if(tempData != null) {
                    dataX[i] = tempData[0];
                    dataY[i] = tempData[1];
                    dataZ[i] = tempData[2];
                    if(logger.isDebugEnabled()) {
			            logger.debug(dataX[i] + " " + dataY[i] + " " + dataZ[i] + " i=" + i);
                    }
                } else {
                    logger.debug("read a bad Frame! find frame head again!");
                    // The partial frame is discarded: newFrameFlag stays false, so the method
                    // falls through to return null.
                    setReFindHead(true);
                    break;
                }
            } else {
                sampRate = i;
                if(logger.isDebugEnabled())
                    logger.debug("The sample rate is: " + i);
                break;
            }
       }
       if(newFrameFlag == true) {
            DataFrame[] dfs = new DataFrame[3];
            setNewFrameFlag(false);
            // A frame with no samples gives sampRate 0 and is dropped.
            if(sampRate == 0)
                return null;
            for(int f=0; f<3; f++) {
                dfs[f] = new DataFrame();
                // Only the first sampRate entries of each 400-slot buffer were filled, so only
                // that prefix is copied.
                dfs[f].data = new int[sampRate];
				switch(f) {
					case 0: System.arraycopy(dataX, 0, dfs[f].data, 0, dfs[f].data.length); break;
					case 1: System.arraycopy(dataY, 0, dfs[f].data, 0, dfs[f].data.length); break;
					case 2: System.arraycopy(dataZ, 0, dfs[f].data, 0, dfs[f].data.length); break;
				}
				dfs[f].flag = 0;
				dfs[f].siteID = 0;
				dfs[f].time = time;
				dfs[f].sampRate = sampRate;
				dfs[f].setChannelLocator(siteInfo.getChannelLocator(dfs[f].siteID, compCode[f]));

                if( logLostManager != null && dfs != null) {
                    LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
                    // Frame time is in seconds, the log date in milliseconds.
                    timeInfo.date = dfs[f].time * 1000;
                    // The length is in milliseconds. For example, 100 samples * 1000 / 100 gives
                    // 1000 ms.
                    timeInfo.length = dfs[f].data.length * 1000 / dfs[f].sampRate;
                    logLostManager.log(dfs[f].getChannelLocator(), timeInfo);
                }
            }
            return dfs;
        }
        // Reached after a bad group, or after 400 groups without an end marker; in that second
        // case the next call parses the following bytes as a header.
        return null;
	}

    //readHeaderTime
    private long readHeaderTime(DataInputStream dIn) {
		try {
			//read header time
	        tempByte = dIn.read();
	        int day = BCD2INT(tempByte);
	        tempByte = dIn.read();
	        int month = BCD2INT(tempByte) - 1;
	        tempByte = dIn.read();
	        int year = BCD2INT(tempByte) + 2000;
	        tempByte = dIn.read();
	        if(tempByte != 0x2C) {
	    		logger.warn("the byte after year is not 0x2C but is:" + Integer.toHexString(tempByte));
	    		return -1;
	        }
	        tempByte = dIn.read();
	        int hour = BCD2INT(tempByte);
	        tempByte = dIn.read();
	        int minute = BCD2INT(tempByte);
	        tempByte = dIn.read();
	        int second = BCD2INT(tempByte);
	        tempByte = dIn.read();
	        if(tempByte != 0x2C) {
	    		logger.warn("the byte after second is not 0x2C but is:" + Integer.toHexString(tempByte));
	    		return -1;
	        }

			GregorianCalendar gcTime = new GregorianCalendar(year, month, day, hour, minute, second);
			gcTime.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Milliseconds are divided by 1000 so the result is whole seconds, the unit
			// DataFrame.time holds here.
			return gcTime.getTime().getTime() / 1000;

		} catch(IOException ioEx) {
			logger.warn(ioEx);
			return -1;
		}
    }

    /**
     * Reads three components, each as an optional 'E' or '*' prefix byte and three data bytes,
     * then expects a ','. Returns null with newFrameFlag set when the group's first byte is 0x0D,
     * and null without it when the ',' is missing. An IOException is dropped and the partly filled
     * array returned.
     */
    private int[] readOneSampleXYZ(DataInputStream dIn) {
    	int [] aSample = new int[3];

		try {
			for(int i=0; i < 3; i++) {
				int byte0 = 0;
                int byte1 = dIn.read();
		    if( byte1 == 0x0D && i == 0) {
                    setNewFrameFlag(true);
                    logger.debug("new frame begin!");
			  	return null;
		    }
		    if( byte1 == 0x45 | byte1 == 0x2A) { /* 'E' or '*' */
				byte1 = dIn.read();
		    }
                // After '(' every byte equal to 0x29 is consumed, the first other byte is dropped
                // too, and the byte after it becomes byte1.
                if(byte1 == 0x28) { /* '(' */
                    while((byte1 = dIn.read()) == 0x29) ;
                    byte1 = dIn.read();
                }
				// byte0 stays 0, so each sample is built from the low nibble of byte1 plus byte2
				// and byte3.
				int byte2 = dIn.read();
				int byte3 = dIn.read();
				aSample[i] = byte2Sample(byte0, byte1, byte2, byte3);
		    }
            int commaByte = dIn.read();
            if(commaByte != 0x2C) {
                logger.warn("the byte after three samples is not 0x2C but is:" + Integer.toHexString(commaByte));
                return null;
            }
		} catch (IOException ioEx) {
			//nothing
		}
    	return aSample;
    }

    /**
     * Packs the bytes into a 20-bit value and sign-extends it. For example byte1 0x3F, byte2 0xFF,
     * byte3 0xFF gives 0xFFFFF, which exceeds 0x7FFFF and becomes 0xFFFFFFFF, or -1.
     */
    private int byte2Sample(int byte0, int byte1, int byte2, int byte3) {

     	int sample;
		// the high nibble of byte1 is the device's checksum, not sample bits
		sample = (byte0 << 24) + ((byte1 & 0x0F) << 16) + (byte2 << 8) + byte3;

        // sign-extend the 20-bit sample
        if( sample > (1 << 19) - 1) {
            return (sample | 0xFFF00000);
        }
        return sample;
    }

    private void setNewFrameFlag(boolean flag) {
        newFrameFlag = flag;
    }

    private void setReFindHead(boolean flag) {
    	reFindHead = flag;
    }


    /**
     * Converts one packed BCD byte: 0x59 gives 5 * 10 + 9 = 59. Nibbles above 9 are not rejected.
     */
    private int BCD2INT(int sourceByte) {
       int[] temp = new int[2];

       temp[0] = sourceByte & 0x0f;
       temp[1] = (sourceByte >> 4) & 0x0f;
       int result = temp[1] *10 + temp[0];
       return result;
     }

	/**
	 * Reads bytes up to and including the next ',' and returns the text before it; after 1024
	 * bytes with no ',' it returns all 1024. An end of stream throws EOFException from readByte.
	 */
	private static String readMessage(DataInputStream dIs) throws IOException {
		byte []buf = new byte[1024];
		int i = 0;
		for(i=0;i<buf.length;i++) {
			buf[i] = dIs.readByte();
			if( buf[i] == ',') break;
		}
        String recStr = new String(buf,0,i);
        return recStr;
    }


	/**
	 * Converts seconds to milliseconds and formats in the default time zone, so the .SSS part is
	 * always 000.
	 */
	public String getStringDate(long theTime) {
		Date date = new Date(theTime*1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return sdf.format(date);
	}

    /**
     * Passing null turns off the per-frame logging in readDataFrame.
     */
    public void setLogLostManager(LogLostManager logLostManager){
        this.logLostManager = logLostManager;
    }

	/**
	 * Each new byte goes into head at firstIdx, then the two slots are compared oldest first
	 * against frameHead. For 0x2C then 0x0D: 0x2C lands in head[0], head[1] is 0 so the match
	 * fails and firstIdx becomes 1; 0x0D lands in head[1], head[0] matches 0x2C and head[1]
	 * matches 0x0D, so the header is found.
	 */
	private boolean findFrameHead() throws IOException {
        int b;
        int firstIdx = 0;//first Byte's index of "head"
        boolean found = false;

        //get rid of old garbage
        for(int i = 0; i < headLen; i++) {
        	// Clearing stops bytes left from an earlier search from joining new ones in a false
        	// match.
        	head[i] = 0;
        }

        //read a sample into buffer
        while((b = forceRead(dIn)) != -1) {
            //put one byte into the "head" byte array
            head[(firstIdx) % headLen] = b;

            for(int i = firstIdx; i < firstIdx + headLen; i++) {
                if(head[(i + 1) % headLen] == frameHead[i - firstIdx]) {
                    found = true;
                } else {
                    found = false;
                    break;
                }

            }
            if(found) {
            	break;
            } else {
                firstIdx++;
                firstIdx %= headLen;
            }
        }
        if(!found) {
            logger.warn("Has enough data to read, but I can't found Frame Header \"0x2C 0D\".");
        }
        return found;
    }

    // Waits up to about 13 seconds for at least one byte to become available
    private boolean hasEnoughData() throws IOException {
    	int howLong = 13000;
        int waitTime = 0;

		while(howLong != 0) {

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
            if(dIn.available() >= 1){
                  break;
            } else {
            	if(waitTime++ > 12998 && dIn.available() == 0) {
            		logger.warn("waite 13 seconds had not enough Data");
            		return false;
            	}
            }
            howLong--;
		}
        howLong = 13000 - howLong;
        return true;
    }

    /**
     * Polls every 1 ms with no time limit until a byte is available, ignoring interrupts, then
     * reads it.
     */
    private int forceRead(InputStream in) throws IOException {
        while(in.available() < 1) {
            try {
                Thread.sleep(1);
            } catch(InterruptedException e) {
            }
        }
        return in.read();
    }

}

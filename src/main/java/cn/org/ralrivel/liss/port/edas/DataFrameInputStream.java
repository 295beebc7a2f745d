/*
 * Reads framed seismic records from a serial byte stream and turns each frame into one DataFrame
 * per channel. readDataFrame drives the sequence: wait for buffered bytes, scan for the 4-byte
 * sync word, parse the 6-byte common header, then branch on the command word to a raw, compressed,
 * Steim2 or command-response handler. All handlers share the single byte buffer and the parsed
 * header fields, so each call must finish reading a frame before the next starts. When setRequest
 * is called, a background thread polls the device for frames and uses the site id that the reader
 * side learns from incoming headers.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.io.BitInputStream;
import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.liss.port.CmdResponseManager;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.SiteInfo;
import cn.org.ralrivel.liss.port.TimeInDataFrame;
import cn.org.ralrivel.util.EdasSteim2;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Decoded frames are also logged to the LogLostManager, and the sample time of each decoded frame
 * is published to the shared TimeInDataFrame.
 */
public class DataFrameInputStream implements DataFrameInput{

    static Logger logger = Logger.getLogger(DataFrameInputStream.class);
    //CmdType
    private static final short CMD_DATA_FLAG_24_STEIM2 = (short) 0x55DD;
    private static final short CMD_DATA_FLAG_24_COMPRESS = (short) 0x55CC;
    private static final short CMD_DATA_FLAG_24_3_SR_01 = (short) 0x55BB;
    private static final short CMD_DATA_FLAG_24_3_SR_50 = (short) 0x55AA;
    private static final short CMD_DATA_FLAG_16_3_SR_50 = (short) 0x5555;
    private static final short CMD_DATA_FLAG_24_TDE = (short) 0x8080;
    
    /**
     * Component codes indexed by channel position, so channel i of a frame gets compCode[i] and a
     * frame can describe at most three channels.
     */
    private static final String compCode[] = {"Z", "E", "N"};
    
	InputStream in;
	String comPort;
	/*
	 * frameHead
	 */
	private static final int frameHead[] = {0xbf, 0x13, 0x97, 0x74};
	/**
	 * head is a ring buffer of the last four bytes read, compared against frameHead while
	 * searching for the sync word.
	 */
	private int headLen = frameHead.length;
	/*
	 * DataFrame Info
	 */
	private int totalFrameLength;
	/*
	 * Length of common header
	 */
	private int commonHeaderLength = 6;
	/*
	 * Length of compress header
	 */
	private int compressHeaderLength = 10;
	/**
	 * 6 common bytes plus a skipped short, a 4-byte second, and two flag bytes give the 14-byte
	 * Steim2 header; the compressed header is the 6 common bytes plus a 4-byte second.
	 */
	private int steim2HeaderLength = 14;
	/*
	 * For raw & tdre
	 */
	private int localCheckSumLen = 12;
	/**
	 * Twelve-byte raw header layout: short site id, short cmd, short length, int second, flag
	 * byte, then a byte that makes the twelve bytes sum to zero mod 256.
	 */
	private int head[] = new int[4];
	private short siteID;
	private short cmd;
	private short length;
	private int second;
	private byte flag;
	private byte localCheckSum;
	private byte chn1[], chn2[], chn3[];
	private short checkSum;
	//-- byte buffer to read data --//
	private byte[] buffer;
	// 2 times the frame length (plus frame header)
	private int threshHold;
	//channel descriptions
	private SiteInfo siteInfo = null;
	//data lost manager
	private LogLostManager logLostManager = new LogLostManager();
	/**
	 * Stays -1 until a header or a 2072 response has been parsed; the request thread reads it to
	 * choose which request frame to send.
	 */
	private int original_site_id = -1;
	private OutputStream req_os = null;
	/**
	 * When only one channel description is configured, 24-bit 50 Hz raw frames are forced to site
	 * 0.
	 */
	private int chanDiscriptionNum = 1;
	//For Compessed data
	private int chns, samps, sampRate;
	/*
	 * for Decompress
	 */
	private static final int ebit[][] = {
		{5, 7, 8, 9},
		{6, 8, 9, 10},
		{7, 9, 10, 11},
		{8, 10, 11, 12},
		{8, 10, 12, 13},
		{9, 11, 13, 14},
		{9, 11, 14, 15},
		{10, 12, 15, 16},
		{10, 12, 15, 17},
		{11, 13, 16, 18},
		{11, 14, 17, 19},
		{12, 15, 18, 20},
		{13, 16, 19, 21},
		{14, 17, 20, 22},
		{15, 18, 21, 23},
		{16, 19, 21, 24}
	};
	
	/**
	 * Defaults assume a 3-channel, 50-sample, 24-bit raw frame: 2 + 3*50*3 + 12 = 464 bytes, so
	 * threshHold is (464+4)*2 = 936 bytes. threshHold is never recomputed. The 4096-byte buffer
	 * holds the largest accepted frame, 0x800 + 6 bytes.
	 */
	public DataFrameInputStream(InputStream in,String comPort, String[] chanDiscription){
		this.in = in;
		this.comPort = comPort;
		samps = 50;
		sampRate = 50;
		chns = 3;
		totalFrameLength = 2 + chns*samps*3 + localCheckSumLen;
		threshHold = (totalFrameLength + 4) * 2;
		buffer = new byte[1024*4];
		siteInfo = new SiteInfo(chanDiscription, compCode);
		chanDiscriptionNum = chanDiscription.length;
	}
        
        /**
         * Returns -1 until the device's site id has been seen.
         */
        public int get_original_site_id(){return original_site_id;}

	/**
	 * read a data frame
	 * @return an array of DataFrame instances
	 * @throws IOException
	 */
	public final DataFrame[] readDataFrame() throws IOException {
	    // Each branch below validates and reads the whole frame into buffer before decoding, so a
	    // rejected frame still leaves the stream positioned after it and the next call
	    // resynchronises with findFrameHead.
	    DataFrame dfs[] = null;
	    // total is not enough
	    if (!hasEnoughData())
	      return null;
	    // not found head
	    if (!findFrameHead())
	      return null;
	    // common hrader can not be read
	    if (!handleCommonHeader())
	      return null;
	    // Steim2 payload starts after the 14-byte header and excludes the trailing 2-byte
	    // checksum.
	    if (cmd == CMD_DATA_FLAG_24_STEIM2){
	    	if (!handleSteim2Data() || !validCheckSum())
	    		return null;
		dfs = decodeSteim2(buffer, steim2HeaderLength, 
                                    totalFrameLength - steim2HeaderLength - 2);	    	    	
	    	}else if (cmd == CMD_DATA_FLAG_24_COMPRESS){
	    	// The compressed payload is passed starting at offset 10, using the common-header
	    	// length value.
	    	if (!handleCompressData() || !validCheckSum())
	    		return null;
 	dfs = decompress(buffer, compressHeaderLength, length);
        //Here should add the CmdResponse
        if(siteID>=50){
            try{
                CmdResponseManager.addCmdResponse(comPort, 
                        new GenericDataFrame(GenericFrame.buildGenericFrame(buffer, 0)));
            }catch(FrameParseException ex){
                logger.warn(ex.getMessage(), ex);
            }
        }
	}  
	else if ( (cmd == CMD_DATA_FLAG_24_3_SR_01) ||
        (cmd == CMD_DATA_FLAG_24_3_SR_50) ||
                (cmd == CMD_DATA_FLAG_24_TDE) ||
            (cmd == CMD_DATA_FLAG_16_3_SR_50)	) {
	    	// Raw frames: read the rest of the 12-byte header first, because its checksum check
	    	// also parses the per-command sample layout that readDataAndCheckSum needs.
	    	if (!readSmallHeader())
	    		return null;
	    	if (!validLocalCheckSum())
	    		return null;
	      if (!readDataAndCheckSum())
	        return null;
	      if (!validCheckSum()) {
	        return null;
	      }
	      dfs = decodeUncompressData(buffer, localCheckSumLen, totalFrameLength - localCheckSumLen);
	    } 
	    else {    //Command Response
	      // Unknown command words are treated as command responses; they are consumed and queued,
	      // but produce no data frames.
	      @SuppressWarnings("unused")
		boolean succ = handleCommandResponse();
	      return null;
	    }
	    if (logLostManager != null&&(dfs!=null)){
	      for (int i = 0; i < dfs.length; i++) {
	        LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
	        // Converts seconds plus nanoseconds to epoch milliseconds. The duration is in ms: 50
	        // samples at 50 Hz gives 50*1000/50 = 1000.
	        timeInfo.date = dfs[i].time * 1000L + dfs[i].ns / 1000000L;
	        timeInfo.length = dfs[i].data.length * 1000 / dfs[i].sampRate;
	        logLostManager.log(dfs[i].getChannelLocator(), timeInfo);
	      }
	    }
	    if(dfs!=null){
	    	// An empty station code means siteInfo had no description for this site/component
	    	// pair.
	    	if(dfs[0].getChannelLocator().getStationCode().equals("")){
	    		logger.warn(new StringBuffer()
	    				.append(comPort)
	    				.append(": got unknown ChannelLocator, may be need to config chanDisc.")
	    				.toString());
	    	}
	    }
	    return dfs;
	  }
	
	/**
	 * @param logLostManager
	 */
	public void setLogLostManager(LogLostManager logLostManager) {
		this.logLostManager = logLostManager;
	}

	/**
	 * find frame header "bf13 9774"
	 * @return true for found,else for false
	 * @throws IOException
	 */
	  private boolean findFrameHead() throws IOException {
	    // Clearing head makes sure a match cannot come from bytes of an earlier search.
	    for (int i=0; i<headLen; i++) head[i] = 0;
	    int ret;
	    int firstIdx = 0;
	    boolean found = false;
	    // Each byte overwrites the ring slot at firstIdx, so the oldest byte sits at
	    // (firstIdx+1)%4. For example, after writing slot 3 the check compares head[0..3] in order
	    // against bf,13,97,74.
	    while ((ret = in.read()) != -1) {
	      head[firstIdx % headLen] = ret;
	      for (int i = firstIdx; i<firstIdx + headLen; i++) {
	         found = (head[(i + 1) % headLen] == frameHead[i - firstIdx]);
	         if (!found) break;
	      }
	      if (found) break;
	      firstIdx++;
	      firstIdx %= headLen;
	    }
	    // Reaching here without a match means the stream hit end of input. The station in the
	    // message comes from the siteID of the previous frame.
	    if (!found)
	      logger.warn(new StringBuffer()
	              .append(siteInfo.getChannelLocator(siteID,compCode[0]).getStationCode())
	              .append(" has enough data to read, but I can't found Frame Header \"bf,13,97,74\".")
	              .toString());
	    return found;
	  }
	  
	/**
	 * Total io stream is not enough to read
	 */
	  private boolean hasEnoughData() throws IOException {
		// Polls available() once per millisecond for up to 3000 tries and stops early once
		// threshHold bytes are buffered. After 999 empty polls with nothing at all available, it
		// throws. If the loop runs out with some bytes pending, it still returns true, and the
		// reads that follow block until the frame arrives.
		int delay = 3000;
		int count = 0;
		int ac = 0;
		for (; delay!=0; delay--) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException ie) {			
			}
			
			ac = in.available();
		    if (ac >= threshHold) {
		      break;
		    }
		    if((count++ <= 998)||(in.available()!=0)) continue;					
		    throw new IOException("Should have data available");
		}
		delay = 3000 - delay;
	    return true;
	  }
	  
	  /**
	   * get total amount of channels analyzed fom comfig
	   * @return
	   */
	  public int getTotalChannels(){
		  return siteInfo.getChannalSize();
	  }
	
	  /**
	 * close the DataFrameInputStr
	 */
	public void close(){
		// Close failures are ignored.
		try{
			in.close();
		}
		catch(IOException e){}
	}
	  
	  
	  /**
	 * common header
	 * @return
	 * @throws IOException
	 */
	private boolean handleCommonHeader() throws IOException{
		
		// Common header is three little-endian shorts: site id, command word, and length of
		// everything after these 6 bytes, including the trailing checksum.
		readFully(buffer, 0, commonHeaderLength);
        LittleEndianInputStream leIn = 
                new LittleEndianInputStream(new ByteArrayInputStream(buffer, 0, commonHeaderLength));		
        original_site_id = leIn.readShort();
        int site_id_tmp = original_site_id; //Don't use original_site_id for the rest of this function
        // Only the parity of the device id is kept, so a non-negative id maps to site 0 or 1 in
        // siteInfo.
        siteID = (short) (site_id_tmp%2);
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuffer("SiteID: ")
                    .append(siteID)
                    .toString());
        }
		cmd = leIn.readShort();
                if (logger.isDebugEnabled()){
                    logger.debug(new StringBuffer("cmd: ")
                        .append(Integer.toHexString(cmd))
                        .toString());
                }
		length = leIn.readShort();
		// Frames claiming more than 0x800 bytes are rejected before anything else is read. The
		// stream is left mid-frame, and the next findFrameHead skips the rest.
		if (length > 0x800) {
			logger.warn(new StringBuffer()
					.append(siteInfo.getChannelLocator(siteID,compCode[0]).getStationCode())
					.append(" Frame Length > 0x800, ignore this frame data!")
					.toString());
			return false;
		}
		// For example, a 24-bit 50 Hz raw frame with length 458 gives 464 total bytes.
		totalFrameLength = (int) length + commonHeaderLength;
		leIn.close();
		return true;
  }

	private boolean readSmallHeader() throws IOException {
	    // Reads bytes 6..11, completing the 12-byte raw header.
	    readFully(buffer, commonHeaderLength,
	              localCheckSumLen - commonHeaderLength);
	    return true;
	  }
	
	  private boolean validLocalCheckSum() throws IOException {
	    // Sums the 12 header bytes. The header is parsed into the fields even when the sum is
	    // wrong, because later steps depend on the recomputed sizes.
	    ByteArrayInputStream bIn = new ByteArrayInputStream(buffer, 0,
	        localCheckSumLen);
	    int localSum = 0;
	    try {
	      for (int i = 0; i < localCheckSumLen; i++ ) {
	        localSum += bIn.read();
	      }
	      bIn.close();
	    } catch (IOException ex) {
	      logger.warn(ex.getMessage(), ex);
	    }
	    fillUncompressSmallHeader();
	    // With a request stream attached, the local checksum is not enforced for any command.
	    if(req_os != null) return true;
	    if ((localSum & 0xFF) == 0) {
	      return true;
	    }
	    // only 16 bit raw data frames are rejected on a bad local checksum
	    if(cmd == CMD_DATA_FLAG_16_3_SR_50){
		    logger.warn("Local checksum fail");
	            return false;    	    	
	    }
	    return true;
	  }
	  
	  
	  /**
	 * @param req_os
	 */
	public void setRequest(OutputStream req_os){
		// Starts one polling thread per call. Calling this more than once starts additional
		// threads sharing the same output stream.
		this.req_os = req_os;
		new ReqThread(this).start();		
	}

        /**
         * Writes and flushes the given request bytes; req_os must have been set by setRequest
         * first.
         */
        public void requestNewDataFrame(byte[] buf) throws IOException{
            req_os.write(buf);
            req_os.flush();
        }
        
        public void requestNewDataFrame() throws IOException{
            // Until the site id is known, asks with a 1072 frame and sleeps 980 ms here. Together
            // with the thread's own sleep, that is roughly two seconds between identification
            // attempts.
            if(original_site_id == -1){
                requestNewDataFrame(GenericFrame.build_1072_Frame());
                try {
                        Thread.sleep(980);
                } catch (InterruptedException e) {}
                logger.info("Try to get site id...");
                return;
            }
            // Once the id is known, each poll asks for data with a 1012 frame addressed to that
            // site id.
            req_os.write(GenericFrame.build_1012_3C_Frame(original_site_id,0));
            req_os.flush();
        }
	
	/**
	 * Periodically requests new data frames from the device.
	 */
	static class ReqThread extends Thread {
		final DataFrameInputStream stream;
		public ReqThread(DataFrameInputStream stream){
			super();
			this.stream = stream;
		}
		
		public void run(){
                    try {
                        stream.requestNewDataFrame(GenericFrame.build_1072_Frame());
                    } catch (IOException ioEx) {
                        logger.warn(ioEx.getMessage(), ioEx);
                    }
                    try {
                        stream.requestNewDataFrame(GenericFrame.build_1072_Frame());
                    } catch (IOException ioEx) {
                        logger.warn(ioEx.getMessage(), ioEx);
                    }
			try{
				while(true){
					try {
						Thread.sleep(980);
					} catch (InterruptedException e) {}
                                        stream.requestNewDataFrame();
				}
			}catch (IOException ioEx){
	 			 logger.warn(ioEx.getMessage(), ioEx);
			}				
		}
	}
	  
	  /**
	   * Raw header parse: the trigger bit 0x10 raises siteID by 50, and only the low three bits of
	   * flag are kept. The 8 subtracted from length is the 6 header bytes after the common header
	   * plus the 2-byte checksum.
	   */
	  private void fillUncompressSmallHeader() throws IOException {
	    LittleEndianInputStream leIn = new LittleEndianInputStream(new
	        ByteArrayInputStream(buffer, 0, localCheckSumLen));
	    original_site_id = leIn.readShort();
	    int site_id_tmp = original_site_id;
	    siteID = (short)(site_id_tmp%2);
	    cmd = leIn.readShort();
	    length = leIn.readShort();
	    second = leIn.readInt();
	    flag = leIn.readByte();
	    boolean bTrigger = ((flag & 0x10) != 0);
	    flag &= 0x0f;
	    flag &= 0x07;
	    localCheckSum = leIn.readByte();
	    leIn.close();
	    switch(cmd){
	    case CMD_DATA_FLAG_16_3_SR_50:
	      chns = 3;
	      // 16-bit samples, channel-major: length 308 gives (308-8)/3/2 = 50 samples at 50 Hz and
	      // 2 + 300 + 12 = 314 bytes, which equals length + 6.
	      samps = (this.length-8)/chns/2;
	      sampRate = samps;
	      siteID = 0;
	      if(bTrigger) siteID +=50;
	      totalFrameLength = 2 + chns * samps * 2 + localCheckSumLen;
	      break;
	    case CMD_DATA_FLAG_24_TDE:
	      // This case does not set chns, so it uses whatever channel count the previous frame
	      // left, initially 3.
	      samps = (this.length-8)/chns/3;
	      sampRate = samps;
	      totalFrameLength = 2 + chns * samps * 3 +  localCheckSumLen;
	      siteID = 0;
	      if(bTrigger) siteID +=50;
	      break;
	    case CMD_DATA_FLAG_24_3_SR_01:
	      // Fixed layout: ten 24-bit samples per channel at 1 Hz, always reported as site 1 (51
	      // when triggered).
	      samps = 10;  sampRate = 1;  chns = 3;
	      siteID = 1;
	      if(bTrigger) siteID +=50;
	      totalFrameLength = 2 + chns * samps * 3 +  localCheckSumLen;
	      break;
	    case CMD_DATA_FLAG_24_3_SR_50:
	      samps = 50;  sampRate = 50;  chns = 3;
	      if(chanDiscriptionNum == 1) siteID = 0;
	      if(bTrigger) siteID +=50;
	      // The fixed 50s above are overridden by the length field: length 458 gives (458-8)/3/3 =
	      // 50 samples.
	      samps = (this.length-8)/chns/3;
	      sampRate = samps;
	      totalFrameLength = 2 + chns * samps * 3 +  localCheckSumLen;
	      break;
	    }
	  }
	  
	  private boolean readDataAndCheckSum() throws IOException {
		    // Reads samples and the 2-byte checksum that follow the 12-byte header.
		    readFully(buffer, localCheckSumLen,
		              totalFrameLength - localCheckSumLen);
		    return true;
	    }

	  private boolean validCheckSum() throws IOException {
		// Frame-wide check: all little-endian 16-bit words of the frame must sum to zero mod
		// 65536. With an odd frame length, the last byte is not included.
		LittleEndianInputStream leIn = new LittleEndianInputStream(new
		    ByteArrayInputStream(buffer, 0, totalFrameLength));
		int size = leIn.available()/2;
		int sum = 0;
		for(int i=0; i<size; i++){
		  sum += leIn.readUnsignedShort();
		}
		leIn.close();
		if((sum & 0xFFFF) == 0) return true;
		logger.warn("Check sum FAIL");
		return false;
	  }	
	  
	  private DataFrame[] decodeUncompressData(byte[] buf, int aindex,
	      int alength) throws IOException {
	    LittleEndianInputStream leIn = new LittleEndianInputStream(new
	                                     ByteArrayInputStream(buf, aindex, alength));
	    // Samples are stored channel by channel: all samps values of channel 0, then channel 1,
	    // and so on. Each value is 24-bit or 16-bit depending on cmd.
	    DataFrame[] dFrame = new DataFrame[chns];
	    for (int i = 0; i < chns; i++) {
	      dFrame[i] = new DataFrame();
	      dFrame[i].data = new int[samps];
	      dFrame[i].flag = flag;
	      dFrame[i].siteID = siteID;
	      dFrame[i].time = second;
	      dFrame[i].sampRate = sampRate;
				dFrame[i].setChannelLocator(siteInfo.getChannelLocator(siteID,compCode[i]));
	      for (int j = 0; j < samps; j++) {
	        switch (cmd) {
	        case CMD_DATA_FLAG_24_3_SR_01:
	          dFrame[i].data[j] = leIn.readInt24();
	          break;
	        case CMD_DATA_FLAG_24_3_SR_50:
	          dFrame[i].data[j] = leIn.readInt24();
	          break;
	        case CMD_DATA_FLAG_16_3_SR_50:
	          dFrame[i].data[j] = (int) leIn.readShort();
	          break;
	        case CMD_DATA_FLAG_24_TDE:
	        	dFrame[i].data[j] = leIn.readInt24();
	            break;
	        }
	      }
	    }
	    leIn.close();
	    // Publishes the frame's start second as the shared current data time.
	    TimeInDataFrame.getTimeInDataFrame().setDate(new Date(dFrame[0].time*1000L));
	    return dFrame;
	  }	  
	  
		/**
		 * handle DataType Steim2
		 * @return true if successful(read), false for unsuccessful
		 */
		private boolean handleSteim2Data() throws IOException {
			// Reads header bytes 6..13; the first short is skipped and not used.
			readFully(buffer, commonHeaderLength, steim2HeaderLength -commonHeaderLength);
			LittleEndianInputStream leIn = new LittleEndianInputStream(new
			                                 ByteArrayInputStream(buffer, commonHeaderLength, steim2HeaderLength -commonHeaderLength));
			// skip used space
			leIn.readShort();
			second = leIn.readInt();
			int flag1 = leIn.read();
			int sampRateFlag = flag1>>>4;
			// The high nibble of the first flag byte selects the sample rate. Codes 8 to 15 keep
			// the previous sampRate, and samps always equals sampRate, so each frame holds one
			// second of data.
			switch (sampRateFlag) {
			case 0 : sampRate = 1;   break;
			case 1 : sampRate = 10;  break;
			case 2 : sampRate = 20;  break;
			case 3 : sampRate = 50;  break;
			case 4 : sampRate = 100; break;
			case 5 : sampRate = 125; break;
			case 6 : sampRate = 200; break;
			case 7 : sampRate = 500; break;
			}
	          	samps = sampRate;
			flag = (byte) (flag1&0x0f);
			int flag2 = leIn.read();
			int frameChns = flag2&0x0f;
			int compressFlag = flag2>>>4;
			leIn.close();
			// The rest of the frame is consumed before the channel count is validated, so a
			// rejected frame does not leave unread bytes in the stream.
			readFully(buffer, steim2HeaderLength, totalFrameLength -steim2HeaderLength);
			if (frameChns < 1 || frameChns > compCode.length) {
				logger.warn(new StringBuffer()
						.append(comPort)
						.append(": unsupported channel count ")
						.append(frameChns)
						.append(" in Steim2 frame, ignore this frame data!")
						.toString());
				return false;
			}
			chns = frameChns;
			return true;
		}

		private DataFrame[] decodeSteim2(byte[] buf, int start, int len) throws IOException {
			// The decoder fills one channel-major array. With sampRate 100 and 3 channels, channel
			// 1 occupies indices 100..199.
			int[] data = new int[sampRate*chns];
			EdasSteim2.decodeSteim2(buf, start, len, data);
			DataFrame[] dFrame = new DataFrame[chns];
			for (int i = 0; i < chns; i++) {
				dFrame[i] = new DataFrame();
				dFrame[i].data = new int[samps];
				System.arraycopy(data,i*sampRate,dFrame[i].data, 0, sampRate);
				dFrame[i].flag = flag;
		        dFrame[i].siteID = siteID;
		        dFrame[i].time = second;
		        dFrame[i].sampRate = sampRate;
				dFrame[i].setChannelLocator(siteInfo.getChannelLocator(siteID,compCode[i]));
				}
			TimeInDataFrame.getTimeInDataFrame().setDate(new Date(dFrame[0].time*1000L));
			return dFrame;
		}
		
		
		/**
		 * handle DataType Compress
		 */
	    private boolean handleCompressData() throws IOException {
		    // Compressed header carries only the 4-byte start second after the common header;
		    // everything after it is read in one go.
		    readFully(buffer, commonHeaderLength, compressHeaderLength -commonHeaderLength);
		    LittleEndianInputStream leIn = new LittleEndianInputStream(new
		                                     ByteArrayInputStream(buffer, commonHeaderLength, compressHeaderLength -commonHeaderLength));
		    second = leIn.readInt();
		    leIn.close();
		    readFully(buffer, compressHeaderLength, totalFrameLength - compressHeaderLength);
		    return true;
	    }
	    
	    
	    private DataFrame[] decompress(byte[] buf, int aindex, int alen) throws IOException {
		   BitInputStream bis = new BitInputStream(new ByteArrayInputStream(
			          buf, aindex, alen));
			          // Bit layout: 4 ignored bits, trigger bit, a long-second bit, 2 flag bits,
			          // then the 12-bit sample rate and two 12-bit offsets. The long-second bit
			          // and the offsets are read only to advance the bit position.
			          bis.readBits(4);
			          boolean bTrigger = bis.readBit() != 0;
			          if (bTrigger) siteID += 50;
			          boolean bLongSec = bis.readBit() != 0;
			          flag = (byte) bis.readBits(2);
			          int frameRate = bis.readInt12();
			          // Rates below 10 would give no delta groups at all, so the frame is dropped
			          // and readDataFrame gets null.
			          if (frameRate < 10) {
			              logger.warn(new StringBuffer()
			                      .append(comPort)
			                      .append(": unsupported sample rate ")
			                      .append(frameRate)
			                      .append(" in compressed frame, ignore this frame data!")
			                      .toString());
			              return null;
			          }
			          sampRate = frameRate;
	                          samps = sampRate;
			          chns = 3;
			          int offset[] = new int[chns];
			          offset[0] = 0;
			          offset[1] = bis.readInt12();
			          offset[2] = bis.readInt12();
			          int totalBits = 36;
			          DataFrame[] dFrame = new DataFrame[chns];
			          for (int i = 0; i < chns; i++) {
			           dFrame[i] = new DataFrame();
			           dFrame[i].data = new int[samps];
			           dFrame[i].flag = flag;
			           dFrame[i].siteID = siteID;
			           dFrame[i].time = second;
			           dFrame[i].sampRate = sampRate;
				   dFrame[i].setChannelLocator(siteInfo.getChannelLocator(siteID,compCode[i]));				   
			           // Per channel: a 4-bit row index into ebit, one 2-bit column index per
			           // 10-sample group, and a 24-bit first sample. The remaining samples are
			           // deltas whose bit width is ebit[idx1][idx2[g]]. For example, idx1 0 and
			           // idx2 1 give 7-bit deltas.
			           int idx1 = bis.readBits(4);
			          int[] idx2 = new int[sampRate/10];
			          for (int j=0; j<idx2.length; j++) idx2[j] = bis.readBits(2);
			          dFrame[i].data[0] = bis.readSignedBits(24);
			          totalBits += 4 + (idx2.length) * 2 + 24;
			          int n = 1; //旧值+增量
			          // Group 0 has only 9 deltas because its first sample is the absolute value,
			          // so each group yields 10 samples and a 50 Hz channel uses 5 groups.
			          for(int j=0; j<9; j ++){
			              dFrame[i].data[n] = dFrame[i].data[n-1] + bis.readSignedBits(ebit[idx1][idx2[0]]);
			              n++;
			          }
			          totalBits += 9*ebit[idx1][idx2[0]];
			          
			          for (int j=1; j<idx2.length; j++){
			               for(int k = 0; k<10; k++){
			            	dFrame[i].data[n] = dFrame[i].data[n-1] + bis.readSignedBits(ebit[idx1][idx2[j]]);
			            	n++;
			            }
			            totalBits += 10*ebit[idx1][idx2[j]];
			           }
			          // skip padding up to the next byte boundary
			          if(totalBits%8 != 0) bis.readBits(8 - totalBits%8);
			          totalBits = 0;
			      }
			      TimeInDataFrame.getTimeInDataFrame().setDate(new Date(dFrame[0].time*1000L));
			      return dFrame;
			   }
	    
		/**
		 * handle a command response frame
		 * @return
		 * @throws IOException 
		 */
		private boolean handleCommandResponse() throws IOException {
			// The generic frame is built from the whole frame, starting at its common header.
			readFully(buffer, commonHeaderLength, totalFrameLength-commonHeaderLength);
			GenericFrame gFrame = GenericFrame.buildGenericFrame(buffer,0);
			// A 2072 response carries the device site id. Recording it switches the request thread
			// from identification requests to data requests.
			if(gFrame.getCmd() == GenericFrame.CMD_2072_RSP){
                            try {
                                Rsp_2072_Frame dFrame = new Rsp_2072_Frame(gFrame);
                                logger.info(dFrame);
                                original_site_id = dFrame.getSiteID();
                            } catch (FrameParseException ex) {
                                logger.warn(ex.getMessage(), ex);
                            }
                        }
                        CmdResponseManager.addCmdResponse(comPort, gFrame);
			return true;
		}
	    
	  /**
	 * Reads len bytes from this input stream. This method blocks until the
	 * requested amount of input data.
	 * 
	 * @exception IOException
	 *              if the in didn't read.
	 * @param b
	 *            destination buffer
	 * @param off
	 *            offset at which to start storing bytes
	 * @param len
	 *            number of bytes to read
	 */
	public final void readFully(byte[] b, int off, int len) throws IOException {

		// len 0 returns immediately. Short reads are retried until len bytes arrive, and end of
		// stream mid-read raises EOFException.
		if (len < 0) {
			throw new IOException("out of Index");
		}
		int n = 0;
		InputStream in = this.in;
		while (n < len) {
			int count = in.read(b, off + n, len - n);
			if (count < 0) {
				throw new EOFException();
			}
			n += count;
		}
	}	
}

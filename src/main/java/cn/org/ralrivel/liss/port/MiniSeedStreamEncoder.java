/*
 * Turns a stream of per-channel data frames into Steim-compressed miniSEED records.
 * readMiniSeedRecord pulls frame arrays from the DataFrameInput and appends each frame's samples
 * to a Buffer kept per channel. A buffer is flushed one record at a time when it grows past its
 * threshold, or completely when a frame's time does not continue it. Flushed records collect in
 * outVec, which getTotalBytes joins and empties, and fixSeq then stamps running sequence numbers
 * into each 512-byte record. All encoding goes through the one shared cmsr compressor, whose
 * header fields are set again before every encode.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.seis.ChannelLocator;

import edu.valrotra.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.valrotra.timeutils.TimeStamp;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MiniSeedStreamEncoder 
{
	static Logger logger = Logger.getLogger(MiniSeedStreamEncoder.class);
	/**
	 * Shared by all instances and not thread-safe, so fixSeq formats under a lock on it; the
	 * pattern pads to six digits, e.g. 42 becomes 000042.
	 */
	private static DecimalFormat fmt = new DecimalFormat("000000");
	/**
	 * Per-instance record sequence counter, wrapped within six digits by incSeq.
	 */
	private int seq = 0;
	/**
	 * Static, so a value set through setMaxSamplesInMiniSeed applies to every encoder; it caps the
	 * per-buffer flush threshold.
	 */
	private static int maxSamplesInMiniSeed = 1500;
	private short steimLevel = 2;
	private short dframes = 7;
	/**
	 * A single compressor reused for every record; its header fields are overwritten before each
	 * encode.
	 */
	private GenericCompressMiniSeedRecord cmsr = new GenericCompressMiniSeedRecord(steimLevel, dframes);
	
	private DataFrameInput dataFrameInput;
    /**
     * Maps each ChannelLocator to its Buffer; filled lazily by getBuffer.
     */
    private Hashtable bufferTable = new Hashtable();
    /**
     * Encoded records waiting to be joined by getTotalBytes; cleared at the start of each read.
     */
    private Vector outVec = new Vector();
    
    public MiniSeedStreamEncoder() {    	
    }
    
    public void setDataFrameInput(DataFrameInput in) {
    	dataFrameInput = in;
    }
    
    public MiniSeedStreamEncoder(DataFrameInput in) {    	
    	dataFrameInput = in;
    }
    
    public void setMaxSamplesInMiniSeed(int maxSamples) {
    	maxSamplesInMiniSeed = maxSamples;
    }
    
    /**
     * Changes only the stored value; cmsr is rebuilt with new settings only in setSteimInfo.
     */
    public void setSteimLevel(short steimLevel) {
    	this.steimLevel = steimLevel;
    }
    
    public void setSteimInfo(short steimLevel, short dframes) {
    	this.steimLevel = steimLevel;
    	this.dframes = dframes;
    	cmsr = new GenericCompressMiniSeedRecord(steimLevel, dframes);
    }
    
    /**
     * Needs a DataFrameInput to have been supplied by the constructor or setDataFrameInput.
     */
    public void close() throws IOException {
    	dataFrameInput.close();
    }

    /**
     * Reads and buffers whole frame arrays until one causes a flush, then returns every record
     * flushed during that array as one byte array with sequence numbers set.
     */
    public final byte[] readMiniSeedRecord() throws IOException {
        DataFrame dfs[] = null;
        Buffer buffer = null;
        boolean bGaps = false, bExceed = false;
        outVec.removeAllElements();
        while(true) {
        	while(true) {
	            dfs = dataFrameInput.readDataFrame();
	            // A null read is logged and retried, so this loop does not end on a null frame
	            // array.
	            if(dfs == null) {
	            	logger.warn("In MiniSeedInputStream, readDataFram return NULL");
	                continue;
	            }
	            if(dfs[0].flag != 0) {
	                logger.info(dfs[0]);
	            }
	            // bExceed is reset per array while bGaps is not, but either one being set ends the
	            // read once the current array is done.
	            bExceed = false;
	            int j = 0;
	
	            while(true) {
	                // The method returns only after the whole array is processed, so every frame
	                // read is buffered before output.
	                if(j >= dfs.length) {
	                    if(!bExceed && !bGaps) {
			                break;
	                    }
	                    if(logger.isDebugEnabled())
	                        logger.info(new StringBuffer("Size of Buffer ").append(buffer.bufLen).append(", bExceed=").append(bExceed).append(", bGaps=").append(bGaps).toString());
	                    if(dfs == null) {
	                        return null;
	                    } else {
	                        dfs = null;
	                        buffer = null;
	                        return fixSeq(getTotalBytes());
	                    }
	                }
	                if(logger.isDebugEnabled() && j == 0 && dfs[j].getChannelLocator().getChanCode().equals("BHE")) {
	                    logger.info(dfs[j].toString());
	                }
	                buffer = getBuffer(dfs[j].getChannelLocator());
	                // The first nonzero flag starts a calibration and fixes caliVal; later nonzero
	                // flags leave it unchanged until a zero flag clears it.
	                if(buffer.calibrateFlag==false && dfs[j].flag != 0x00){
	                    buffer.calibrateFlag = true;
	                    buffer.caliVal = dfs[j].flag;                            
	                }
	                
	                if(dfs[j].flag==0x00){
	                    buffer.calibrateFlag = false;
	                    buffer.caliVal = 0;
	                }
	                
	                // An empty buffer takes its start time from the incoming frame.
	                if(buffer.bufLen == 0) {
	                    buffer.startTime.setTime(dfs[j].time * 1000L);
	                    buffer.startTime.setNanos((int)dfs[j].ns);
	                }
	
	                // Continuity test: the time just after the last buffered sample must equal the
	                // frame's start in ms, e.g. a start of 1000000 ms with 250 samples at 100 sps
	                // gives 1002500, matching a frame at 1002 s plus 500000000 ns.
	                if(buffer.startTime.getTime() + (buffer.bufLen * 1000)/dfs[j].sampRate == dfs[j].time * 1000L + dfs[j].ns / 1000000L)
	                {
	                	if(logger.isDebugEnabled())
	                		logger.debug(new StringBuffer("buffer.bufLen= ").append(buffer.bufLen).append("\tdata.length=").append(dfs[j].data.length).toString());
	                	System.arraycopy(dfs[j].data, 0, buffer.buf, buffer.bufLen, dfs[j].data.length);
	                	buffer.bufLen += dfs[j].data.length;
	                    // Each pass encodes one record from the front of the buffer and lowers
	                    // bufLen, repeating until the remainder fits under the threshold.
	                    while(buffer.bufLen > buffer.nextMaxSamplesInMiniSeed) {
	                        bExceed = true;
	                        addExceedDataOut(dfs[j], buffer);
	                    }
	                } else
	                if(buffer.startTime.getTime() + (buffer.bufLen * 1000)/dfs[j].sampRate < dfs[j].time * 1000L + dfs[j].ns / 1000000L) {
	                    bGaps = true;
	                    addGapsDataOut(dfs[j], buffer);
	                } else {
	                    bGaps = true;
	                    addGapsDataOut(dfs[j], buffer);
	                }
	                j++;
	            }        
	        } //while(true)2  
        } // while(true)1
    }

    /**
     * Encodes one record from the front of the buffer, keeps the remaining samples, and advances
     * startTime by the encoded span.
     */
    private void addExceedDataOut(DataFrame df, Buffer buffer) throws IOException {
        cmsr.setStartTime(new TimeStamp(buffer.startTime.getTime()));
        cmsr.setSampleRate(df.sampRate);
        ChannelLocator cl = df.getChannelLocator();
        cmsr.setStationInfo(cl.getNetCode(), cl.getStationCode(), cl.getLocID(), cl.getChanCode());
        if(buffer.calibrateFlag)
        {
            cmsr.setActivityFlag(1);
            cmsr.setCaliFlag(buffer.caliVal);
        }else
        {
            cmsr.setActivityFlag(0);
        }
        
        // nSamps is the number of samples the record consumed; they are shifted out so the
        // leftover samples start at index 0.
        int nSamps = cmsr.encodeOneMiniSeedRecord(buffer.buf, buffer.bufLen);        
        System.arraycopy(buffer.buf, nSamps, buffer.buf, 0, buffer.bufLen - nSamps);
        buffer.bufLen -= nSamps;
        buffer.startTime.setTime(buffer.startTime.getTime() + (nSamps * 1000) / df.sampRate);
        outVec.add(cmsr.getBytes());
        // The next threshold is 50 samples above this record's size, capped by
        // maxSamplesInMiniSeed: 400 samples gives 450, and 1480 gives 1500 under the default cap.
        buffer.nextMaxSamplesInMiniSeed = nSamps + 50;
        if(buffer.nextMaxSamplesInMiniSeed > maxSamplesInMiniSeed) {
            buffer.nextMaxSamplesInMiniSeed = maxSamplesInMiniSeed;
        }
        if(logger.isDebugEnabled())
            logger.debug(new StringBuffer("buffer.nextMaxSamplesInMiniSeed: ").append(buffer.nextMaxSamplesInMiniSeed).toString());
    }

    /**
     * Encodes every buffered sample, possibly into several records, then refills the buffer with
     * only the new frame's samples and start time.
     */
    private void addGapsDataOut(DataFrame df, Buffer buffer) throws IOException {
        cmsr.setStartTime(new TimeStamp(buffer.startTime.getTime()));
        cmsr.setSampleRate(df.sampRate);
        ChannelLocator cl = df.getChannelLocator();
        cmsr.setStationInfo(cl.getNetCode(), cl.getStationCode(), cl.getLocID(), cl.getChanCode());
        if(buffer.calibrateFlag)
        {
           cmsr.setActivityFlag(1);
           cmsr.setCaliFlag(buffer.caliVal);
        }else
        {
           cmsr.setActivityFlag(0);        
        }

        int nSamps = cmsr.encodeMiniSeedRecord(buffer.buf, buffer.bufLen);
        // A mismatch is only logged; the buffer is replaced below either way.
        if(nSamps != buffer.bufLen) {
            logger.error(new StringBuffer().append(new Date()).append(":\tError in handle gaps data in addGapsDataOut()").toString());
        }
        outVec.add(cmsr.getTotalBytes());
        System.arraycopy(df.data, 0, buffer.buf, 0, df.data.length);
        buffer.bufLen = df.data.length;
        buffer.startTime.setTime(df.time * 1000L);
        buffer.startTime.setNanos((int)df.ns);
    }

    /**
     * Concatenates queued records in order and clears the queue; returns null when the queued
     * records hold no bytes.
     */
    private byte[] getTotalBytes() {
        Enumeration enumeration = outVec.elements();
        int nTotal = 0;
        do {
            if(!enumeration.hasMoreElements()) {
                break;
            }
            byte msBytes[] = (byte[])enumeration.nextElement();
            nTotal += msBytes.length;
        } while(true);
        if(nTotal == 0)
            return null;
        byte totalBytes[] = new byte[nTotal];
        int count = 0;
        for(enumeration = outVec.elements(); enumeration.hasMoreElements();) {
            byte msBytes[] = (byte[])enumeration.nextElement();
            System.arraycopy(msBytes, 0, totalBytes, count, msBytes.length);
            count += msBytes.length;
        }

        outVec.removeAllElements();
        enumeration = null;
        return totalBytes;
    }

    // Writes a 6-digit sequence number at the start of every 512-byte record.
    private byte[] fixSeq(byte miniSeedFrame[]) {
        // Null or empty input yields null, so no sequence number is consumed.
        if(miniSeedFrame == null || miniSeedFrame.length == 0) {
            return null;
        }
        // Each 512-byte step gets the next number in its first six bytes, e.g. a 1024-byte array
        // receives seq and then seq+1.
        for(int indx = 0; indx < miniSeedFrame.length; indx += 512) {
            synchronized (fmt) { System.arraycopy(fmt.format(seq).getBytes(), 0, miniSeedFrame, indx, 6); }
            incSeq();
        }

        return miniSeedFrame;
    }

    private void incSeq() {
        // Keeps the number within six digits: 999999 wraps to 0.
        seq = (seq + 1) % 1000000;
    }

    /**
     * Lookup uses the locator's equals and hashCode, so equal locators share one buffer.
     */
    private Buffer getBuffer(ChannelLocator chanLocator) {
        Buffer buffer = (Buffer)bufferTable.get(chanLocator);
        if(buffer == null) {
            buffer = new Buffer();
            bufferTable.put(chanLocator, buffer);
        }
        return buffer;
    }

    private Date getStdDate() {
        return new Date();
    }

	public short getSteimLevel() {
		return steimLevel;
	}
	    
}

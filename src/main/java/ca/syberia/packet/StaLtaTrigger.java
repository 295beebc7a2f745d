package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A StaLtaTrigger is used to report STA/LTA trigger alarms.
 * A V.Sat will report the trigger as soon as the STA exceeds
 * the threshold for the ONS station alarm.
 * Periodically, the V.End will _update_ the trigger information
 * according the maximum peak seen since the alarm's onset.
 * The V.End uses a zero/positive duration to indicate a phantom ONS.
 * A negative duration is used to indicate an OFF alarm.
 *<p>
 * Special notes: strictly speaking, the RTPD trigger detector only
 * passes on Station onset/off events, but when it runs on a V.End,
 * it will pass on phantom onsets each time it tests the peak.
 **/
public class StaLtaTrigger extends TriggerPacket {
	
	private static final int SIZEOF_STNID  = 12;

	private static final int OFFSET_TO_STNID 		= 0;
	/**
	 * The layout is big-endian: a 12-byte station ID, then the trigger ID, an 8-byte double start
	 * time, then 8 four-byte fields. The offsets are 0, 12, 16, 24, 28, 32, 36, 40, 44, 48 and 52,
	 * giving 56 bytes in all.
	 */
	private static final int OFFSET_TO_ID    		= OFFSET_TO_STNID + SIZEOF_STNID;
	private static final int OFFSET_TO_TIME  		= OFFSET_TO_ID + 4;
	private static final int OFFSET_TO_DURATION 	= OFFSET_TO_TIME + 8;
	private static final int OFFSET_TO_LTA_START 	= OFFSET_TO_DURATION + 4;
	private static final int OFFSET_TO_LTA_END 	= OFFSET_TO_LTA_START + 4;
	private static final int OFFSET_TO_PEAK_STA  	= OFFSET_TO_LTA_END + 4;
	private static final int OFFSET_TO_PEAK_TO_PEAK 	= OFFSET_TO_PEAK_STA + 4;
	private static final int OFFSET_TO_TIME_TO_PEAK	= OFFSET_TO_PEAK_TO_PEAK+ 4;
	private static final int OFFSET_TO_HALF_PERIOD 	= OFFSET_TO_TIME_TO_PEAK + 4;
	private static final int OFFSET_TO_PHASE         = OFFSET_TO_HALF_PERIOD + 4;

	private static final int DATA_LENGTH 				= OFFSET_TO_PHASE + 4;

	/**
	 * This formatter is shared and built lazily. SimpleDateFormat is not thread-safe, so calls
	 * from several threads can interfere.
	 */
	protected static DateFormat dateFormat = null;


    String stnID;
    int triggerID;
    double startTime;
    float duration;
    float ltaAtStart;
    float ltaAtEnd;
    float peakSta;
    float maxPeakToPeak;
    float timeToPeak;
    float halfPeriod;
    int phase;


    /**
     * Constructs a StaLtaTrigger object with the given
     * values.
     * @param stnID station ID
     * @param triggerID unique counter given by the STA/LTA detector.
     * @param startTime time of starting alarm
     * @param duration <0 for an station OFF packet.
     * @param ltaAtStart
     * @param ltaAtEnd
     * @param peakSta max |STA| seen during alarm
     * @param maxPeakToPeak max peak-to-peak count seen during alarm.
     * @param timeToPeak half cycle time
     * @param halfPeriod signal half period
     * @param phase  phase detector's guess at phase of this arrival
     **/
    public StaLtaTrigger(String stnID, int triggerID,
						 double startTime,
						 float duration,
						 float ltaAtStart,
						 float ltaAtEnd,						 
						 float peakSta,
						 float maxPeakToPeak,
						 float timeToPeak,
						 float halfPeriod,
						 int phase
						 )
    {
        this.stnID = stnID;
        this.triggerID = triggerID;
        this.startTime = startTime;
        this.duration = duration;
        this.ltaAtStart = ltaAtStart;
        this.ltaAtEnd = ltaAtEnd;
        this.peakSta = peakSta;
        this.maxPeakToPeak = maxPeakToPeak;
        this.timeToPeak = timeToPeak;
        this.halfPeriod = halfPeriod;
        this.phase = phase;
    }

    public StaLtaTrigger(byte[] buf,
						 int offset, int length)
		throws InvalidInputException	      
	{	
		readFrom(buf, offset, length);
	}


    public void writeTo(byte[] image, int offset) {
		// The station ID takes a fixed 12 bytes.
		BigEndian.writeString(image, offset+OFFSET_TO_STNID, stnID, SIZEOF_STNID);
		BigEndian.writeInt(image, offset+OFFSET_TO_ID, triggerID);
		BigEndian.writeDouble(image, offset+OFFSET_TO_TIME, startTime);
		BigEndian.writeFloat(image, offset+OFFSET_TO_DURATION, duration);
		BigEndian.writeFloat(image, offset+OFFSET_TO_LTA_START, ltaAtStart);
		BigEndian.writeFloat(image, offset+OFFSET_TO_LTA_END, ltaAtEnd);		
		BigEndian.writeFloat(image, offset+OFFSET_TO_PEAK_STA, peakSta);
		BigEndian.writeFloat(image, offset+OFFSET_TO_PEAK_TO_PEAK, maxPeakToPeak);
		BigEndian.writeFloat(image, offset+OFFSET_TO_TIME_TO_PEAK, timeToPeak);
		BigEndian.writeFloat(image, offset+OFFSET_TO_HALF_PERIOD, halfPeriod);
		BigEndian.writeInt(image, offset+OFFSET_TO_PHASE, phase);
	}

    public void readFrom(byte[] image, int offset, int length) throws InvalidInputException
	{
		// Exactly 56 bytes are needed, and the buffer must hold them from the given offset.
		if ((length != getDataLength()) || (image.length < offset + length)) {
			String desc = "StaLtaTrigger";
			throw new InvalidInputException(desc);
		}

		stnID       	= BigEndian.readString(image, offset+OFFSET_TO_STNID, SIZEOF_STNID);
		triggerID   	= BigEndian.readInt(image, offset+OFFSET_TO_ID);
		startTime   	= BigEndian.readDouble(image, offset+OFFSET_TO_TIME);
		duration    	= BigEndian.readFloat(image, offset+OFFSET_TO_DURATION);
		ltaAtStart  	= BigEndian.readFloat(image, offset+OFFSET_TO_LTA_START);
		ltaAtEnd  	= BigEndian.readFloat(image, offset+OFFSET_TO_LTA_END);		
		peakSta    	= BigEndian.readFloat(image, offset+OFFSET_TO_PEAK_STA);
		maxPeakToPeak 	= BigEndian.readFloat(image, offset+OFFSET_TO_PEAK_TO_PEAK);
		timeToPeak   	= BigEndian.readFloat(image, offset+OFFSET_TO_TIME_TO_PEAK);
		halfPeriod   	= BigEndian.readFloat(image, offset+OFFSET_TO_HALF_PERIOD);
		phase        	= BigEndian.readInt(image, offset+OFFSET_TO_PHASE);		
	}	

    public String startTimeString() {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
        // startTime is in seconds since the epoch, so for example 1.5 becomes 1500 ms. Only the
        // time of day is shown, in GMT.
        long millis = (long)(startTime*1000);
		return dateFormat.format( new Date(millis));
    }

    public String toString() {
        Format durFmt = new Format("%.3f");
        
		// The format is station-trigger:phase, then the start time and the duration to 3 decimals.
		// A negative duration marks an OFF alarm.
		String str = stnID + "-" + triggerID + ":" + phase + "  " + startTimeString() + "  " + (durFmt.form(duration));
        return str;
    }

	
	public int getDataLength() {
		return DATA_LENGTH;
	}
	

    public String getStnID() { return stnID; }
    public int getTriggerID() { return triggerID; }
    public double getStartTime() { return startTime; }
    public float getDuration() { return duration; }


    /**  STA/LTA at alarm's start **/
    public float getLtaAtStart() { return ltaAtStart; }


    /**  STA/LTA at alarm's end **/
    public float getLtaAtEnd() { return ltaAtEnd; }


    public float getPeakSta() { return peakSta; }
    public float getMaxPeakToPeak() { return maxPeakToPeak; }
    public float getTimeToPeak() { return timeToPeak; }
    public float getHalfPeriod() { return halfPeriod; }


    /** 1 if trigger was detected on z/0 channel, otherwise 0. **/
    public int getPhase() { return phase; }



    /**  
	 * Returns ratio of peak to LTA at start of alarm.  
	 * Will not divide by zero, in which case it uses the
	 * denominator value of 1.
	 **/
    public float getPeakRatio() {
		// A zero or negative LTA is replaced by 1, so the ratio equals peakSta itself.
		float denominator = (ltaAtStart > 0) ? ltaAtStart : 1;
		return (peakSta / denominator);
    }


    public String toFullString()
	{
		String sep = " : ";
		StringBuffer str = new StringBuffer();
		str.append(getStnID());
		str.append(sep + getTriggerID());
		str.append(sep + getStartTime());
		str.append(sep + getDuration());
		str.append(sep + getLtaAtStart());
		str.append(sep + getLtaAtEnd());		
		str.append(sep + getPeakSta());
		str.append(sep + getMaxPeakToPeak());
		str.append(sep + getTimeToPeak());
		str.append(sep + getHalfPeriod());
		str.append(sep + getPhase());
		
		return str.toString();
    }

}

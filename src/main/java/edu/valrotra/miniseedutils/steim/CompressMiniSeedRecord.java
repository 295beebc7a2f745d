/*
 * Packs integer samples into one fixed-length Mini-SEED record. The constructor sizes a 64-byte
 * header and dframes 64-byte data frames, and the setters store the station codes, sample rate and
 * start time. encodeOneMiniSeedRecord runs the shared Steim compressor until it fills exactly
 * dframes frames, then writes the binary header and the big-endian frame words, which getBytes
 * joins. Station info and the start time must be set before encoding, because the header is built
 * from them.
 */
package edu.valrotra.miniseedutils.steim;

import edu.valrotra.timeutils.TimeStamp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CompressMiniSeedRecord extends GenericDataRecord {

	private short steimLevel = 2;
	private short flip = 0;
	private short dframes = 7;
	private short firstFrame = 0;
	private int nSampsInMiniSeedRecord = 0;
	/**
	 * Static, so every instance shares one compressor object.
	 */
	private static Steim steim = new Steim();
	String netCode;
	String stationCode;
	String locID;
	String chanCode;
	byte[] startTimeStr;
	double sampleRate;
	TimeStamp startTime = null;
	int activityFlag = 0;
	int caliFlag = (1<<5);
	

	public CompressMiniSeedRecord(short steimLevel, short dframes) {
		this.steimLevel = steimLevel;
		this.dframes = dframes;
		head = new byte[64];
		byteSwappedRec = false;
		// Doubles 1 get_rec_length times, so recordLength is 2^n; dframes 7 gives n = 9, a
		// 512-byte record of one header frame and seven data frames.
		recordLength = 1;
	// set to the appropriate power
		for(int i = 0; i < get_rec_length(this.dframes); i++) {
			recordLength <<= 1;
		}
		headLength = head.length;
		dataLength = recordLength - headLength;

		head = new byte[headLength];
		data = new byte[dataLength];

	// determine the frame structure of the passed buffer
		frameLength = 64;
		int numRecordFrames   = recordLength/frameLength;
		// Both operands are int, so the division truncates before ceil; with a 64-byte head this
		// gives one header frame and numDataFrames equal to dframes.
		numHeaderFrames = (int)Math.ceil(headLength/frameLength);
		if (numHeaderFrames >= numRecordFrames) return;
		numDataFrames = numRecordFrames - numHeaderFrames;

		int recordHeaderLength= numHeaderFrames*frameLength;
		int recordDataLength  = recordLength - recordHeaderLength;

		frames = new CompressedFrame[numDataFrames];
  		for (int i = 0; i < frames.length; i++)
			frames[i] = new CompressedFrame();

	}

	public void setStationInfo(String netCode, String StationCode, String locID, String chanCode) {
		this.netCode = netCode;
		this.stationCode = StationCode;
		this.locID = locID;
		this.chanCode = chanCode;
	}

	public void setSampleRate(double sampleRate) {
		this.sampleRate = sampleRate;
	}

	public double getSampleRate() {
		return sampleRate;
	}
	public TimeStamp getStartTime() {
		return startTime;
	}
	/**
	 * Splits the time into UTC calendar fields and encodes the 10-byte start time the header
	 * copies: year, day of year, hour, minute, second, a zero byte, and units of 0.1 ms.
	 */
	public void setStartTime(TimeStamp startTime) {
		this.startTime = startTime;

		TimeZone tz = TimeZone.getTimeZone("UTC");
		GregorianCalendar c = new GregorianCalendar(tz);

		c.setTime(startTime);
		int year = c.get(Calendar.YEAR);
		int doy = c.get(Calendar.DAY_OF_YEAR);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int intSec = c.get(Calendar.SECOND);
		// Nanoseconds divided by 100000 give units of 0.1 ms, so 123456789 ns becomes 1234.
		int tenth_millisec = startTime.getNanoSecs()/100000;


		ByteArrayOutputStream baos = new ByteArrayOutputStream(10);
		try {
				DataOutputStream ds = new DataOutputStream(baos);
				ds.writeShort(year);
				ds.writeShort(doy);
				ds.writeByte(hour);
				ds.writeByte(min);
				ds.writeByte(intSec);
				ds.writeByte(0);
				ds.writeShort(tenth_millisec);
	
				ds.flush();
				ds.close();
				baos.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
	
		startTimeStr = baos.toByteArray();

	}

	public void setActivityFlag(int activityFlag) {
		this.activityFlag = activityFlag;
	}

	/**
	 * Only the low two bits matter. They land in bits 6 and 7 while bit 5 stays set, so edas_flag
	 * 6 gives 2 and caliFlag 5<<5, which is 160.
	 */
	public void setCaliFlag(int edas_flag) {
		int flag = edas_flag & 3;
		if(flag == 0) {
			caliFlag = (1<<5);
		} else if(flag == 1) {
			caliFlag = (3<<5);
		} else if(flag == 2) {
			caliFlag = (5<<5);
		} else if(flag == 3) {
			caliFlag = (7<<5);
		}
	}

	/**
	 * Writes the 48-byte fixed header and then an 8-byte blockette 1000 at offset 48. The leading
	 * eight bytes are a placeholder sequence number, the quality letter D and a space.
	 */
	private void installMiniSeedHeader() throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(64);
		DataOutputStream ds = new DataOutputStream(baos);
		ds.writeBytes("######D ");

		ds.writeBytes(pad(stationCode, 5, ' '));
		ds.writeBytes(pad(locID, 2, ' '));
		ds.writeBytes(pad(chanCode, 3, ' '));
		ds.writeBytes(pad(netCode, 2, ' '));
		ds.write(startTimeStr);

		ds.writeShort(nSampsInMiniSeedRecord);

		// construct sample rate
		if (sampleRate >= 1.0) {
			// Rates of 1 Hz or more become a rounded factor with multiplier 1, so 50 Hz gives 50,1
			// and 2.5 Hz rounds to 3. Slower rates become a negative period in seconds, so 0.1 Hz
			// gives -10.
			ds.writeShort((int) Math.round(sampleRate));
			ds.writeShort(1);
		} else {
			ds.writeShort((int) Math.round(-1./sampleRate));
			ds.writeShort(1);
		}
		ds.writeByte(activityFlag);
		ds.writeByte(caliFlag);
		ds.writeByte(0);
		// The number of blockettes that follow, one.
		ds.writeByte(1);
		ds.writeByte(0);
		ds.writeByte(0);
		ds.writeByte(0);
		ds.writeByte(0);

		// offset to data
		ds.writeShort(64);
		// offset to blockette 1000
		ds.writeShort(48);
		// blockette type 1000
		ds.writeShort(1000);
		// no next blockette
		ds.writeShort(0);

		// encoding format(steim)
		switch (steimLevel) {
			// A level other than 1, 2 or 3 writes no byte here, so the later fields shift one
			// place earlier.
			case 1:
				ds.writeByte(10);
				break;
			case 2:
				ds.writeByte(11);
				break;
			case 3:
				ds.writeByte(19);
				break;
			default:
		}
		// byte order (big endian)
		ds.writeByte(1);
		// dataRecordLength
		ds.writeByte(get_rec_length(dframes));

		ds.flush();
		ds.close();
		baos.close();
		System.arraycopy(baos.toByteArray(), 0, head, 0, baos.size());

	}

	/**
	 * Maps the data-frame count to the record-length exponent, where 64*(dframes+1) bytes equals
	 * 2^n; 63 frames give 12, a 4096-byte record. Any other count prints a message and returns 0.
	 */
	private short get_rec_length(short dframes) {
		short rec_length = 0;

		switch (dframes) {
			case 1:
				rec_length = 7;
				break;
			case 3:
				rec_length = 8;
				break;
			case 7:
				rec_length = 9;
				break;
			case 15:
				rec_length = 10;
				break;
			case 31:
				rec_length = 11;
				break;
			case 63:
				rec_length = 12;
				break;
			default:
				System.out.println("illegal SEED record length!\n");
		 }
		return rec_length;
	}

	public int encodeOneMiniSeedRecord(int[] darray){
		return encodeOneMiniSeedRecord(darray, 0, darray.length);
	}
	
	public int encodeOneMiniSeedRecord(int[] darray, int compSamps){
		return encodeOneMiniSeedRecord(darray, 0, compSamps);

	}
	
	/**
	 * Packs samples from darray[startIdx] up to startIdx+compSamps and returns how many the record
	 * holds, which can be fewer than compSamps; callers advance by that count.
	 */
	public int encodeOneMiniSeedRecord(int[] darray, int startIdx, int compSamps) {
		int up_to_peek = startIdx;
		int[] peekTmp = null;
		int nPeekWrites = 0;
		short nframes = 0;
		// 7 frames give 1, and 63 frames give 8.
		short adapt = (short)((dframes+8)/8);

		GenericDataRecordControl gdp;
		// A fresh control block, with this record as its output, is built and cleared on every
		// call.
		if ((gdp = steim.initGenericCompression((short)1, adapt, dframes, steimLevel, flip, this)) == null)
			  System.out.println("Not enough mem");

		steim.clearGenericCompression(gdp, firstFrame);
		peekTmp = new int[1];
		// Feeds one sample at a time while input remains and peekThresholdAvail is negative;
		// otherwise it runs a compression pass. The only exit is a pass that reports exactly
		// dframes frames.
		while (true) {
			if(!((up_to_peek < (startIdx+compSamps)) && (steim.peekThresholdAvail(gdp.adp.ccp) < 0))) {
				if ((nframes = steim.compressGenericRecord(gdp, firstFrame)) > dframes)
		  			System.out.println("Frame came back too big from compress %d (>%d)");
				if (nframes == dframes)
					break;
				continue;
			}

			peekTmp[0] = darray[up_to_peek++];
			nPeekWrites = steim.peekWrite(gdp.adp.ccp, peekTmp, (short)1);
			if(nPeekWrites	!= 1)
				System.out.println("compression peek buffer failed to accept new data!\n");
		}

		// Must be set before installMiniSeedHeader, which writes this count into the header.
		nSampsInMiniSeedRecord = steim.genericRecordSamples(gdp);
		
		try {
			installMiniSeedHeader();
			installMiniSeedData();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		
		return nSampsInMiniSeedRecord;
	}

	/**
	 * Writes dframes frames of 16 ints each, 64 bytes per frame, which exactly fills data; 63
	 * frames give 4032 bytes.
	 */
	private void installMiniSeedData() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(448);
		DataOutputStream ds = new DataOutputStream(baos);
		for (int j = 0; j < dframes; j++) {  // write dframes frames
			for (int k = 0; k < frames[j].cfp.length; k++) {  // each frame is 64 bytes long
				ds.writeInt(frames[j].cfp[k]);
			}
		}
		ds.flush();
		ds.close();
		baos.close();
		System.arraycopy(baos.toByteArray(), 0, data, 0, baos.size());
	}


	public String toString() {
		return "";
	}

	/**
	 * Builds a new array on each call, head then data; 7 frames give 512 bytes.
	 */
	public byte[] getBytes() {
		byte[] totalData = new byte[head.length + data.length];
		System.arraycopy(head, 0, totalData, 0, head.length);
		System.arraycopy(data, 0, totalData, head.length, data.length);
		return totalData;
	}

	/**
	 * Right-pads with padChar and truncates to len, so "BET" at length 5 becomes "BET  " and a
	 * longer code is cut short.
	 */
	String pad(String aString, int len, char padChar) {
    	StringBuffer buf = new StringBuffer(aString);
		int alen = len - aString.length();
		for (int i = 0; i < alen; i++) {
			buf.append(padChar);
		}
		return buf.substring(0, len);
	}
	/**
	 * Demo that packs a ramp of 6000 samples at 50 Hz into one 4096-byte level-1 record and writes
	 * it to a file.
	 */
	public static void main(String[] args) {
		try {
			int headLen = 64;
			int dataLen = 4032;
			int recLen = headLen + dataLen;
			byte[] aHead = new byte[headLen];
			byte[] aData = new byte[dataLen];
			int[] udata = new int[6000];
			for (int i = 0; i < udata.length; i++) {
				udata[i] = i;
			}
			int num = udata.length;
			CompressMiniSeedRecord cmsr =  new CompressMiniSeedRecord((short)1,(short)63);
			cmsr.setSampleRate(50);
			cmsr.setStartTime(new TimeStamp(new Date().getTime()));
			cmsr.setStationInfo("IC", "BET", "10", "BHZ");

			int[] test = new int[10240];
			cmsr.encodeOneMiniSeedRecord(udata);
			FileOutputStream fos = new FileOutputStream("c:\\my.mseed");
			fos.write(cmsr.getBytes());
			fos.flush();
			fos.close();
		}
		catch (IOException ioEx) {
  			ioEx.printStackTrace();
    	}
		catch (Exception msfEx) {
	  		msfEx.printStackTrace();
		}
	}

}

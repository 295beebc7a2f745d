/*
 * Decodes one block payload into station and stream ids, a start time, a sample rate and samples
 * rebuilt from difference coding. The constructor runs the decode at once, so the getters only
 * report what that pass stored. sampleNumber ends as the sample count. It is 0 when the rate byte
 * is below 10, and -1 when the compression code, the record count or the closing check fails.
 */
package cn.org.ralrivel.liss.port.guralp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * <p>Description: GuralpComPacket </p>
 *
 */

public class GuralpComPacket {

	static Logger logger = Logger.getLogger(GuralpComPacket.class);

	private byte[] buf = null;

	private int length;

	private String systemId;

	private String streamId;

	private Date startTime;

	private int sampleRate;

	private int sampleNumber;

	private int[] data;

	public GuralpComPacket(byte buf[], int length) {
		this.buf = buf;
		this.length = length;
		decode();
	}

	public int getSampleNumber(){
		return sampleNumber;
	}

	public int[] getData() {
		return data;
	}

  public int getSampleRate() {
    return sampleRate;
  }

  public String getStreamId() {
    return streamId;
  }

  public String getSystemId() {
    return systemId;
  }

  public Date getStartTime() {
    return startTime;
  }

  public int getLength() {
    return length;
  }

  public byte[] getBuf() {
    return buf;
  }

  /**
   * Fields are read in order: two 32-bit ids, a date code, one skipped byte, then rate,
   * compression-code and record-count bytes, the first sample, the differences and a closing int.
   */
  private int decode() {
  	int checkSample = 0;
  	int i = 1;//i used for data
  	//for decode
    DataInputStream di;
    di = new DataInputStream(new ByteArrayInputStream(buf,0,
      buf.length));
    try {
    	// Masking into a long keeps the id unsigned before it is written in base 36.
    	systemId = Long.toString(di.readInt() & 0x00000000ffffffffL, 36);
      streamId = Long.toString(di.readInt() & 0x00000000ffffffffL, 36);
      int date_code = di.readInt();
      // The low 17 bits are seconds within the day and the next 15 bits a day count from the
      // calendar base below. For example, (2 << 17) | 3600 is two days and one hour after that
      // base.
      long gcf_seconds = date_code & 0x0001ffff;
      long gcf_days = (date_code >> 17) & 0x00007fff;
      GregorianCalendar cal = new GregorianCalendar(1989, 10, 17, 0, 0, 0);
      cal.setTimeZone(TimeZone.getTimeZone("UTC"));
      startTime = new Date( (cal.getTime().getTime() / 1000) * 1000 +
      		gcf_days * 3600 * 24 * 1000 + gcf_seconds * 1000);
      di.skipBytes(1);
      //get sample data
      sampleRate = di.readByte() & 0xff;
      if (sampleRate < 10)
      	return -1;
      int compressCode = di.readByte() & 0xff;
      if(logger.isDebugEnabled())
      	logger.debug("compress code:" + compressCode);
      int num_records = di.readByte() & 0xff;
      if ((compressCode != 1 && compressCode != 2 && compressCode != 4)
          || num_records == 0) {
        logger.warn("invalid compress code " + compressCode +
            " or record number " + num_records);
        sampleNumber = -1;
        return -1;
      }
      // The code is the number of differences per 32-bit record, so code 4 with 10 records gives
      // 40 samples, each difference a signed byte.
      sampleNumber = compressCode * num_records;
      data = new int[sampleNumber];
      data[0] = di.readInt();
      int difference;
      switch (compressCode) {
        // The first difference is read only to move past it, since data[0] already holds the
        // absolute first value.
        case 4: difference = (int) di.readByte();
          for (int k = 1; k < num_records * 4; k++) {
            difference = (int) di.readByte();
            data[i] = data[i-1] + difference;
            i++;
          }
          break;
        case 2: difference = (int) di.readShort();
          for (int k = 1; k < num_records * 2; k++) {
            difference = (int) di.readShort();
            data[i] = data[i-1] + difference;
            i++;
          }
          break;
        case 1: difference = di.readInt();
          for (int k = 1; k < num_records; k++) {
            difference = di.readInt();
            data[i] = data[i-1] + difference;
            i++;
          }
          break;
     }
      checkSample = di.readInt();
      di.close();
      if(logger.isDebugEnabled()){
	      logger.debug("checkSample: " + checkSample);
	      logger.debug("data[i-1]:" + data[i-1]);
      }
    }
    catch (IOException ex) {
      logger.warn("IOException:" + ex);
     }
    // After a full pass, i equals sampleNumber. Matching the closing value against data[i-1]
    // confirms the accumulation; if an IOException cut the read short, checkSample stays 0.
    if (checkSample == data[i-1]) {
    	sampleNumber = i;
    } else{
    	sampleNumber = -1;
    	logger.warn("check sample not equal data[i-1],maybe decode error!");
    }
    return sampleNumber;
  }


  @Override
  public String toString(){
  	StringBuffer sb = new StringBuffer();
  	sb.append("systemId=").append(systemId).append("/");
  	sb.append("streamId=").append(streamId).append("/");
  	sb.append("startTime=").append(startTime).append("/");
  	sb.append("sampleRate=").append(sampleRate).append("/");
  	sb.append("sampleNumber=").append(sampleNumber).append("/");
  	return sb.toString();
  }

}

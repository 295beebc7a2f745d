/*
 * Decodes one raw packet buffer into identifiers, a UTC start time, a sample rate and an array of
 * samples, all at construction time. A version byte at offset 1024 picks where the byte-order flag
 * sits, and that flag picks a big- or little-endian reader. The reader then walks the buffer in
 * order: the 16-byte header, the first sample, the difference records, a check value and finally
 * the trailer, which starts at offset 1024 again. The getters only return what decode left behind,
 * and the buffer is kept as given.
 */
package cn.org.ralrivel.liss.port.guralp;

import cn.org.ralrivel.io.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class GuralpPacket {
	static Logger logger = Logger.getLogger(GuralpPacket.class);
    private byte[] buf;
    private int length;
    private String systemId;
    private String streamId;
    private Date startTime;
    private int sampleRate;
    private int sampleNumber;
    private int[] data;
    private int version;
    private int byteOrder;
    private int serial;
    private int sourceLength;
    private String source;

    /**
     * Decoding reads buf[1024] and may read buf[1060] directly, so buf must be longer than that
     * whatever length says.
     */
    public GuralpPacket(byte[] buf, int length) {
        this.buf = buf;
        this.length = length;
        decode();
    }

    /**
     * Returns -1 when the packet has no samples or when the trailing check value differs from the
     * last rebuilt sample, otherwise the number of samples rebuilt.
     */
    public int getSampleNumber() {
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

    private void decode() {
//      process dataframe header
        version = buf[1024];
        int checkSample = 0;
        int i = 1;
        DataInput di = null;
        if (version == 31) {
            byteOrder = buf[1060];
        } else {
            byteOrder = buf[1025];
        }
        // A flag of 1 means big-endian, which DataInputStream reads natively; every other value
        // falls to the little-endian reader.
        if (byteOrder == 1) {
            di = new DataInputStream(new ByteArrayInputStream(buf));
        } else {
            di = new LittleEndianInputStream(new ByteArrayInputStream(buf));
        }
        try {
            // Both identifiers are read as unsigned 32-bit values and written in base 36, so an
            // int of 46655 becomes "zzz".
            systemId =
                Long.toString( (long) (di.readInt()) & 0xffffffffl, 36);
            streamId =
                Long.toString( (long) (di.readInt()) & 0xffffffffl, 36);
            int date_code = di.readInt();
            // The low 17 bits hold seconds into the day and the next 15 bits hold whole days; for
            // a code of (2 << 17) | 3600 the time is the epoch plus 2 days and 1 hour.
            long gcf_seconds = date_code & 0x1ffff;
            long gcf_days = (date_code >> 17) & 0x7fff;
            // Calendar months are zero-based, so 10 is the eleventh month, and setting UTC before
            // getTime makes these fields count as UTC.
            GregorianCalendar cal = new GregorianCalendar(1989, 10, 17, 0, 0,
                0);
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Dividing and multiplying by 1000 drops any milliseconds from the epoch, so startTime
            // is always a whole second.
            startTime = new Date( (cal.getTime().getTime() / 1000) * 1000  +
                                 gcf_days * 3600l * 24l * 1000l +
                                 gcf_seconds * 1000l);
            di.skipBytes(1);
            sampleRate = (int) di.readByte() & 0xff;
            int compressCode = (int) di.readByte() & 0xff;
            int num_records = (int) di.readByte() & 0xff;
            // Each record is 4 bytes holding 4 byte-, 2 short- or 1 int-sized differences for
            // codes 4, 2 and 1, so 250 records with code 4 give 1000 samples.
            sampleNumber = compressCode * num_records;
            data = new int[sampleNumber];
            // With no samples decoding stops here, so the trailer fields keep their defaults.
            if (sampleNumber == 0) {
                sampleNumber = -1;
                return;
            }
            // The first int is the absolute value of the first sample, and each later sample is
            // the previous one plus its difference.
            data[0] = di.readInt();

//      process data frame data
      switch (compressCode) {
      case 4: {
        // The first difference belongs to data[0], which already holds its value, so it is read
        // only to move past it.
        int difference = (int)di.readByte();
        for (int k = 1; k < num_records * 4; k++) {
          difference = (int)di.readByte();
          data[i] = difference + data[i - 1];
          i++;
        }
      }
          break;
      case 1: {
        int difference = di.readInt();
        for (int k = 1; k < num_records; k++) {
          difference = di.readInt();
          data[i] = difference + data[i - 1];
          i++;
        }
      }
          break;
      case 2: {
        int difference = (int)di.readShort();
        for (int k = 1; k < num_records * 2; k++) {
          difference = (int)di.readShort();
          data[i] = difference + data[i - 1];
          i++;
        }
      }
          break;
      // Other codes rebuild nothing beyond data[0] and leave the remaining entries zero.
      default:
          break;
      }
      checkSample = di.readInt();
      if (checkSample == data[i - 1]) {
                sampleNumber = i;
            } else {
            	sampleNumber = -1;
            }
            // Header 16 bytes plus first sample 4, records 4n and check value 4 reach 24 + 4n, and
            // skipping 1000 - 4n lands exactly on offset 1024 for the trailer.
            di.skipBytes(1000 - num_records * 4);
//      process end data frame header
      byte[] src = new byte[32];
            version = (int) di.readByte() & 0xff;
            if (version == 31) {
                sourceLength = (int) di.readByte() & 0xff;
                di.readFully(src);
                source = new String(src);
                serial = (int) di.readShort() & 0xffff;
            } else {
                // This skipped byte is the byte-order flag at offset 1025, already read directly
                // from the buffer.
                di.skipBytes(1);
                serial = (int) di.readShort() & 0xffff;
                sourceLength = (int) di.readByte() & 0xff;
                di.readFully(src);
                source = new String(src);
            }

        } catch (IOException e) {
        }
    }

    /**
     * Fields are joined with "/" and the serial is shown in hex.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( (new StringBuffer("systemId=")).append(systemId).append("/"));
        sb.append( (new StringBuffer("streamId=")).append(streamId).append("/"));
        sb.append( (new StringBuffer("startTime=")).append(startTime).append("/"));
        sb.append( (new StringBuffer("sampleRate=")).append(sampleRate).append("/"));
        sb.append( (new StringBuffer("sampleNumber=")).append(sampleNumber).append("/"));
        sb.append( (new StringBuffer("version=")).append(version).append("/"));
        sb.append( (new StringBuffer("byteOrder=")).append(byteOrder).append("/"));
        sb.append( (new StringBuffer("serial=")).append(Integer.toHexString(serial)));
        return sb.toString();
    }
}

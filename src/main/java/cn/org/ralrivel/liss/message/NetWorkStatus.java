/*
 * Reads and writes a network rate payload of two 4-byte integers, the receive rate first and the
 * send rate second. The constructor copies the Result and parses at once, so the getters return
 * parsed values. buildNetworkStatusData writes the same two ints in little-endian order to match
 * the wordOrder 0 branch of parse.
 */
package cn.org.ralrivel.liss.message;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.io.LittleEndianOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

public class NetWorkStatus extends Result
{
  static org.apache.log4j.Logger logger=org.apache.log4j.Logger.getLogger(NetWorkStatus.class);
  private int readRateInKperSec;
  private int writeRateInKperSec;
  public NetWorkStatus(Result res) throws MessageParseException
    {
    super(res);
    parse();
    }

  private void parse() throws MessageParseException
    {
	DataInput di = null;
    // Only this exact subtype parses; any other value makes the constructor throw.
    if (subType != 131076)
      {
      throw new MessageParseException("parse Error in MemoryStatus");
       }
    try {
      // wordOrder 0 means little-endian and anything else big-endian; the builder always writes
      // little-endian.
      if (wordOrder == 0)
        { // little endian
    	  di = new LittleEndianInputStream(new ByteArrayInputStream(getData()));
      	}
      else di = new DataInputStream(new ByteArrayInputStream(getData()));

      // A payload under 8 bytes fails in readInt and becomes MessageParseException, and bytes
      // beyond the eighth are ignored.
      readRateInKperSec = di.readInt();
      writeRateInKperSec = di.readInt();

      } catch(IOException ioEx) {
        throw new MessageParseException("parse Error in MemoryStatus, throw IOException"); }
    }

 public  static  byte[] buildNetworkStatusData(int readRateInKperSec,int writeRateInKperSec)
  {
    // Example: buildNetworkStatusData(300, 40) yields 8 bytes, with 300 in the first four.
    ByteArrayOutputStream bos =new ByteArrayOutputStream(8);
    LittleEndianOutputStream los = new LittleEndianOutputStream(bos);

    try
    {
    los.writeInt(readRateInKperSec);
    los.writeInt(writeRateInKperSec);

    los.close();
    bos.close();
    } catch(IOException ioEx)
     {
        logger.warn(ioEx.getMessage(),ioEx);
      }

    return bos.toByteArray();
  }

  public  int getReadRateInKperSec(){
	return readRateInKperSec;
  }

  public  int getWriteRateInKperSec(){
	return writeRateInKperSec;
  }

  /**
   * Both rates are printed as stored, in KB per second, after the base Result text.
   */
  public String toString()
    {
    StringBuffer strBuffer = new StringBuffer(1024);
    strBuffer.append(super.toString());

    strBuffer.append("Receive Rate (KB/s):\t" + readRateInKperSec + "\n");
    strBuffer.append("Send Rate (KB/s):\t" + writeRateInKperSec + "\n");

    return strBuffer.toString();
    }
};

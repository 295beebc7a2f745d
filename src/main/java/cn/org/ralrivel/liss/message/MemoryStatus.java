/*
 * Reads and writes a memory status payload of two 4-byte integers, total first and free second.
 * The constructor copies the Result and parses straight away, so the getters return parsed values.
 * buildMemoryStatusData writes the same two ints in little-endian order.
 */
package cn.org.ralrivel.liss.message;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.io.LittleEndianOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

public class MemoryStatus extends Result
{
  static org.apache.log4j.Logger logger=org.apache.log4j.Logger.getLogger(MemoryStatus.class);
  private int totalInM;
  private int freeInM;
  public MemoryStatus(Result res) throws MessageParseException
    {
    super(res);
    parse();
    }

  private void parse() throws MessageParseException
    {
	DataInput di = null;
    // Only this exact subtype parses; any other value makes the constructor throw.
    if (subType != 131075)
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

      // A payload under 8 bytes fails in readInt and surfaces as MessageParseException, and bytes
      // past the eighth are ignored.
      totalInM = di.readInt();
      freeInM = di.readInt();

      } catch(IOException ioEx) {
        throw new MessageParseException("parse Error in MemoryStatus, throw IOException"); }
    }

 public  static  byte[] buildMemoryStatusData(int totalInM,int freeInM)
  {
    // Example: buildMemoryStatusData(2048, 512) yields exactly 8 bytes, with 2048 first.
    ByteArrayOutputStream bos =new ByteArrayOutputStream(8);
    LittleEndianOutputStream los = new LittleEndianOutputStream(bos);

    try
    {
    los.writeInt(totalInM);
    los.writeInt(freeInM);

    los.close();
    bos.close();
    } catch(IOException ioEx)
     {
        logger.warn(ioEx.getMessage(),ioEx);
      }

    return bos.toByteArray();
  }

  public  int getTotalInM(){
	return totalInM;
  }

  public  int getFreeInM(){
	return freeInM;
  }

  public String toString()
    {
    StringBuffer strBuffer = new StringBuffer(1024);
    strBuffer.append(super.toString());

    strBuffer.append("Total memory( MB ) :\t" + totalInM + "\n");
    strBuffer.append("Free memory( MB ) :\t" + freeInM + "\n");

    return strBuffer.toString();
    }
};

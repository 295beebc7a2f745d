/*
 * Decodes a CMD_RECORD_NOTIFY_RSP frame into evtCount (16 bits) and tmsec (32 bits) at
 * construction, and adds both to the header fields in toString.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.io.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.IOException;

public class Rsp_2018_Frame extends GenericFrame{
  int evtCount, tmsec;
  public Rsp_2018_Frame(GenericFrame gframe) throws FrameParseException{
    super(gframe);
    parse();
  }
  private void parse() throws FrameParseException{
    DataInput di=null;
    if(cmd!=GenericFrame.CMD_RECORD_NOTIFY_RSP)
      throw new FrameParseException("parse Error in Rsp_2018_Frame");
    try{
      // Needs at least 6 payload bytes; fewer cause an IOException that becomes a
      // FrameParseException.
      di=new LittleEndianInputStream(new ByteArrayInputStream(super.getData()));
      this.evtCount=(int)di.readShort();
      this.tmsec=di.readInt();
    }catch(IOException ioEx){
      throw new FrameParseException("parse Error in Rsp_2018_Frame, throw IOException");
    }
  }
  
  public int getEvtCount(){
    return this.evtCount;
  }
  public int getTmsec(){
    return this.tmsec;
  }
  
  /**
   * Starts from GenericFrame.toString, so the output shows site ID, hex command and frame length
   * before the two payload values.
   */
  public String toString(){
	  StringBuffer strBuffer=new StringBuffer(4096);
	  strBuffer.append(super.toString());
	  strBuffer.append(new StringBuffer("evtCount :\t").append(this.evtCount).append("\n").toString());
	  strBuffer.append(new StringBuffer("tm_sec :\t").append(this.tmsec).append("\n").toString());
	  return strBuffer.toString();
	  
  }
}

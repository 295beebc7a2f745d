/*
 * Decodes a CMD_RECORD_FIN_RSP frame: the constructor checks the command code and reads items (16
 * bits), then tm_sec and ch_list (32 bits each) from the payload.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.io.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.IOException;

public class Rsp_2016_Frame extends GenericFrame{
  int items=0,tm_sec=0,ch_list=0;
  public Rsp_2016_Frame(GenericFrame gframe) throws FrameParseException{
    super(gframe);
    parse();
  }
  private void parse() throws FrameParseException{
    DataInput di=null;
    if(cmd!=GenericFrame.CMD_RECORD_FIN_RSP)
      throw new FrameParseException("parse Error in Rsp_2016_Frame");
    // A payload shorter than 10 bytes ends in an IOException, reported as FrameParseException
    // without the original cause.
    try{
      di=new LittleEndianInputStream(new ByteArrayInputStream(super.getData()));
      this.items=(int)di.readShort();
      this.tm_sec=di.readInt();
      this.ch_list=di.readInt();
    }catch(IOException ioEx){
      throw new FrameParseException("parse Error in Rsp_2016_Frame, throw IOException");
    }
  }
  
  public int getItems(){
    return this.items;
  }
  public int getTm_sec(){
    return this.tm_sec;
  }
  public int getCh_list(){
    return this.ch_list;
  }
}

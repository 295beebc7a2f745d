/*
 * Decodes a CMD_RECORD_DELETE_RSP frame, reading a 16-bit status and a 32-bit NC from the payload
 * during construction; only status has a getter.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.io.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.IOException;

public class Rsp_2017_Frame extends GenericFrame{
  int status,NC;
  public Rsp_2017_Frame(GenericFrame gframe) throws FrameParseException{
    super(gframe);
    parse();
  }
  private void parse() throws FrameParseException{
    DataInput di=null;
    // The command check runs before any read, so a frame of another type fails even if its payload
    // would fit.
    if(cmd!=GenericFrame.CMD_RECORD_DELETE_RSP)
      throw new FrameParseException("parse Error in Rsp_2017_Frame");
    try{
      di=new LittleEndianInputStream(new ByteArrayInputStream(super.getData()));
      this.status=(int)di.readShort();
      this.NC=di.readInt();
    }catch(IOException ioEx){
      throw new FrameParseException("parse Error in Rsp_2017_Frame, throw IOException");
    }
  }
  
  public int getStatus(){
    return this.status;
  }
}

/*
 * Decodes a CMD_RECORD_LIST_RSP payload during construction: 16-bit total_kb, free_kb and num,
 * then num 8-byte records of a 32-bit tm_sec and 16-bit len_sec and len_kb, stored in three
 * parallel arrays of length num. A wrong command code, a bad count or a short payload raises
 * FrameParseException.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.io.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.IOException;

public class Rsp_2015_Frame extends GenericFrame{
  int total_kb,free_kb,num,tm_sec[],len_sec[],len_kb[];
  public Rsp_2015_Frame(GenericFrame gframe) throws FrameParseException{
    super(gframe);
    parse();
  }
  private void parse() throws FrameParseException{
    DataInput di=null;
    if(cmd!=GenericFrame.CMD_RECORD_LIST_RSP)
      throw new FrameParseException("parse Error in Rsp_2015_Frame");
    try{
      byte[] data=super.getData();
      di=new LittleEndianInputStream(new ByteArrayInputStream(data));
      this.total_kb=(int)di.readShort();
      this.free_kb=(int)di.readShort();
      this.num=(int)di.readShort();
      // Each record takes 8 bytes after the 6-byte head, so a 30-byte payload allows at most
      // (30-6)/8 = 3 records; a larger or negative count is rejected before any array is
      // allocated.
      if(this.num<0 || this.num>(data.length-6)/8)
        throw new FrameParseException("parse Error in Rsp_2015_Frame, invalid record count");
      this.tm_sec=new int[this.num];
      this.len_sec=new int[this.num];
      this.len_kb=new int[this.num];
      for(int i=0;i<this.num;i++){
        this.tm_sec[i]=di.readInt();
        this.len_sec[i]=(int)di.readShort();
        this.len_kb[i]=(int)di.readShort();
      }
    }catch(IOException ioEx){
      throw new FrameParseException("parse Error in Rsp_2015_Frame, throw IOException");
    }
  }
  
  public int getTotal_kb(){
    return this.total_kb;
  }
  public int getFree_kb(){
    return this.free_kb;
  }
  public int getNum(){
    return this.num;
  }
  public int[] getTm_sec(){
    return this.tm_sec;
  }
  public int[] getLen_sec(){
    return this.len_sec;
  }
  public int[] getLen_kb(){
    return this.len_kb;
  }
  public int getTm_sec(int idx){
    return this.tm_sec[idx];
  }
  public int getLen_sec(int idx){
    return this.len_sec[idx];
  }
  public int getLen_kb(int idx){
    return this.len_kb[idx];
  }
}

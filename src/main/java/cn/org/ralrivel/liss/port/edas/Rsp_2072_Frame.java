/*
 * Decodes a CMD_2072_RSP frame whose payload holds nchan, a site ID and siteMask as 16-bit values,
 * followed by a 20-byte site name, all read during construction.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.io.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.IOException;

public class Rsp_2072_Frame extends GenericFrame{
  /**
   * This siteID hides the header field of the same name, so getSiteID returns the payload value
   * while GenericFrame.toString still prints the header's.
   */
  int nchan =0, siteID=0, siteMask=0;
  String siteName;
  public Rsp_2072_Frame(GenericFrame gframe) throws FrameParseException{
    super(gframe);
    parse();
  }
  private void parse() throws FrameParseException{
    DataInput di=null;
    if(cmd!=GenericFrame.CMD_2072_RSP)
      throw new FrameParseException("parse Error in Rsp_2072_Frame");
    try{
      di=new LittleEndianInputStream(new ByteArrayInputStream(super.getData()));
      this.nchan=(int)di.readShort();
      this.siteID=(int)di.readShort();
      this.siteMask=(int)di.readShort();
      byte[] buf=new byte[20];
      // readFully needs all 20 bytes, so the payload must be at least 26 bytes. The name is
      // decoded with the platform default charset and not trimmed, so any padding bytes stay in
      // the string.
      di.readFully(buf);
      this.siteName=new String(buf);
    }catch(IOException ioEx){
      throw new FrameParseException("parse Error in Rsp_2072_Frame, throw IOException");
    }
  }
  
  public int getNChan(){
    return this.nchan;
  }
  public int getSiteID(){
    return this.siteID;
  }
  public int getSiteMask(){
    return this.siteMask;
  }
  public String getSiteName(){
    return this.siteName;
  }
  public String toString(){
	String header=super.toString();
    StringBuffer sbuf=new StringBuffer();
    sbuf.append(header);
    sbuf.append(new StringBuffer(" ( NCHAN: \t").append(this.nchan).append("\n").toString());
    sbuf.append(new StringBuffer("   Site ID:\t").append(this.siteID).append("\n").toString());
    sbuf.append(new StringBuffer("   Site Mask:\t").append(this.siteMask).append("\n").toString());
    sbuf.append(new StringBuffer("   Site Name:\t").append(this.siteName).append(" )\n").toString());
    return sbuf.substring(0);
  }
}

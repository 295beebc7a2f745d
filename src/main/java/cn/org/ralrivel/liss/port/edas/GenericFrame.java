/*
 * Builds outgoing protocol frames and cuts incoming ones out of a byte buffer. A frame is a fixed
 * four-byte header, then 16-bit site ID, command and frame-length fields, then a payload ending in
 * a 2-byte checksum that frameLength counts. buildGenericFrame parses received bytes that start
 * after the header and returns null until the whole frame is present. The build_ methods write the
 * fields and payload and pass the result through addChecksum. Response subclasses copy a parsed
 * frame, check its command code and decode getData().
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.io.LittleEndianOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GenericFrame{
  /**
   * Where a response constant shares its name with a request constant below, its value is the
   * request value plus 0x1000 (CMD_SET_SAMPLE_RATE 0x1004, CMD_SET_SAMPLE_RATE_RSP 0x2004). The
   * four calibration responses share 0x2007 and the three trigger ones share 0x2014, so the
   * command code alone cannot tell them apart.
   */
  public static final int CMD_SET_SAMPLE_RATE_RSP=0x2004;
  public static final int CMD_SET_HIGH_FILTER_RSP=0x2060;
  public static final int CMD_SET_SITE_ID_RSP=0x2008;
  public static final int CMD_SET_PULSE_CAL_RSP=0x2007;
  public static final int CMD_SET_BINARY_CAL_RSP=0x2007;
  public static final int CMD_SET_SINE_CAL_RSP=0x2007;
  public static final int CMD_SET_STRONG_CAL_RSP=0x2007;
  public static final int CMD_GET_ENV_RSP=0x2061;
  public static final int CMD_GET_GPS_RSP=0x2062;
  public static final int CMD_GET_PARAM_RSP=0x2063;
  public static final int CMD_SET_CAL_WAIT_TIME_RSP=0x2064;	
  public static final int CMD_SET_GAIN_RSP=0x2066;  
  public static final int CMD_SET_MGR_INFO_RSP=0x2067;
  
  public static final int CMD_SET_TRIGGER_PARAM1_RSP=0x2014;
  public static final int CMD_SET_TRIGGER_PARAM2_RSP=0x2014;
  public static final int CMD_SET_TRIGGER_PARAM3_RSP=0x2014;
  public static final int CMD_SET_RECORD_PARAM_RSP=0x2050;
  public static final int CMD_RECORD_LIST_RSP=0x2015;
  public static final int CMD_RECORD_NOTIFY_RSP=0x2018;
  public static final int CMD_RECORD_FIN_RSP=0x2016;
  public static final int CMD_RECORD_DELETE_RSP=0x2017;
  
  public static final int CMD_GET_STRONG_PARAM_RSP=0x2070;	  
  public static final int CMD_2072_RSP=0x2072;
  
  
  public static final int CMD_SET_SAMPLE_RATE=0x1004;
  public static final int CMD_SET_HIGH_FILTER=0x1060;
  public static final int CMD_SET_SITE_ID=0x1008;
  public static final int CMD_SET_COM_PORT=0x100A;


  public static final int CMD_SET_PULSE_CAL=0x1007;
  public static final int CMD_SET_BINARY_CAL=0x1007;
  public static final int CMD_SET_SINE_CAL=0x1007;
  public static final int CMD_SET_STRONG_CAL=0x1007;
  public static final int CMD_GET_ENV=0x1061;
  public static final int CMD_GET_GPS=0x1062;
  public static final int CMD_GET_PARAM=0x1063;
  public static final int CMD_START_CAL=0x1006;
  public static final int CMD_SET_CAL_WAIT_TIME=0x1064;	
  public static final int CMD_SET_GAIN=0x1066;  
  public static final int CMD_SET_MISC=0x1065;
  public static final int CMD_SET_MGR_INFO=0x1067;
  
  public static final int CMD_SET_TRIGGER_PARAM1=0x1014;
  public static final int CMD_SET_TRIGGER_PARAM2=0x1014;
  public static final int CMD_SET_TRIGGER_PARAM3=0x1014;
  public static final int CMD_SET_RECORD_PARAM=0x1050;
  public static final int CMD_RECORD_LIST=0x1015;
  public static final int CMD_RECORD_SEND=0x1016;
  public static final int CMD_RECORD_ACK=0x101F;
  public static final int CMD_RECORD_DELETE=0x1017;
  
  public static final int CMD_GET_STRONG_PARAM=0x1070;	  

  public static final int CMD_DATA_FLAG_24_COMPRESS = 0x55CC;
  public static final int CMD_DATA_FLAG_24_3_SR_01     = 0x55BB;
  public static final int CMD_DATA_FLAG_24_3_SR_50     = 0x55AA;
  public static final int CMD_DATA_FLAG_16_3_SR_50     = 0x5555;
  
  /**
   * The 4 header bytes plus the three 2-byte fields; getData copies the payload starting at this
   * offset.
   */
  private static int commonHeaderLength=10;
  /**
   * Written first in every frame built here and put back in front by buildGenericFrame;
   * addChecksum skips it.
   */
  private static byte[] FRAME_HEADER={(byte)0xBF, (byte)0x13, (byte)0x97, (byte)0x74};

  /**
   * frameLength counts the payload plus the checksum but not the 10 leading bytes; bytes holds the
   * whole frame from header to checksum.
   */
  protected short siteID,cmd,frameLength;
  protected byte[] bytes;
  /**
   * Private, so subclasses must start from the copy constructor and only buildGenericFrame parses
   * raw bytes.
   */
  private GenericFrame(){}
  
  public GenericFrame(GenericFrame gframe){
      bytes=new byte[gframe.bytes.length];
      System.arraycopy(gframe.bytes,0,bytes,0,bytes.length);
      this.siteID=gframe.siteID;
      this.cmd=gframe.cmd;
      this.frameLength=gframe.frameLength;
  }

  public byte[] getBytes(){
    return this.bytes;
  }
  /**
   * Copies frameLength minus 2 bytes from offset 10, leaving out the checksum. With frameLength 8,
   * the 18-byte frame yields bytes 10 to 15; a frameLength of 0 or 1 yields an empty array.
   */
  public byte[] getData(){
	byte[] data=new byte[Math.max(0,frameLength-2)];
	System.arraycopy(bytes,commonHeaderLength,data,0,data.length);
    return data;
  }
  public int getSiteID(){
    return this.siteID;
  }
  public int getCmd(){
    return this.cmd;
  }
  public String toString(){
    StringBuffer sbuf=new StringBuffer();
    sbuf.append(new StringBuffer("[Site ID: \t").append(this.siteID).append("\n").toString());
    sbuf.append(new StringBuffer(" CMD:\t").append(Integer.toHexString(this.cmd)).append("\n").toString());
    sbuf.append(new StringBuffer(" Frame Length: \t").append(this.frameLength).append("]\n").toString());
    return sbuf.substring(0);
  }
  
  /**
   * off must point at the site ID field, since the header is re-added rather than read. Returns
   * null while the frame is incomplete, that is, with 6 or fewer bytes left or fewer than 6 +
   * frameLength. With frameLength 8, 14 bytes are needed and the result holds 18.
   */
  public static GenericFrame buildGenericFrame(byte[] buf,int off) throws IOException{
    GenericFrame gframe=new GenericFrame();
    LittleEndianInputStream lin=new LittleEndianInputStream(new ByteArrayInputStream(buf,off,buf.length-off));
    if((buf.length-off)<=6)
      return null;
    gframe.siteID=lin.readShort();
    gframe.cmd=lin.readShort();
    gframe.frameLength=lin.readShort();
    // readShort is signed, so a length field of 0x8000 or more comes out negative and is treated
    // as an error, not as an incomplete frame.
    if(gframe.frameLength<0)
      throw new IOException("invalid frame length: "+gframe.frameLength);
    if((buf.length-off)<(6+gframe.frameLength))
      return null;
    gframe.bytes=new byte[FRAME_HEADER.length+6+gframe.frameLength];
    System.arraycopy(FRAME_HEADER,0,gframe.bytes,0,FRAME_HEADER.length);
    System.arraycopy(buf,off,gframe.bytes,FRAME_HEADER.length,6+gframe.frameLength);
    return gframe;
  }
  
  // appends the two's complement of the 16-bit word sum after the frame header
  private static byte[] addChecksum(byte[] buf) throws IOException{
    LittleEndianInputStream lin=new LittleEndianInputStream(new ByteArrayInputStream(buf));
    lin.skip(FRAME_HEADER.length);
    // Sums whole 16-bit words only, so an odd trailing byte would be skipped; every build_ method
    // here leaves an even count after the header.
    int sum=0,size=(buf.length-FRAME_HEADER.length)/2;
    for(int i=0;i<size;i++)
      sum+=lin.readUnsignedShort();
    lin.close();
    // Negation makes all words plus the checksum total 0 modulo 0x10000: a sum of 3 gives 0xFFFD,
    // and 3 + 0xFFFD = 0x10000.
    sum=(0-sum)&0xFFFF;
    ByteArrayOutputStream baos=new ByteArrayOutputStream(buf.length+2);
    LittleEndianOutputStream leo=new LittleEndianOutputStream(baos);
    leo.write(buf);
    leo.writeShort(sum);
    leo.close();
    return baos.toByteArray();
  }
  
  /**
   * The payload is CTL (16 bits) then TM_SEC (32 bits). The length field 8 covers those 6 bytes
   * plus the checksum, and 18 is the size of the finished frame.
   */
  public static byte[] build_1016_Frame(int siteID, int CTL, int TM_SEC) throws IOException{
    ByteArrayOutputStream baos=new ByteArrayOutputStream(18);
    LittleEndianOutputStream leo=new LittleEndianOutputStream(baos);
    leo.write(FRAME_HEADER);
    leo.writeShort((short)siteID);
    leo.writeShort((short)CMD_RECORD_SEND);
    leo.writeShort((short)0x0008);
    leo.writeShort((short)CTL);
    leo.writeInt(TM_SEC);
    leo.close();
    byte[] buf=baos.toByteArray();
    return addChecksum(buf);
  }
  /**
   * Same layout as build_1016_Frame, but the 16-bit slot holds a zero byte followed by the low
   * byte of Type.
   */
  public static byte[] build_101F_Frame(int siteID, int Type, int TM_SEC) throws IOException{
    ByteArrayOutputStream baos=new ByteArrayOutputStream(18);
    LittleEndianOutputStream leo=new LittleEndianOutputStream(baos);
    leo.write(FRAME_HEADER);
    leo.writeShort((short)siteID);
    leo.writeShort((short)CMD_RECORD_ACK);
    leo.writeShort((short)0x0008);
    leo.write((byte)0);
    leo.writeByte((byte)Type);
    leo.writeInt(TM_SEC);
    leo.close();
    return addChecksum(baos.toByteArray());
  }
  /**
   * The payload is second (32 bits) then ID (16 bits), so the length is 8.
   */
  public static byte[] build_1012_Frame(int siteID, int second, int ID) throws IOException{
    ByteArrayOutputStream baos=new ByteArrayOutputStream(18);
    LittleEndianOutputStream leo=new LittleEndianOutputStream(baos);
    leo.write(FRAME_HEADER);
    leo.writeShort((short)siteID);
    leo.writeShort((short)0x1012);
    leo.writeShort((short)0x0008);
    leo.writeInt(second);
    leo.writeShort((short)ID);
    leo.close();
    return addChecksum(baos.toByteArray());
  }
  /**
   * One zero 16-bit payload word, giving length 4 and a 14-byte frame.
   */
  public static byte[] build_1015_Frame(int siteID) throws IOException{
    ByteArrayOutputStream baos=new ByteArrayOutputStream(14);
    LittleEndianOutputStream leo=new LittleEndianOutputStream(baos);
    leo.write(FRAME_HEADER);
    leo.writeShort((short)siteID);
    leo.writeShort((short)CMD_RECORD_LIST);
    leo.writeShort((short)0x0004);
    leo.writeShort((short)0);
    leo.close();
    return addChecksum(baos.toByteArray());
  }
  /**
   * Same layout as build_1016_Frame, with CMD_RECORD_DELETE as the command.
   */
  public static byte[] build_1017_Frame(int siteID, int CTL, int TM_SEC) throws IOException{
    ByteArrayOutputStream baos=new ByteArrayOutputStream(18);
    LittleEndianOutputStream leo=new LittleEndianOutputStream(baos);
    leo.write(FRAME_HEADER);
    leo.writeShort((short)siteID);
    leo.writeShort((short)CMD_RECORD_DELETE);
    leo.writeShort((short)0x0008);
    leo.writeShort((short)CTL);
    leo.writeInt(TM_SEC);
    leo.close();
    return addChecksum(baos.toByteArray());
  }
  /**
   * Sends the CMD_RECORD_NOTIFY_RSP code with a fixed payload of 1 (16 bits) and 0 (32 bits).
   */
  public static byte[] build_2018_Frame(int siteID) throws IOException{
      ByteArrayOutputStream baos=new ByteArrayOutputStream(18);
      LittleEndianOutputStream leo=new LittleEndianOutputStream(baos);
      leo.write(FRAME_HEADER);
      leo.writeShort((short)siteID);
      leo.writeShort((short)CMD_RECORD_NOTIFY_RSP);
      leo.writeShort((short)0x0008);
      leo.writeShort((short)1);
      leo.writeInt(0);
      leo.close();
      return addChecksum(baos.toByteArray());
  }
  /**
   * Shorter 0x1012 frame carrying only sec, hence length 6 and a 16-byte frame.
   */
  public static byte[] build_1012_3C_Frame(int siteID, int sec) throws IOException{
	    ByteArrayOutputStream baos=new ByteArrayOutputStream(16);
	    LittleEndianOutputStream leo=new LittleEndianOutputStream(baos);
	    leo.write(FRAME_HEADER);
	    leo.writeShort((short)siteID);
	    leo.writeShort((short)0x1012);
	    leo.writeShort((short)0x0006);
	    leo.writeInt(sec);
	    leo.close();
	    return addChecksum(baos.toByteArray());
	  }
  /**
   * Site ID 0 and no payload, so the length 2 covers only the checksum.
   */
  public static byte[] build_1072_Frame() throws IOException{
	    ByteArrayOutputStream baos=new ByteArrayOutputStream(12);
	    LittleEndianOutputStream leo=new LittleEndianOutputStream(baos);
	    leo.write(FRAME_HEADER);
	    leo.writeShort((short)0);
	    leo.writeShort((short)0x1072);
	    leo.writeShort((short)0x0002);
	    leo.close();
	    return addChecksum(baos.toByteArray());
	  }
}

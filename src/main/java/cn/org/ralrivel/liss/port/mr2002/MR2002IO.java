/*
 * Parses one MR2002 frame at a time from a byte stream. A frame holds a BCD date and time, a start
 * sample, two comma-terminated text fields, and then 3-byte X/Y/Z samples separated by 0x2C.
 * Results go into reused instance fields and arrays, which the getters return. The reFindHead flag
 * controls resynchronising: any error sets it, so the next call waits for data and scans for the
 * bytes 0x2C 0x0D. A frame that ends cleanly on 0x0D leaves it false, so the next call starts
 * reading directly at the time.
 */
package cn.org.ralrivel.liss.port.mr2002;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class MR2002IO
{
  static Logger logger =Logger.getLogger(MR2002IO.class);
  /**头字节的长度*/
  private int headLen = frameHead.length;//0x2C 0x0D 两个字节做头字节。
  /**查找帧头时读到的字节*/
  private int[] head = new int[headLen];
  /** ACK字符串 */
  private final String ACK = "(SdACK++)";
  /** 一个byte值，在读取MR2002数据时需要用到 */
  private int tempByte;
  private boolean newFrameFlag = false;
  private boolean reFindHead = true;

  private static final int frameHead[] = {0x2C,0x0D};//帧头部的两个字节
  private int[] dataX = new int[800];
  private int[] dataY = new int[800];
  private int[] dataZ = new int[800];
  public int sampRate = 0;
  public short startSample;
  public long time;

  public MR2002IO(){
  }
  /*** 读取一帧数据，将X、Y、Z三个方向的采样值存入对应数组
   * * @return 返回本帧的采样数（采样率），如果失败，则返回-1 */
  public int readMR2002Data(DataInputStream dIn) throws IOException {
    int[] tempData = new int[3];
    int i = 0;
    try{
      if(reFindHead){
        logger.debug("find frame header flage!");
        // Waits up to about 13 s for at least one byte before scanning.
        if(!hasEnoughData(dIn)){
          return -1;
        }
        if(!findFrameHead(dIn)){
          return -1;
        }
        setReFindHead(false);
        logger.debug("find new data frame!");
      }
      time = readHeaderTime(dIn);
      if(logger.isDebugEnabled()){
        String theTime = getStringDate(time);
        logger.debug(theTime);
      }
      if(time==-1){
        setReFindHead(true);
        return -1;
      }
      // readShort reads two bytes as a big-endian signed value.
      startSample = dIn.readShort();
      tempByte = dIn.readByte();
      logger.debug("Start Sample:"+startSample);
      // readByte is signed, but 0x2C is positive, so the comparison works as intended.
      if(tempByte!=0x2C){
        logger.warn("The byte after start sample is not 0x2C but is:"+Integer.toHexString(tempByte));
        setReFindHead(true);
        return -1;
      }
      // Skips two comma-terminated text fields; their contents are discarded.
      readMessage(dIn);
      readMessage(dIn);
      for(i=0;i<dataX.length;i++){
        tempData = readOneSampleXYZ(dIn);
        // The 0x0D that set this flag was already consumed, and the comma before it was read by
        // the previous triple. The next call therefore starts at the time bytes without searching.
        // For example, 100 triples followed by 0x0D give sampRate 100.
        if(newFrameFlag){
          sampRate = i;
          setNewFrameFlag(false);
          logger.debug("The sample rate is: "+i);
          break;
        }
        if(tempData==null){//如果读出的采集数据有问题，则返回null，重新开始读。
          logger.debug("read a bad Frame! find frame head again!");
          setReFindHead(true);
          return -1;
        }
        dataX[i] = tempData[0];
        dataY[i] = tempData[1];
        dataZ[i] = tempData[2];
        if(logger.isDebugEnabled()){
          logger.debug(dataX[i]+" "+dataY[i]+" "+dataZ[i]+" i="+i);
        }
      }
    }catch(IOException ioEx){
      logger.warn(ioEx);
      setReFindHead(true);
      return -1;
    }
    return sampRate;
  }

  /**
   * 发送ACK
   * 没有消息返回。
   */

  public void sendACK(OutputStream outs)
    throws IOException{
    try{
      outs.write(ACK.getBytes());
      logger.debug("Send ACK Message:"+ACK);
    }catch(IOException ioex){
      logger.warn(ioex);
    }
  }
  /**
   * 读取MR2002的Header Time
   * @return 返回有用的MR2002时间，以s为单位，如果失败，则返回-1
   */
  private long readHeaderTime(DataInputStream dIn)
  {
    int year,month,day,hour,minute,second;
    try{
      tempByte = dIn.read();
      day = BCD2INT(tempByte);
      tempByte = dIn.read();
      // GregorianCalendar months start at zero. Each byte is BCD, so 0x12 becomes 12 and then 11.
      month = BCD2INT(tempByte)-1;
      tempByte = dIn.read();
      year = BCD2INT(tempByte)+2000;
      tempByte = dIn.read();
      if(tempByte!=0x2C){
        logger.warn("the byte after year is not 0x2C but is:"+Integer.toHexString(tempByte));
        return -1;
      }
      tempByte = dIn.read();
      hour = BCD2INT(tempByte);
      tempByte = dIn.read();
      minute = BCD2INT(tempByte);
      tempByte = dIn.read();
      second = BCD2INT(tempByte);
      tempByte = dIn.read();
      if(tempByte!=0x2C){
        logger.warn("the byte after second is not 0x2C but is:"+Integer.toHexString(tempByte));
        return -1;
      }
      GregorianCalendar gcTime = new GregorianCalendar(year,month,day,hour,minute,second);
      // The fields have not been computed yet, so after setTimeZone they are read as UTC; the
      // result is divided by 1000 to give seconds.
      gcTime.setTimeZone(TimeZone.getTimeZone("UTC"));
      return gcTime.getTime().getTime()/1000;
    }catch(IOException ioEx){
      logger.warn(ioEx);
      return -1;
    }
  }
  /**
   * 读取一组(X,Y,Z)采样数据
   * @param dIn MR2002的输入流
   */
  private int[] readOneSampleXYZ(DataInputStream dIn)
  {
    int commaByte;
    int[] sample = new int[3];
    int byte1,byte2,byte3;
    try{
      for(int i=0;i<3;i++){
        byte1= dIn.read();
        if(byte1==0x0D&&i==0){
          setNewFrameFlag(true);
          logger.debug("new frame begin!");
          return null;
        }
        // A stray 0x45 or 0x2A is dropped and the next byte is used instead.
        if(byte1==0x45|byte1==0x2A){//如果出现掉包现象，读出数据会变成 0x45，0x2A等字符
          byte1 = dIn.read();
        }
        // Trace for the bytes 28 29 29 xx yy: the loop reads 29, 29 and xx and stops at xx, then
        // yy becomes byte1, so xx is discarded as well.
        if(byte1==0x28){//如果出现掉包现象，读出数据会变成 0x28等字符
          do{
            byte1 = dIn.read();
          }while(byte1==0x29);
          byte1 = dIn.read();
        }
        byte2 = dIn.read();
        byte3 = dIn.read();
        sample[i] = bytes2Sample(byte1,byte2,byte3);
      }
      commaByte = dIn.read();
      if(commaByte!=0x2C){
        logger.warn("the byte after three samples is not 0x2C but is:"+Integer.toHexString(commaByte));
        return null;
      }
    }catch(IOException e){
    }
    return sample;
  }

  private int bytes2Sample(int byte1,int byte2,int byte3){
    int sample;
    // Builds an unsigned 20-bit value from the low nibble of byte1 plus the two following bytes.
    // For example, 3A 12 34 gives 0xA1234.
    sample = (byte1&0x0F)<<16|byte2<<8|byte3;
    // The mask keeps the result within 0..0xFFFFF even if a read returned -1.
    sample = sample&0xFFFFF;
    return sample;
  }
  /**
   * Counts the set bits in the low 20 bits and compares that count with the high nibble of byte1.
   * For example, 21 00 01 has two set bits and 0x21>>>4 is 2, so it returns true.
   */
  private boolean calculateCheckSum(int byte1,int byte2,int byte3){
    int tempBytes = byte1<<16|byte2<<8|byte3;
    int sum = 0;
    for(int i=0;i<20;i++){
      if((tempBytes&0x01)==1){
        sum++;
      }
      tempBytes = tempBytes>>>1;
    }
    if(sum==(byte1>>>4)){
      return true;
    }
    return false;
  }

  private void setNewFrameFlag(boolean flag){
    newFrameFlag = flag;
  }
  private void setReFindHead(boolean flag){
    reFindHead = flag;
  }

  private int BCD2INT(int sourceByte){
    int[] temp = new int[2];
    temp[0] = sourceByte&0x0F;
    temp[1] = (sourceByte>>4)&0x0F;
    // For example, 0x37 gives 3*10+7 = 37.
    int result = temp[1]*10+temp[0];
    return result;
  }

  private static String readMessage(DataInputStream dIs) throws IOException{
    byte[] buf = new byte[2048];
    int i=0;
    for(i=0;i<2048;i++){
      buf[i]=dIs.readByte();
      if(buf[i]==0x2C){
        break;
      }
    }
    // The comma is left out of the string. If no comma appears within 2048 bytes, all 2048 bytes
    // are returned.
    String recStr = new String(buf,0,i);
    return recStr;
  }
  /**
   * 得到字符串形式的时间
   * @param theTime 要返回的时间，以s为单位
   * @return 返回得到的字符串形式的时间
   */
  public String getStringDate(long theTime)
  {
    // Seconds are converted to milliseconds and formatted in the default time zone, so the
    // millisecond part is always .000.
    Date date = new Date(theTime*1000);
    SimpleDateFormat sdf;
    sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS");
    return sdf.format(date);
  }
  /**
   * 得到采样频率
   * @return 返回采样频率
   */
  public int getSampleRate(){
    return sampRate;
  }
  /**
   * 得到X方向上的数据（三方数）
   * @return 返回X方向上的数据
   */
  public int[] getDataX(){
    // These getters return the internal arrays, which the next read overwrites; only the first
    // sampRate entries belong to the latest frame.
    return dataX;
  }
  /**
   * 得到Y方向上的数据（三方数）
   * @return 返回Y方向上的数据
   */
  public int[] getDataY(){
    return dataY;
  }
  /**
   * 得到Z方向上的数据（三方数）
   * @return 返回Z方向上的数据
   */
  public int[] getDataZ(){
    return dataZ;
  }
  /**
   * 得到开始采样时间
   * @return 返回时间，以s为单位
   */
  public long getTime(){
    return time;
  }


  /**
   * Keeps the last two bytes in a circular buffer. After storing at firstIdx, it requires the
   * older slot to be 0x2C and the newest to be 0x0D. Trace: 2C goes into head[0] and the check
   * fails; 0D goes into head[1], then head[0] is 2C and head[1] is 0D, so the head is found. It
   * returns false only at end of stream.
   */
  private boolean findFrameHead(DataInputStream dIn) throws IOException {
    for(int i=0;i<headLen;i++){
      head[i] = 0;
    }
    int firstIdx=0;
    boolean found=false;
    int ret;
    while((ret = forceRead(dIn))!=-1){
      head[firstIdx%headLen] = ret;
      for(int i=firstIdx;i<firstIdx+headLen;i++){
        if(head[(i+1)%headLen]!=frameHead[i-firstIdx]){
          found=false;
          break;
        }
        else{
          found=true;
        }
      }
      if(found){
        break;
      }
      firstIdx++;
      firstIdx = firstIdx%headLen;
    }
    if(!found){
      logger.warn("Has enough data to read, but I can't found Frame Header \"0x2C 0D\".");
    }
    return found;
  }

  private boolean hasEnoughData(DataInputStream dIn) throws IOException {
    int delay = 13000;
    int count = 0;
    while(delay!=0){
      try {
        java.lang.Thread.sleep(1);
      } catch (InterruptedException ex) {
      }
      // Polls about once a millisecond and returns true as soon as any byte is available. On the
      // 13000th empty poll count exceeds 12998, so it gives up after roughly 13 s.
      if(dIn.available()>=1){
        break;
      }
      else if (count++ > 12998 && dIn.available() == 0){
        logger.warn("waite 13 seconds had not enough Data");
        return false;
      }
      delay--;
    }
    delay = 13000-delay;
    return true;
  }

  /**
   * Waits until a byte arrives or the stream ends, so it never times out while the peer stays
   * connected.
   */
  private int forceRead(DataInputStream in) throws IOException {
    while(true){

      try {
        return in.read();
      } catch (java.net.SocketTimeoutException ex) {
      }
    }
  }
}

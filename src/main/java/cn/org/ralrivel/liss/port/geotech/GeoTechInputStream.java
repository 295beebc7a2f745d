/*
 * Reads one framed packet at a time from an input stream and turns valid data packets into
 * DataFrame objects. readDataFrame waits for buffered input, scans to the SYNC byte, collects
 * bytes up to EOF in the reused buffer, and unescapes them. It then drops control packets,
 * non-data types, frames with a bad CRC, undecodable samples and channels beyond Z, N and E. Each
 * rejection prints to standard error and returns null, so callers simply try again. An accepted
 * frame is also reported to the LogLostManager. The buffer and head arrays are shared across
 * calls, so one instance must not be read from several threads at once.
 */
package cn.org.ralrivel.liss.port.geotech;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.SiteInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeoTechInputStream implements DataFrameInput {

  /**
   * Indexed by the packet's channel number: 0 → Z, 1 → N, 2 → E.
   */
  private static final String[] compCode = {"Z","N","E"};
  /**
   * Bytes that start a frame; here only SYNC (0xE3), so headLen is 1.
   */
  private static final int[]    frameHead = new int[] {0xE3};
  
  private int   headLen = frameHead.length;
  private int[] head    = new int[headLen];
  
  private int siteID;
  
  InputStream in;
  OutputStream out;
  String comPort;
  
  /**
   * Holds one raw packet, from after SYNC through EOF.
   */
  private byte buffer[] ; 	
  private SiteInfo siteInfo = null;
  /**
   * Defaults to a fresh manager; setLogLostManager can replace it, or pass null to skip loss
   * logging.
   */
  private LogLostManager logLostManager = new LogLostManager();
  
  public GeoTechInputStream(InputStream in, OutputStream out, String comPort, String[] chanDiscription) {
      this.in = in;
      this.out = out;
      this.comPort = comPort;
      buffer = new byte[4096];
      siteInfo = new SiteInfo(chanDiscription, compCode);
  }
  
  public int getTotalChannels()
  {
        return siteInfo.getChannalSize();
  }
  
  /**
   * Only the input stream is closed, and any IOException is ignored.
   */
  public void close() {
      try {
          in.close();
      }
      catch(IOException ioe) {
      }
  }
  
  public void setLogLostManager(LogLostManager logLostManager) {
      this.logLostManager = logLostManager;
  }
  
  //-- the most important function
  public final DataFrame[] readDataFrame() throws IOException {
    if( !hasEnoughData() ) {
      System.err.println(new java.util.Date() + ":\t" + siteInfo.getChannelLocator(siteID, "Z").getStationCode() +
                         " could not read enough data!");
      return null;
    }
    
    // Consumes bytes up to and including SYNC, so readOnePacket starts on the packet's first byte.
    if( !findFrameHead() ) {
      System.err.println(new java.util.Date() + ":\t" + siteInfo.getChannelLocator(siteID, "Z").getStationCode() +
                         " could not find Frame Head!");
      return null;
    }
    
    int n = readOnePacket();
    if(n <= 0) {
      System.err.println(new java.util.Date() + ":\t" + siteInfo.getChannelLocator(siteID, "Z").getStationCode() +
                " read One Packet return -1");
      return null;
    }
    
    // Escaping is undone here. Because special bytes inside a body are always sent escaped, the
    // first raw EOF marks the true end of the packet.
    GeoTechPacket gpacket = new GeoTechPacket(buffer,0,n);
    // A one-byte body after unescaping is ACK, NAK or CAN, not a message.
    if( gpacket.isControlPacket() ) { 
      System.err.println(new java.util.Date() + ":\t" + siteInfo.getChannelLocator(siteID, "Z").getStationCode() + " " +
                         "the data is ControlPacket");
      return null;
    }
    
    MessagePacket msgPacket = new MessagePacket(gpacket);
    if( !msgPacket.isDataFramePacket() ) {
      System.err.println(new java.util.Date() + ":\t" + siteInfo.getChannelLocator(siteID, "Z").getStationCode() + " " +
                        "the data is not DataFramePacket");
      return null;
    }
    
    // The CRC-16 over all but the last two bytes must equal the trailing FCS.
    if( !msgPacket.isValid() ) {
      System.err.println(new java.util.Date() + ":\t" + siteInfo.getChannelLocator(siteID, "Z").getStationCode() + " " +
      						 "the DataFramePacket is not valid");
      return null;
    }
    
    DataFramePacket dfPacket = new DataFramePacket(gpacket);
    
    int[] data = dfPacket.getSamples();
    if(data == null) {
	 	 System.err.println(new java.util.Date() + ":\t" + siteInfo.getChannelLocator(siteID, "Z").getStationCode() + " " +
	 	 						  "the DataFramePacket is not valid");
	 	 return null;
    }
    
    int chan = dfPacket.getChan();
    // Channels 3–15 have no component code and would index past compCode.
    if(chan >= compCode.length) {
	 	 System.err.println(new java.util.Date() + ":\t" + siteInfo.getChannelLocator(siteID, "Z").getStationCode() + " " +
	 	 						  "the DataFramePacket is not valid");
	 	 return null;
    }
    
    DataFrame[] dfs = new DataFrame[1];
    dfs[0] = new DataFrame();
    dfs[0].data = data;
    dfs[0].flag = 0;
   
    // Types 0x09 and 0x0A set flag 1; every other data type keeps 0.
    if( dfPacket.getType() == 0x09 ||
        dfPacket.getType() == 0x0A ) {
      dfs[0].flag = 1;
    }
   
    dfs[0].siteID = dfPacket.getSER();
    dfs[0].time = dfPacket.getDataTimeTag().getTime()/1000;
    dfs[0].ns = 0;
    dfs[0].sampRate = dfs[0].data.length;
    
    dfs[0].setChannelLocator( siteInfo.getChannelLocator(this.siteID, compCode[chan]) );
    
    if(logLostManager != null && dfs != null) {
        for(int i=0; i<dfs.length; i++) {
          LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
          timeInfo.date = dfs[i].time * 1000 + dfs[i].ns/1000;
          // Since sampRate was set to data.length, this gives 1000 ms for every frame. The long
          // casts keep the product from overflowing int.
          timeInfo.length = (int)(((long)dfs[i].data.length * 1000) / (long)dfs[i].sampRate);
          logLostManager.log(dfs[i].getChannelLocator(), timeInfo );
        }
        return dfs;
    }
    else {
        return dfs;
    }
  }
  
  private boolean findFrameHead() throws IOException {  
    // Clearing the ring stops stale bytes from the previous search from matching.
    for(int i=0; i<headLen; i++) {
        head[i] = 0;
    }
    
    int ret;
    int firstIdx = 0;
    
    boolean found = false;
    while( (ret=forceRead(in)) != -1) {
      // head is a ring buffer. The newest byte goes to firstIdx, so the oldest sits at firstIdx+1,
      // and the loop below compares oldest to newest against frameHead. With a one-byte header,
      // this reduces to checking the byte just read.
      head[(firstIdx)%headLen] = ret;
      
      for(int i=firstIdx; i<firstIdx+headLen; i++) {
        if( head[(i+1)%headLen] == frameHead[i-firstIdx] ) {
          found= true;
        }
        else {
          found = false;
          break;
        }
      } // end for
      
      if(found) break;
      
      firstIdx = (firstIdx+1) % headLen;
    }
    
    if(!found) {
        System.err.println(new java.util.Date() + ":\t" + siteInfo.getChannelLocator(this.siteID, "Z").getStationCode() +
                        " has enough data to read, but I can't found Frame Header \"0xC0\".");
    }
    
    return found;
  }
  
  /**
   * Polls about once a millisecond, up to 3000 times, for 512 buffered bytes. It returns false
   * only when about 1000 polls pass with nothing available at all. With some data but fewer than
   * 512 bytes, it returns true after all 3000 polls.
   */
  private boolean hasEnoughData() throws IOException {
      int delay = 3000;
      int count = 0;
      
      while(delay != 0) {
          try { Thread.sleep(1);} catch(InterruptedException ie) {}
          if(in.available() >= 512) {
              break;
          }
          else {
              // count++ > 998 first holds on the 1000th poll.
              if(count++ > 998 && in.available() == 0) {
                return false;
              }
          }
          
          delay--;
      } // end while
      
      delay = 3000 - delay;
      return true;
  }
  
  /**
   * Stores bytes through EOF and returns the count before EOF; for example, A B EOF returns 2. It
   * returns -1 unless EOF arrives within the first 4095 bytes.
   */
  private int readOnePacket() throws IOException {
   int i=0; 
   // Both sides are compared as bytes, so the cast EOF constant 0xE5 matches the cast value read.
   while( (buffer[i++] = (byte)forceRead(in)) != (byte)GeoTechPacket.EOF ){
       if(i >= buffer.length) break;
   }
   
   if( i >= buffer.length) 
       return -1;
   else 
       return i-1;
  }
  
  /**
   * Sleeps in 1 ms steps until a byte is available, so it blocks with no time limit on a silent
   * line; interrupts are swallowed.
   */
  private int forceRead(InputStream i) throws IOException {
    while(i.available() < 1) {
        try {
            Thread.sleep(1);
        }
        catch(InterruptedException ie) {
        }
    }
    return i.read();
  }
}

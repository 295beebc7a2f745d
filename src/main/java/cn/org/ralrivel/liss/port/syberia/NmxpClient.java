/*
 * Listens on a UDP port and turns each received datagram into an NmxPacket through the Syberia
 * packet factory, using the internet wrapper to find where the packet begins and how long it is.
 * The socket is created by setPort or connect, one of which must run before any receive.
 * getDataPacket keeps reading packets until a data packet arrives.
 */
package cn.org.ralrivel.liss.port.syberia;

import ca.syberia.packet.DataPacket;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketFactory;
import ca.syberia.packet.PacketWrapper;
import ca.syberia.util.NmxDateFormat;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import org.apache.log4j.Logger;

/**
 * Data net port for NaqsMaster, a Syberia nmxp datagram server.
 * This client receives and decodes nmxp packets. It does not process the data in
 * any way.
 * <p>
 * The nmxp library by Syberia takes as input a raw network datagram packet
 * and returns an instance of an NmxPacket.
 */
public class NmxpClient {
	
  static Logger logger = Logger.getLogger(NmxpClient.class);
	
  private String host;
  private int port=32000;
  private DatagramSocket socket;

  /**
   * Supplies the offset and length of the packet inside each raw datagram.
   */
  private PacketWrapper pw = new InternetPacketWrapper();

  public NmxpClient() {
  }

  public void setHost(String host){
  	this.host=host;
  }

  /**
   * Binds the socket immediately with a 120 s timeout, so connect is needed only when setPort is
   * not called.
   */
  public void setPort(int port) {
    this.port = port;
    try {
      socket = new DatagramSocket(port);
      socket.setSoTimeout(120*1000);
    } catch (SocketException ex) {
      logger.warn(ex.getMessage(), ex);
    }
  }

  public void connect() throws IOException {
      socket = new DatagramSocket(port);
      socket.setSoTimeout(120 * 1000);
  }

  /**
   * Returns null if a null packet ends the loop; otherwise the result is a type-1 packet cast to
   * DataPacket.
   */
  public DataPacket getDataPacket() throws IOException {
    NmxPacket np = null;
    // Skip non-data packets (type 1 is a data packet); stops on a null packet
    do {
        np = getNmxPacket();
    } while (np != null && np.getType() != 1);

    return (DataPacket) np;
  }

  public NmxPacket getNmxPacket() throws IOException {
    NmxPacket nmxp = null;
    try {
      // receive truncates datagrams longer than 1024 bytes to fit this buffer.
      byte[] buf = new byte[1024];
      DatagramPacket rdp = null;
      rdp = new DatagramPacket(buf, buf.length);
      socket.receive(rdp);
      byte[] wpkt = rdp.getData();
      nmxp = NmxPacketFactory.makePacket(wpkt, pw.getDataOffset(), pw.getDataLength(wpkt));
      return nmxp;
    }
    catch (IOException ex) {
      logger.warn(ex.getMessage(), ex);
      throw ex;
    }
  }


  /**
   * Returns quietly when no socket was ever created.
   */
  public void close(){
  	if (socket == null) {
  	  return;
  	}
  	socket.disconnect();
  	socket.close();  
  }
  
  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  /**
   * Manual test: listens on port 32000, prints every packet, appends its bytes to a file and
   * prints timing for channel-2 data packets; errors are printed and the loop keeps going.
   */
  public static void main(String[] args)  throws Exception{
  	NmxDateFormat ndf=new NmxDateFormat();
  	Log4jConfig.loadForMain("NmxpClient.properties");

    NmxpClient client = new NmxpClient();
    client.setHost("10.4.8.60");
    client.setPort(32000);
    FileOutputStream fos=new FileOutputStream("/tmp/nmxp.hex");
    NmxPacket nmxp=null;
    int n = Integer.MAX_VALUE;
    while (n--!=0) {
    	try{
      nmxp=client.getNmxPacket();
      if(nmxp!=null) {
    	System.out.println(nmxp+",type="+nmxp.getType());
        fos.write(nmxp.toBytes());
        if(nmxp.getType()==1) {
          DataPacket dp=(DataPacket)nmxp;
          if(dp.getChannel()==2)
            System.out.println(ndf.format(dp.getStartTime())+", "+dp.getTimeFraction()+","+dp.getInstrumentID());
         }
      }
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    fos.close();
    client.close();

  }
}

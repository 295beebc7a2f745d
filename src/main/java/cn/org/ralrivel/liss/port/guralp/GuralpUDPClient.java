/*
 * Receives data packets from a unit over UDP. The socket binds the same local port number it sends
 * to on the host. getGuralpPacket sends a request string on the first call and on every 50th call
 * after it, then waits for a datagram that looks like a data packet and wraps it in a
 * GuralpPacket. ping sends a probe and compares the reply with the acknowledgement string. setPort
 * and connect each open a socket, so the socket from setPort has to be closed before connect binds
 * again, which GuralpPort.openComServPort does.
 */
package cn.org.ralrivel.liss.port.guralp;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.apache.log4j.Logger;

public class GuralpUDPClient {

  static Logger logger = Logger.getLogger(GuralpUDPClient.class);

  private String host;
  private int port;
  private long count = 0;
  private DatagramSocket socket;

  /**
   * Commands are null-terminated strings sent as raw bytes in the platform's default charset.
   */
  private static String GCFPING = "GCFPING\0";
  private static String GCFSEND = "GCFSEND\0";
  private static String GCFSENDB = "GCFSEND:B\0";
  private static String GCFSENDL = "GCFSEND:L\0";
  private static String GCFACKN = "GCFACKN\0";
  private static String GCFNOSV = "GCFNOSV\0";


  public GuralpUDPClient() {
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setPort(int port) {
    this.port = port;
    try {
      // Binds the local port equal to the remote one, and a bind failure is only logged, leaving
      // socket unchanged.
      socket = new DatagramSocket(port);
      socket.setSoTimeout(120 * 1000);
    } catch (SocketException ex) {
      logger.warn(ex.getMessage(), ex);
    }
  }

  public void connect() throws IOException{
    socket = new DatagramSocket(port);
    socket.setSoTimeout(120 * 1000);
    // Resetting the counter makes the next getGuralpPacket send a fresh request.
    count = 0;
  }

  public boolean ping() {
    boolean bret = false;
    try {
      DatagramPacket sdp = new DatagramPacket(GCFPING.getBytes(),
                                              GCFPING.getBytes().length,
                                              InetAddress.getByName(host),
                                              port);
      socket.send(sdp);

      // The buffer matches the acknowledgement length, so longer replies are cut to that size; any
      // IO failure, timeouts included, gives false.
      byte[] buf = new byte[GCFACKN.length()];
      DatagramPacket rdp = new DatagramPacket(buf, buf.length);
      socket.receive(rdp);
      return GCFACKN.equals(new String(buf, 0, rdp.getLength()));
    } catch (IOException ex) {
      logger.warn(ex.getMessage(), ex);
    }
    return bret;
  }

  public GuralpPacket getGuralpPacket() throws IOException{
    try {
      // re-send the data request every 50 packets
      if (count ++ % 50 == 0) {
        DatagramPacket sdp = new DatagramPacket(GCFSEND.getBytes(),
                                                GCFSEND.getBytes().length,
                                                InetAddress.getByName(host),
                                                port);
        socket.send(sdp);
      }

      // A new buffer is made on each call because the returned GuralpPacket keeps a reference to
      // it.
      byte[] buf = new byte[2048];
      DatagramPacket rdp = null;
      GuralpPacket gp = null;
      do {
        rdp = new DatagramPacket(buf, buf.length);
        socket.receive(rdp);
        if (rdp.getLength() < 1024)
          logger.debug("Received: length=" + rdp.getLength() + ", " +
                       new String(buf, 0, rdp.getLength()));
      }
      while (rdp.getLength() < 1024 || buf[14] == 0);
      gp = new GuralpPacket(buf, rdp.getLength());
      rdp = null;
      return gp;
    } catch (IOException ex) {
      logger.warn(ex.getMessage(), ex);
      // A 120 s receive timeout arrives here as an IOException, which is logged and passed on to
      // the caller.
      throw ex;
    }
  }

  public void close() {
    if (socket == null) {
      return;
    }
    socket.disconnect();
    socket.close();
  }

  /**
   * Dumps every received packet to a file without end, printing each one and logging failures
   * without stopping.
   */
  public static void main(String[] args) throws Exception {
    Log4jConfig.loadForMain("GuarlpUDPClient.properties");
    GuralpUDPClient client = new GuralpUDPClient();
    client.setHost(args.length > 0 ? args[0] : "10.13.24.100");

     client.setPort(5001);
    FileOutputStream fos = new FileOutputStream("/tmp/gcf.hex");
    int n = Integer.MAX_VALUE;
    GuralpPacket gp = null;
    while (n -- != 0 ) {
    	try{
    		gp = client.getGuralpPacket();
    		
    		if(gp != null){
    			System.out.println(gp);
    			fos.write(gp.getBuf(), 0, gp.getLength());
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
      
    }
    fos.close();

    client.close();
  }

  /**
   * @return String
   */
  public String getHost() {
    return host;
  }

/**
 * @return int
 */
public int getPort() {
	return port;
}
}

/*
 * Client for a TCP tunnel: each command goes out as a 2-byte big-endian length followed by the
 * command bytes, and each reply is read back in the same length-prefixed form. Call setHost and
 * setPort, then connect, before ping or getGuralpPacket; close releases the streams and the
 * socket. getGuralpPacket sends the send request only on some calls, then reads frames until it
 * finds one it can wrap as a GuralpPacket. main connects and appends the bytes of each packet to a
 * file.
 */
package cn.org.ralrivel.liss.port.guralp;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

/**
 * 此类为GuralpUDPTunnel的客户端。
 */
public class GuralpUDPTunnelClient {
  
  static Logger logger =Logger.getLogger(GuralpUDPTunnelClient.class);
  private String host;
  private int port;
  private long count = 0;
  private Socket socket;
  private DataOutputStream os;
  private DataInputStream is;
  
  private static String GCFPING = "GCFPING\0";
  private static String GCFSEND = "GCFSEND\0";
  private static String GCFSENDB ="GCFSEND:B\0";
  private static String GCFSENDL = "GCFSEND:L\0";
  private static String GCFACKN = "GCFACKN\0";
  private static String GCFNOSV = "GCFNOSV\0";

  public GuralpUDPTunnelClient() throws IOException {
  }
  
  public void setHost(String host) {
    this.host = host;
  }
  
  public void setPort(int port) {
    this.port = port;
  }
  
  public void connect() throws IOException
  {
    socket = new Socket(host, port);
    // Reads that wait longer than 120 s throw SocketTimeoutException; getGuralpPacket rethrows it,
    // and main catches it and keeps reading.
    socket.setSoTimeout(120000);
    os = new DataOutputStream(socket.getOutputStream());
    is = new DataInputStream(socket.getInputStream());
    // Resetting the counter makes the first getGuralpPacket after a reconnect send the request
    // again.
    count = 0;
  }
  
  public byte[] toByteArray(String command) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    byte[] buf = command.getBytes();
    // For example, GCFPING is 8 bytes including its trailing NUL, so the frame is 00 08 followed
    // by those 8 bytes.
    dos.writeShort(buf.length);
    dos.write(buf);
    dos.close();
    return baos.toByteArray();
  }
  
  public boolean ping()
  {
    boolean bret = false;
    try
    {
      os.write(toByteArray(GCFPING));
      os.flush();
      // The length is read as unsigned, so a prefix of FF FF gives 65535 and not a negative size.
      int length = is.readUnsignedShort();
      byte[] buf = new byte[length];
      is.readFully(buf);
      // A match requires the trailing NUL as well; any IOException is logged and leads to false.
      return GCFACKN.equals(new String(buf, 0, buf.length));
    }
    catch(IOException ex)
    {
      logger.warn(ex.getMessage(), ex);
    }
    return bret;
  }
  
  public GuralpPacket getGuralpPacket() throws IOException
  {
    GuralpPacket gp = null;
    try
    {
      // The request goes out on calls 1, 51, 101 and so on, because count is tested before it is
      // incremented.
      if( count++ % 50 == 0)
      {
        os.write(toByteArray(GCFSEND));
        os.flush();
      }
      gp = null;
      while (true) {
        int length = is.readUnsignedShort();
        byte[] buf = new byte[length];
        is.readFully(buf);
        // Frames shorter than 1024 bytes are logged as text and then skipped.
        if (length < 1024) {
          logger.debug(new StringBuffer("Receive ").append(new String(buf, 0, buf.length)).toString());
        }
        // The length test runs first, so buf[14] is only read when the frame is long enough to
        // hold it.
        if ((length >= 1024) && (buf[14] != 0))
        {
          gp = new GuralpPacket(buf, buf.length);
          break;
        }
      }
    }
    catch(IOException ex)
    {
      logger.warn(ex.getMessage(), ex);
      throw ex;
    }
    return gp;
  }
  
  public void close() throws IOException
  {
    os.close();
    is.close();
    socket.close();
  }

  
  public static void main(String[] args) throws Exception {
    Log4jConfig.loadForMain("GuarlpUDPClient.properties");
    GuralpUDPTunnelClient client = new GuralpUDPTunnelClient();
    client.setHost(args.length > 0 ? args[0] : "192.168.168.131");
    client.setPort(1234);
    client.connect();
    FileOutputStream fos = new FileOutputStream("/tmp/gcf.hex");
    int n = Integer.MAX_VALUE;
    GuralpPacket gp = null;
    while (n-- != 0)
      try {
        gp = client.getGuralpPacket();
        if (gp != null) {
          System.out.println(gp);
          fos.write(gp.getBuf(), 0, gp.getLength());
        }
      }
      catch (SocketTimeoutException ex)
      {
        // A timeout is printed and the loop continues; any other exception ends main.
        ex.printStackTrace();
      }
    fos.close();
    client.close();
  }
}

/*
 * Asks a discovery server over UDP for the client's address information. Host, port, serial number
 * and hostname are read from properties at construction. Each request sends a 96-byte hello, waits
 * up to five seconds for a 192-byte reply, and splits the reply into four trimmed strings. Any
 * failure closes the socket and returns null.
 */
package cn.org.ralrivel.vpn;

import cn.org.ralrivel.convert.CStringToJava;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Title: Dynamic IP discovery Client side
 *
 * <p>
 * 实现UDP请求一个虚拟IP，向服务器HELLO一下 <br>
 * HELLO的包格式<br>
 * sn(32字节) + Client hostname(64字节)<br>
 * Response包的格式<br>
 * Client IP(32字节) + Client hostname(64字节) + 虚拟IP(32字节) + hostname(64字节)<br>
 * </p>
 */
public class IPDiscoverClient {

	static Logger logger = Logger.getLogger(IPDiscoverClient.class);

  /**
   * Recreated on each getAddressPair call and closed before that call returns.
   */
  protected DatagramSocket socket = null;
  private String sn="";
  private String host="";
  private String myname="";
  int port =5050;

  public IPDiscoverClient() {
    try {
        // A failed load is only logged, so any fields not yet assigned keep their defaults: port
        // 5050 and empty strings.
        loadCfg();
    } catch (Exception ex) {
      logger.warn(ex.getMessage(),ex);
    }
  }
  private void loadCfg() throws IOException {
    Properties props = new Properties();
    try
    {
      // The classpath copy is loaded first, and the working-directory file is loaded over it. Keys
      // in the file therefore replace the resource values, and a missing file leaves the resource
      // values in place.
      props.load(this.getClass().getResourceAsStream(
          "IPDiscoverClient.properties"));
      FileInputStream  is = new FileInputStream("IPDiscoverClient.properties");
      if( is != null)
      props.load(is);
    }catch(FileNotFoundException fnfEx)
    {
      logger.warn(
          "In IPDiscoverClient.loadCfg, Could not found IPDiscoverClient.properties under current DIR, use resource props.");
      logger.warn(fnfEx.getMessage(),fnfEx);
    }
    // Throws NumberFormatException if the port key is absent. The constructor catches it, so port
    // stays 5050 and host, sn and myname stay empty.
    port = Integer.parseInt(props.getProperty("IPDiscoverClient.port"));
    host= props.getProperty("IPDiscoverClient.host");
    sn = props.getProperty("IPDiscoverClient.sn");
    myname = props.getProperty("IPDiscoverClient.myname");

  }

  /**
   * Uses the configured host, port and hostname, but replaces the configured serial with the one
   * given.
   */
  public String[] getAddressPair(String serialNo) {
    return getAddressPair(host,port,serialNo,myname);
  }

  public String[] getAddressPair() {
    return getAddressPair(host,port,sn,myname);
  }

  /**
   * Returns {clientIP, registered hostname, virtual IP, peer hostname}, or null if the socket
   * cannot be created, the serial is too short, or sending or receiving fails.
   */
  public String [] getAddressPair(String host,int port,String serialNo,String myName)
  {
    try {
      socket = new DatagramSocket();
      // Bounds the receive below to 5000 ms. A timeout raises SocketTimeoutException, an
      // IOException, so a silent server yields null.
      socket.setSoTimeout(5000);
    }
    catch (SocketException ex) {
          logger.warn(ex.getMessage(),ex);
      return null;
    }
    try {

      logger.info("sn :"+serialNo);
      logger.info("my hostname :"+myName);

      //sn的长度至少为32,否则放弃请求
      logger.info("sn length :"+serialNo.getBytes().length);
      // Counts characters, not bytes. A 31-character serial returns null without sending anything.
      if(serialNo.length()<32)
      {
        socket.disconnect();
        socket.close();
        return null;
      }

      //phase 2: send the sn
      String hello = CStringToJava.pad(serialNo,32,' ')+
          CStringToJava.pad(myName,64,' ');

      // The length is fixed at 96 bytes: the serial field takes bytes 0–31 and the hostname field
      // takes bytes 32–95, matching the offsets the server reads.
      DatagramPacket sdp = new DatagramPacket(hello.getBytes(),32+64,
          InetAddress.getByName(host),port);
      socket.send(sdp);

    }
    catch (IOException ioEx) {
        logger.warn(ioEx.getMessage(),ioEx);
      socket.disconnect();
      socket.close();

      return null;
    }

    //phase 3: recv the ip/hostname/ip/hostname
    byte []buf = new byte[192];
    DatagramPacket rdp = new DatagramPacket(buf,buf.length);
    try
    {
      socket.receive(rdp);
    }catch (IOException ioEx) {
        logger.warn(ioEx.getMessage(),ioEx);
      socket.disconnect();
      socket.close();
      return null;
    }

    //phase 4: close ...
    socket.disconnect();
    socket.close();
    String pair[] = new String[4] ;
     // The fields are read at offsets 0, 32, 96 and 128 with widths 32, 64, 32 and 64, filling all
     // 192 bytes; trim removes the space padding.
     pair[0] = new String(buf,0,32).trim();
     pair[1] = new String(buf,32,64).trim();
     pair[2] = new String(buf,96,32).trim();
     pair[3] = new String(buf,128,64).trim();
    return pair;
  }

  /**
   * main method
   */
  public static void main(String[] args) {
  	Log4jConfig.loadForMain("log4j.properties");
    IPDiscoverClient ipdc = new IPDiscoverClient();
    String []pair = ipdc.getAddressPair();
    if( pair == null)
    {
      logger.warn("Not success.");
    }else {
      logger.info("My  IP: "+ pair[0]) ;
      logger.info( "My  hostname: "+pair[1]);
      logger.info( "your  IP: "+pair[2]);
      logger.info( "Your name: "+pair[3]);
      // The server fills this field with the client hostname only when its ddns result is OK.
      // Otherwise the field is blank, and it trims to an empty string.
      if(pair[1].length()!=0)
        logger.info( "ddns update OK");
      else
        logger.info( "ddns update FAIL");
    }

  }
}

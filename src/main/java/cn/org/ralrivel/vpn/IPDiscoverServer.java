/*
 * Answers discovery hellos over UDP on the port named in IPDiscover.properties. Each 96-byte
 * request is split into serial and hostname, and the pair plus the sender's IP is passed to
 * VpnDM's data module. The "IP;hostname;result" string it returns is parsed and sent back to the
 * sender's address and port as a 192-byte reply. The loop runs until bQuit is true, and then the
 * socket is closed.
 */
package cn.org.ralrivel.vpn;

import cn.org.ralrivel.convert.CStringToJava;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Title: Dynamic IP discovery Server side
 *
 * <p>
 * 响应客户端的UDP虚拟IP请求 <br>
 * HELLO的包格式<br>
 * sn(32字节) + Client hostname(64字节)<br>
 * Response包的格式<br>
 * Client IP(32字节) + Client hostname(64字节) + 虚拟IP(32字节) + hostname(64字节)<br>
 * </p>
 */

public class IPDiscoverServer {

	static Logger logger = Logger.getLogger(IPDiscoverServer.class);

  protected DatagramSocket socket = null;
  int port =5050;
  boolean bQuit = false;

  public IPDiscoverServer() {

  }
  private void loadCfg() throws IOException {
    Properties props = new Properties();
    // Any IOException here, including a missing file, makes service log the error and return
    // before opening a socket.
    props.load(new FileInputStream("IPDiscover.properties"));
    port = Integer.parseInt(props.getProperty("IPDiscoverServer.port"));
  }
  public void service()
  {
    try {
      loadCfg();
    } catch (IOException ioEx) {
      logger.warn("IPDiscoverServer abort",ioEx);
      return;
    }

    try {
      socket = new DatagramSocket(port);
      // Every 5 s the receive gives up with SocketTimeoutException, an InterruptedIOException,
      // which is caught silently. This lets the loop re-test bQuit even when no requests arrive.
      socket.setSoTimeout (5000);
    }
    catch (SocketException sEx) {
        logger.warn("IPDiscoverServer abort",sEx);
      return ;
    }
    // Equivalent to while (!bQuit).
    while(!bQuit == true )
    {
        try {
        //phase 1: recv the sn+clientname
        byte [] buf = new byte[32+64];
        DatagramPacket dp = new DatagramPacket(buf,buf.length);
        socket.receive(dp);
        // Bytes 0–31 hold the serial and bytes 32–95 the hostname. A shorter datagram leaves zero
        // bytes in the rest of the buffer.
        String sn = new String(buf,0,32).trim();
        String clientHostName = new String(buf,32,64).trim();
        InetAddress cip = dp.getAddress();



        String clientIP = cip.getHostAddress();
        logger.info("receive request: sn="+sn+", hostname="+clientHostName+", clientIP="+clientIP);
        //phase 2: seek a local address for this client
        String needIP = VpnDM.getDataModule().getAddress(sn,clientIP,clientHostName);
        if(needIP==null)
          needIP = "0.0.0.0; ;FAIL";
        logger.info("Seek vpn address: "+needIP);
        //phase 3: send back
        //needIP= "IP" + ";" + "hostname" + ";" + "ddns_result";
        //ddns_result = OK/FAIL
        int lidx = needIP.lastIndexOf(';');
        int idx = needIP.indexOf(';');
        String aip = needIP.substring(0,idx);
        String ahostname=needIP.substring(idx+1,lidx);
        String ddns = needIP.substring(lidx+1);

        // The client's hostname is echoed only when the result is exactly "OK"; otherwise 64 blank
        // bytes are sent, which the client reads as a failed update.
        String response=CStringToJava.pad(clientIP,32,' ')+
            CStringToJava.pad(ddns.equals("OK")?clientHostName:"",64,' ')+
            CStringToJava.pad(aip,32,' ')+CStringToJava.pad(ahostname,64,' ');
        // The reply goes to the source address and port of the request, so the client's ephemeral
        // socket receives it.
        DatagramPacket sdp = new DatagramPacket(response.getBytes(),32+64+32+64,
            cip,dp.getPort());
        socket.send(sdp);
        logger.info("sent the packet: "+ response);
      }catch (InterruptedIOException iioEx) {
      } catch (IOException ioEx) {
          logger.warn(ioEx.getMessage(),ioEx);
      }

    }
    //phase 4: close ...
    socket.disconnect();
    socket.close();
  }


/**
 * main方法
 */
  public static void main(String[] args) {
  	Log4jConfig.loadForMain("IPDiscoverServer.properties");
    IPDiscoverServer ipds = new IPDiscoverServer();
    ipds.service();
  }
}

/*
 * Drives an acquisition device over two connections: a text control socket that sends command
 * lines and checks numbered reply codes, and a data socket that carries binary frames through
 * Edas24IPIO. Login must come first. It checks the replies to user and password, reads the data
 * port from the 108 reply, opens the data socket and creates the Edas24IPIO used by rtsOn,
 * requestData and getRtsFrame, so before login those methods work on a null reference. Each
 * command method checks a fixed sequence of codes, and the synchronized methods keep one command's
 * replies from interleaving with another's.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * A client for the EDAS-24 data acquisition server.
 */
public class Edas24Client {

  static transient Logger logger =
      Logger.getLogger(Edas24Client.class);


  private Edas24ControlSocket control = null;

  int dataPort = 8001;   // default data port, replaced by the one reported at login.
  private Socket data = null;
  private Edas24IPIO edas24IPIO;

  /**
   * Read timeout in milliseconds for both sockets; 0x1D4C0 is 120000.
   */
  private int timeOut = 0x1D4C0; //default 120000
  /**
   * -1 leaves the data socket's send buffer unchanged. It is read only when login creates the data
   * socket, so it must be set before login.
   */
  private int sendBufferSize = -1;
  private String remoteHost;

  public Edas24Client(String remote_host, int port) throws IOException,Edas24Exception {
    control  = new Edas24ControlSocket(remote_host, port);
    logger.info("Connected "+remote_host+":"+port);
    remoteHost = remote_host;
  }

  public Edas24Client(String remote_host) throws IOException,
      Edas24Exception {
    control = new Edas24ControlSocket(remote_host);
    remoteHost = remote_host;
  }

  Edas24ControlSocket getEdas24ControlSocket()
  {
    return control;
  }

  public void setSendBufferSize(int sendBufferSize) {
    this.sendBufferSize = sendBufferSize;
  }

  /**
   * Applies at once to the control socket and, if it is open, to the data socket; before login the
   * stored value is used when login opens the data socket. A failure setting the data socket
   * timeout is ignored.
   */
  public void setTimeOut(int ms) {
    this.timeOut = ms;
    control.setTimeOut(timeOut);
    try {
      if (data != null) {
        data.setSoTimeout(timeOut);
      }
    }catch (IOException e) {}
  }

  public String getSocketConnectionInfo() {
    return control.getSocketConnectionInfo();
  }

  // reads the next reply and expects code 109
  private void skipLine(Edas24ControlResponse reply) throws IOException,Edas24Exception {
    // The parameter is only reused as a local, so the caller's variable still holds the earlier
    // reply.
    reply = control.readReply();
    control.validateReply(reply, "109");
  }

    /**
     * Expected codes: 102 after the user line, 107 after the password, then 108 with the data
     * port, 104 and 109 without further commands. Any other code makes validateReply throw and
     * leaves login unfinished.
     */
    public synchronized Edas24IPIO login(String user, String password) throws IOException,Edas24Exception {
        Edas24ControlResponse reply = control.sendCommand(user);
        control.validateReply(reply, "102");

        reply = control.sendCommand(password);
        control.validateReply(reply, "107");

        //get data port.
        reply = control.readReply();
        control.validateReply(reply, "108");

        // Characters 4 to 7 of the 108 message hold the port: a message starting "108 8001" gives
        // 8001. A non-numeric field throws NumberFormatException.
        this.dataPort = Integer.parseInt(reply.getMessage().substring(4, 8));
        data = new Socket(this.remoteHost,this.dataPort);

        if (this.sendBufferSize != -1) {
          data.setSendBufferSize(this.sendBufferSize);
        }

        data.setSoTimeout(this.timeOut);
        edas24IPIO = new Edas24IPIO();
        edas24IPIO.setIO(data.getInputStream(), data.getOutputStream());

        reply = control.readReply();
          control.validateReply(reply, "104");
          skipLine(reply);

          logger.info("User "+user+" loggin on "+this.remoteHost);
          return edas24IPIO;
      }

  /**
   * Only the control exchange happens here; this method does not close the data socket.
   */
  public synchronized void logout() throws IOException,Edas24Exception {
    Edas24ControlResponse reply = control.sendCommand("BYE");
    control.validateReply(reply, "300");
    logger.info("logout "+this.remoteHost);
  }

  /**
   * Opens the real time stream.
   *
   * @return Edas24IPIO
   * @throws IOException
   * @throws Edas24Exception
   */
  public synchronized Edas24IPIO rtsOn() throws IOException,Edas24Exception {

    // The first reply must be 110; any further 110 replies are consumed until one with another
    // code arrives, and that code must be 109.
    Edas24ControlResponse reply = control.sendCommand("RTS ON");
      String[] validCodes1 = {"110"};
      control.validateReply(reply,validCodes1);

      do{
        reply= control.readReply();
      } while(reply.getReturnCode().equals("110"));
      control.validateReply(reply, "109");

      logger.info("Open Real Time Stream.");
      return edas24IPIO;
    }


  /**
   * Returns the text of the 112 reply after also consuming the 109 that follows it.
   */
  public synchronized String rtsOff() throws IOException,Edas24Exception {
      Edas24ControlResponse reply = control.sendCommand("RTS OFF");
      control.validateReply(reply, "112");
      String ret = reply.getMessage();
      skipLine(reply);
      logger.info("Close Real Time Stream.");
      return ret;
    }

    /**
     * Returns the 115 reply text after also consuming the 109 that follows it.
     */
    public synchronized String rts() throws IOException,Edas24Exception {
      Edas24ControlResponse reply = control.sendCommand("RTS");
      control.validateReply(reply, "115");
      String ret = reply.getMessage();
      skipLine(reply);
      return ret;
    }

    /**
     *
     * @param no int
     * @param second int
     * @param length int
     * @throws IOException
     * @throws Edas24IPIOException
     */
    public synchronized void requestData(int no, int second, int length)  throws
            IOException, Edas24IPIO.Edas24IPIOException {
        // Only writes the request frame to the data socket; nothing is read here.
        Edas24IPIO.Frame request = Edas24IPIO.buildDataRequestFrame(no, second,
            length);
        edas24IPIO.writeFrame(request);

    }


    /**
     * Blocks on the data socket for the next frame, up to the socket timeout.
     */
    public synchronized Edas24IPIO.Frame getRtsFrame() throws
        IOException, Edas24IPIO.Edas24IPIOException {

            Edas24IPIO.Frame frame = edas24IPIO.readFrame();
            //for debug
              if (logger.isDebugEnabled()){
                logger.debug("calc checksum: "+Integer.toHexString(frame.calculateCheckSum()));
              }
            // ack to edas: 21981 is a STEIM2 frame, 21930 a 0x55AA frame.
            if (frame.header.type.get()==Edas24IPIO.Header.EDAS_STEIM2) {
                 Edas24IPIO.EDAS_STEIM2 data = (Edas24IPIO.EDAS_STEIM2)(frame.body);
                 if (frame.calculateCheckSum() != frame.tailer.checksum.get()) logger.warn("checksum error for got STEIM2 packet");
                 Edas24IPIO.Frame ack = Edas24IPIO.buildAckFrame(frame.header.no.get(),data.second.get());
                 if (logger.isDebugEnabled()){logger.debug("ACK Frame: "+ack);}
                 edas24IPIO.writeFrame(ack);
            }else if (frame.header.type.get()==Edas24IPIO.Header.EDAS_55AA) {

                 Edas24IPIO.EDAS_55AA data = (Edas24IPIO.EDAS_55AA)(frame.body);
                 if (frame.calculateCheckSum() != frame.tailer.checksum.get()) logger.warn("checksum error for got EDAS_55AA packet");
                 Edas24IPIO.Frame ack = Edas24IPIO.buildAckFrame(frame.header.no.get(),data.second.get());
                 if (logger.isDebugEnabled()){logger.debug("ACK Frame: "+ack);}
                 edas24IPIO.writeFrame(ack);
             }
        return frame;
    }
  public String getDetailHeader() {
    return control.getDetailHeader();
  }

  public String getLocalHostAddress() {
    return control.getLocalHostAddress();
  }

  String getRemoteHostName() {
    return control.getRemoteHostName();
  }


  void checkResponse(String[] validCodes) throws IOException,Edas24Exception {
    Edas24ControlResponse reply = control.readReply();
    control.validateReply(reply, validCodes);
  }

  /**
   * Does nothing when no data socket is open, and clearing the field makes setTimeOut skip it; the
   * edas24IPIO field is not cleared.
   */
  protected void closeTransferSocket() throws IOException {
    if (data != null) {
      data.close();
      data = null;
    }
  }


  //=============================================================================
  //for test the Class
  //=============================================================================

  public static void main(String[] args)
      throws Exception {

    // Manual test: connects, logs in, opens the real-time stream, queries station and GPS
    // information, changes SINE_PARAM, then reads 1000 real-time frames and logs out. Arguments,
    // when given, replace host, port, user and password.
    Log4jConfig.loadForMain("Edas24Client.properties");

    // args: host port user password; without them the device's own address and login
    Edas24Client edas24client = new Edas24Client(args.length > 0 ? args[0] : "203.0.113.10",
        args.length > 1 ? Integer.parseInt(args[1]) : 5000);
    edas24client.setSendBufferSize(128);
    edas24client.setTimeOut(5000);
    edas24client.login(args.length > 2 ? args[2] : "root", args.length > 3 ? args[3] : "PASSWORD");

    edas24client.rtsOn();

    Edas24IPIO.Frame frm = edas24client.getEdas24IPIO().inquire(0,Edas24IPIO.Header.STATION_INFO);
    Edas24IPIO.STATION_INFO sta = (Edas24IPIO.STATION_INFO)frm.body;
    System.out.println(sta.toString());
    System.out.println(edas24client.getEdas24IPIO().inquire(0, Edas24IPIO.Header.GPS_INFO).body);

    frm = edas24client.getEdas24IPIO().inquire(0, Edas24IPIO.Header.SINE_PARAM);
    Edas24IPIO.SINE_PARAM info = (Edas24IPIO.SINE_PARAM)frm.body;
    // The SINE_PARAM body read back is edited in place and sent with config; the printed periods
    // come from the body of the frame config returns.
    info.pointNum.set((short)13);
    info.freqs[0].periods.set((short)5);
    frm = edas24client.getEdas24IPIO().config(0, Edas24IPIO.Header.SINE_PARAM, info);
    System.out.println(((Edas24IPIO.SINE_PARAM) frm.body).freqs[0].periods.get());


    int n = 1000;
    while (n-- != 0) {
      frm = edas24client.getRtsFrame();
    }
    edas24client.logout();
  }

/**
 * getEdas24IPIO
 *
 * @return Edas24IPIO
 */
public Edas24IPIO getEdas24IPIO() {
  return edas24IPIO;
}


}

/*
 * Opens a TCP connection to an MR2002 data server and logs in by writing the password and then the
 * start command. The raw input and output streams are exposed for the caller to read frames and
 * send replies. Host, port, timeout and send buffer size are read only by connect, so changes take
 * effect on the next connect. close closes and clears each resource that is set, so calling it
 * twice is harmless.
 */
package cn.org.ralrivel.liss.port.mr2002;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

public class MR2002Client
{

  static Logger logger =Logger.getLogger(MR2002Client.class);
	/** 记录(服务端)数据服务器的IP地址 */
  private String host = "10.44.8.145";
	/** 数据服务器(telnet)的端口号,默认为2101*/
  private int port = 2101;
	/** 密码 */
  private String PWD = "(PASSWORD)";
	/** 登录时在密码之后发送的启动命令 */
  private final String START = "(Sd0Y++)";
  private Socket dataSocket = null;
	/** MR2002数据服务器get数据的数据包 */
  private DataInputStream dis = null;
	  /** MR2002数据服务器发送数据的数据包 */
  private OutputStream dos = null;
  private int timeout = 50000;
  /**
   * -1 means setSendBufferSize is never called, so the socket keeps its system default.
   */
  private int sendBufferSize = -1;
  
  public MR2002Client(){
  
  }
  
  public void connect() throws IOException,  IOException{
    dataSocket = new Socket(host,port);
    // The timeout is in milliseconds; the default 50000 makes a read with no data fail after 50 s.
    dataSocket.setSoTimeout(timeout);
    if( sendBufferSize != -1)
    {
      dataSocket.setSendBufferSize(sendBufferSize);
    }
    dis = new DataInputStream(dataSocket.getInputStream());
    dos = dataSocket.getOutputStream();
    logger.debug("login DS MR2002");
    // login only logs write failures, so connect returns normally even when the password or start
    // command could not be sent.
    login(PWD,dos); 
  }

  /*** 登录函数：向服务器发送密码和启动命令，写入失败时只记录警告。 */
  public void login(String password,OutputStream os) throws IOException ,  IOException {
    try{
      // Both strings are written back to back with no separator and no flush, encoded with the
      // platform default charset.
      os.write(password.getBytes());
      logger.debug("Send password to DS");
      os.write(START.getBytes());
      logger.debug("Send "+START+"command to DS");
    }catch(IOException ioex){
      logger.warn(ioex);
    }
  }

  public void close() throws IOException {
    if(dos!=null){
      dos.close();
      dos = null;
    }
    if(dis!=null){
      dis.close();
      dis = null;
    }
    if(dataSocket!=null){
      dataSocket.close();
      dataSocket = null;
    }
  }

  public String getHost(){
    return host;
  }

  public String getPassword(){
    return PWD;
  }

  public int getPort(){
    return port;
  }

  public void setHost(String host){
    this.host = host;
  }

  public void setPassword(String password){
    this.PWD = password;
  }

  public void setPort(int port){
    this.port = port;
  }

  public static void main(String[] args) {
 
  }

  public DataInputStream getInputStream(){
    return dis;
  }

  public OutputStream getOutputStream(){
    return dos;
  }

  public int getSendBufferSize() {
    return sendBufferSize;
  }

  public void setSendBufferSize(int sendBufferSize) {
    this.sendBufferSize = sendBufferSize;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

}

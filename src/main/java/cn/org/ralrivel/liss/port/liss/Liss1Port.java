/*
 * Supplies a raw socket input stream to the MiniSeedPort base class for a single station code. The
 * three-argument constructor passes host and port up, stores the station code and thisPort, then
 * calls the base sendMiniSeedData before it returns. connectServer opens the socket with a read
 * timeout and assigns it to receiveFromLISS. It sleeps four minutes before returning false on
 * failure. closePort runs the base close and then closes the socket.
 */
package cn.org.ralrivel.liss.port.liss;

import cn.org.ralrivel.liss.port.MiniSeedPort;
import cn.org.ralrivel.liss.port.MiniSeedStreamInf;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class Liss1Port extends MiniSeedPort
  implements MiniSeedStreamInf
{
  static Logger logger = Logger.getLogger(Liss1Port.class);

  protected Socket socket = null;

  private String stationCode;

  public Liss1Port ()
  {
    thisPort = this;
  }

  public Liss1Port (String newServerName, int newSeedPort, String stationCode)
  {
    super(newServerName, newSeedPort);
    this.stationCode = stationCode;
    thisPort = this;

    // This call comes after stationCode and thisPort are set, so both already hold their values
    // while it runs.
    super.sendMiniSeedData();
  }

  public boolean connectServer()
  {
    logger.info(new StringBuffer("Connecting ").append(this.host).append(":").append(this.port).append(" LISS1... In Liss1Port").toString());
    try
    {
      this.socket = new Socket(this.host, this.port);
      // The 120 s read timeout applies to the stream handed to the base class through
      // receiveFromLISS.
      this.socket.setSoTimeout(120000);
      this.receiveFromLISS = this.socket.getInputStream();
    }
    catch (UnknownHostException uhEx)
    {
      logger.warn(new StringBuffer("Unknown host ").append(this.host).append(" : ").append(uhEx).toString());
      try
      {
        // Every failure branch sleeps 240 s before returning false, so a caller that retries on
        // false waits four minutes between attempts.
        Thread.sleep(240000L);
      }
      catch (InterruptedException e){}
      return false;
    }
    catch (InterruptedIOException iEx)
    {
      logger.warn(new StringBuffer(String.valueOf(this.host)).append(":").append(this.port).append(": Socket Timeout").toString());
      try
      {
        Thread.sleep(240000L);
      }
      catch (InterruptedException e) {
      }
      return false;
    }
    catch (IOException ioEx) {
      logger.warn(new StringBuffer("Failed I/O to ").append(this.host).append(":").append(this.port).append(" : ").append(ioEx).toString());
      try
      {
        Thread.sleep(240000L);
      }
      catch (InterruptedException e){}
      return false;
    }

    logger.info(new StringBuffer("Connected ").append(this.host).append(":").append(this.port).toString());
    return true;
  }

  public String[] getStationCode()
  {
    // Always a one-element array, matching the single code that setStationCode keeps.
    String[] stns = new String[1];

    stns[0] = this.stationCode;
    return stns;
  }

  public void closePort()
  {
    super.closePort();
    clean();
  }

  private void clean() {
    try {
      if (this.socket != null) this.socket.close();
      // The field is cleared only when close succeeds; after that, a repeat call skips the close.
      this.socket = null;
    }
    catch (IOException ioEx) {
      logger.warn(ioEx.getMessage(), ioEx);
      logger.warn(new StringBuffer("Failed I/O to ").append(this.host).append(" : ").append(ioEx).append(" in this.close()").toString());
    }
  }

  public static void main(String[] args) {
    Log4jConfig.loadForMain("Liss1Port.properties");
    new Liss1Port(args.length > 0 ? args[0] : "127.0.0.1", 4000, "SHT");
  }

  public void setStationCode(String[] stationCode)
  {
    // Only the first element is kept. An empty array throws ArrayIndexOutOfBoundsException, and a
    // null array throws NullPointerException.
    this.stationCode = stationCode[0];
  }
}

/*
 * Talks to a unit over TCP with one-byte commands: it fetches the oldest serial number and blocks
 * by serial, and it runs calibration sequences. The constructor only stores the address; connect
 * opens the socket with a 120 s read timeout and wraps its streams. getOldestSerailNumber and
 * getBlock need connect to be called first. Caliration opens and closes its own connection for
 * each step and hands the streams to GuralpCalibration.
 */
package cn.org.ralrivel.liss.port.guralp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

public class GuralpTCPClient {
	static Logger logger = Logger.getLogger(GuralpTCPClient.class);
	
  public static final int CMD_TCP = 0xf9;
  public static final int CMD_VERSION = 0xfc;
  public static final int CMD_OLDEST = 0xfe;
  public static final int CMD_BLOCK = 0xff;

  String host;
  int port;

  Socket socket;
  DataOutputStream dos;
  DataInputStream dis;

  public GuralpTCPClient(String host, int port) throws IOException {
    this.host = host;
    this.port = port;
  }

  public void connect() throws IOException {
    socket = new Socket(host, port);
    socket.setSoTimeout(120000);

    dos = new DataOutputStream(socket.getOutputStream());
    dis = new DataInputStream(socket.getInputStream());
  }


  public int getOldestSerailNumber() throws IOException {

    dos.write(CMD_OLDEST);
    // The reply is a big-endian 16-bit value, masked to stay unsigned from 0 to 65535.
    return 0xffff &dis.readShort();
  }

  public GuralpPacket getBlock(int serial) throws IOException {
    dos.writeByte(CMD_BLOCK);
    // The serial goes out as two big-endian bytes, and the block is decoded from whatever one read
    // call returned, at most 2048 bytes.
    dos.writeShort(serial);
    byte[] buf = new byte[2048];
    int size = dis.read(buf);
    GuralpPacket gp = new GuralpPacket(buf, size);
    return gp;
  }

  public void Caliration(int calType, int unitType, short[] minute,
                         short[] amplitude, short[] unitValue) throws IOException{
    // Steps run in array order and the three arrays must be at least as long as minute; statuses 1
    // and 2 go on to the next step, while -1 and -2 stop the whole sequence.
    for (int i = 0; i < minute.length; i ++) {
      connect();
      GuralpCalibration cali = new GuralpCalibration(dis, dos);
      cali.setCaliType(calType);
      cali.setUnitType(unitType);
      cali.setAmplitude(amplitude[i]);
      cali.setMinute(minute[i]);
      cali.setHz(unitValue[i]);
      short status = cali.calibration();
      cali.bfr.close();
      cali.bfw.close();
      dos.close();
      socket.close();
      if (status == 1)
        logger.info(cali + " complete.");
      else if (status == 2)
        logger.warn("equipment system has calibration in progress,it wil be terminated");
      else if (status == -1) {
        logger.warn("Exception:Send CMD_FLAG,but the respond unkonw");
        break;
      }
      else if (status == -2) {
        logger.warn("Exception:Send calibration command,but the command underfind");
        break;
      }
      try {
        // Waits for the step's duration plus 10 s, so a 3-minute step sleeps 190000 ms before the
        // next connection.
        Thread.sleep(minute[i] * 60 * 1000 + 10 * 1000);
        if (status == 1 | status == 2) {
          logger.warn(cali.getParString() + "completed!");
        }
      } catch (InterruptedException ex) {
      }
      logger.info("sleep done");
    }
  }

  public static void main(String[] args)throws Exception{
    // Runs five calibration steps with type 0 and unit type 1, pairing the durations, amplitudes
    // and unit values by index.
    GuralpTCPClient client = new GuralpTCPClient(args.length > 0 ? args[0] : "192.168.168.155", 12345);
    short[] minute = {3, 4, 3, 2, 1};
    short[] amplitude = {20, 30, 40, 50, 60};
    short[] unitValue = {50, 40, 30, 20, 10};
    client.Caliration(0, 1, minute, amplitude, unitValue);
    logger.info("Calibration all completed!");
    System.out.println("Calibration all completed!");
  }

  /**
   * Polls the oldest block every 500 ms over one connection and appends each raw block to a file.
   */
  public static void main0(String[] args) throws Exception {
    FileOutputStream fos = new FileOutputStream("/tmp/gcf.hex");
    int n = Integer.MAX_VALUE;
    GuralpTCPClient client = new GuralpTCPClient("192.168.168.140", 12345);
    client.connect();
    while (n-- != 0) {
      int sn = client.getOldestSerailNumber();
      GuralpPacket gp = client.getBlock(sn);
      fos.write(gp.getBuf(), 0, gp.getLength());
      System.out.println(gp);
      Thread.sleep(500);
    }
    fos.close();
  }
}

package cn.org.ralrivel.seis.monitor.edas;

import cn.org.ralrivel.liss.port.edas.Edas24Client;
import cn.org.ralrivel.liss.port.edas.Edas24Exception;
import cn.org.ralrivel.liss.port.edas.EdasServPort;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Holds the connection settings and the shared client and wrapper as static state, so the dialogs
 * read and write one global connection. The class cannot be instantiated.
 */
public class Controler {
  static Logger logger = Logger.getLogger(Controler.class);
  public static String host = null;
  public static int port = 5000;
  public static String user = "root";
  public static String password = "CHANGE_ME";
  public static int chan = 3;
  public static Edas24Client edas24Client = null;
  public static EdasServPortWrapper wrapper = new EdasServPortWrapper();
  public static String[] chanDis = {
      "NN/STN/00/BHZ", "NN/STN/00/BHE", "NN/STN/00/BHN"};

  public static boolean connect() {
    try {
      // The client is created and logged in before the port is opened, so a login failure returns
      // false before any stream thread is started.
      edas24Client = new Edas24Client(host, port);
      edas24Client.login(user, password);
      EdasServPort edasServPort = new EdasServPort(host, port, user,
                                                   password);
      edasServPort.setChannelDiscription(chanDis);
      edasServPort.openComServPort();
      // The wrapper's reading thread reads this port, so it must come after the port is opened.
      // A second connect hands the thread the new port and closes the old one.
      wrapper.setEdasServPort(edasServPort);
      return true;
    }
    catch (Edas24Exception ex1) {
      // Any failure is only logged and reported as false. A client created before the failure
      // stays assigned to edas24Client.
      logger.warn(ex1.getMessage(), ex1);
      return false;
    }
    catch (IOException ex) {
      logger.warn(ex.getMessage(), ex);
      return false;
    }

  }

  private Controler() {}
}

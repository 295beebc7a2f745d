package cn.org.ralrivel.seis.monitor.edas;

import cn.org.ralrivel.liss.port.MiniSeedStreamInf;
import cn.org.ralrivel.liss.port.edas.EdasServPort;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Reads MiniSeed frames from an EdasServPort on a background thread and hands each 512-byte record
 * to the registered listeners.
 */
public class EdasServPortWrapper
    implements MiniSeedStreamInf {
  static Logger logger = Logger.getLogger(Controler.class);
  /**
   * The vector is copy-on-write: add and remove replace it with a modified clone, so the firing
   * thread can walk its reference without locking.
   */
  private transient Vector miniSeedPortEventListeners;
  protected Thread sendSeedDataThread = null;
  // 所需的ComServPort,通过setEdasServPort传入
  private volatile EdasServPort edasServPort;
  public EdasServPortWrapper() {}

  public void open() {}

  /**
   * The first call starts the reading thread; a later one hands it the new port and closes the
   * old one, so that the thread's read of the old port ends.
   */
  public void setEdasServPort(EdasServPort comServPort) {
    EdasServPort old = edasServPort;
    edasServPort = comServPort;
    if (old != null) {
      old.close();
    }
    //任务分派发送线程
    if (sendSeedDataThread == null) {
      sendMiniSeedData();
    }
  }

  /**
   * Add the specified <code> MiniSeedPortListener to this
   * <code>InputStream</code> s vector of listeners.
   * @param l The <code> MiniSeedPortListener to add to this
   *        s list.
   */
  public synchronized void addMiniSeedPortEventListener(MiniSeedPortEventListener
      l) {
    // The listener list starts with a capacity of 2. A listener already present is not added a
    // second time.
    Vector v = (miniSeedPortEventListeners == null) ? new Vector(2) :
        (Vector) miniSeedPortEventListeners.clone();
    if (!v.contains(l)) {
      v.addElement(l);
      miniSeedPortEventListeners = v;
    }
  }

  /**
   * Remove the specified<code> MiniSeedPortListener from this
   * <code>InputStream</code> s vector of listeners.
   * @param l The <code> MiniSeedPortListener to remove from this
   *        s list.
   */
  public synchronized void removeMiniSeedPortEventListener(MiniSeedPortEventListener
      l) {
    if (miniSeedPortEventListeners != null &&
        miniSeedPortEventListeners.contains(l)) {
      Vector v = (Vector) miniSeedPortEventListeners.clone();
      v.removeElement(l);
      miniSeedPortEventListeners = v;
    }
  }

  /**
   * This commences the notification of the various<code>
   * MiniSeedPortListeners  associated with this <code>InputStream</code>.
   *
   * @param e The<code> MiniSeedPortEvent that is to be dispatched.
   */
  protected void fireMiniSeedEvent(MiniSeedPortEvent e) {
    // The field is read once, so listeners added or removed during a dispatch take effect from the
    // next event.
    if (miniSeedPortEventListeners != null) {
      Vector listeners = miniSeedPortEventListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ( (MiniSeedPortEventListener) listeners.elementAt(i)).miniSeedEvent(e);
      }
    }
  }

  // for stationlist
  public String[] getStationCode() {
    return null;
  }

  /**
   * 是否接收到的MiniSeed数据，如果需要做检测处理
   * 可以在里面写判断
   * @param gmsRec GenericMiniSeedRecord
   * @return boolean
   */
  public boolean accept(GenericMiniSeedRecord gmsRec) {
    return true;
  }

  public void openPort() {

  }

  public void closePort() {

  }

  /**
   * Closes the port when the wrapper is garbage-collected.
   */
  protected void finalize() throws Throwable {
    super.finalize();
    close();
  }

  public void close() {
    try {
      if (edasServPort != null) {
        edasServPort.closeComServPort();
      }
    }
    catch (IOException ioEx) {
      logger.warn(ioEx.getMessage(), ioEx);
    }
  }

  /**
   * Starts a thread named SendSeedDataThread that loops forever with no stop condition.
   */
  protected void sendMiniSeedData() {

    sendSeedDataThread = new Thread() {
      public void run() {
        GenericMiniSeedRecord gmsRec = null;
        byte[] bytes = null;

        // One reusable 512-byte buffer holds each record, so a record builder that keeps the array
        // would see it overwritten by the next record.
        byte[] buf = new byte[512];
        while (true) {
          try {
            bytes = edasServPort.readMiniSeedFrame();
          }
          catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            try {
              // try to connect again
              edasServPort.openComServPort();
            }
            catch (IOException ex) {
              logger.warn(ex.getMessage(), ex);
              // sleep 20 second
              try {
                // After a failed reopen, the thread waits 20 seconds before the next read attempt.
                // After a successful reopen, it reads again immediately.
                Thread.sleep(20000);
              }
              catch (Exception e) {}
            }
            // no new frame was read, read again
            continue;
          }

          // split MiniSeed frame to individual MiniSeed records
          int c = bytes.length / 512;
          for (int i = 0; i < c; ++i) {
            System.arraycopy(bytes, i * 512, buf, 0, 512);
            gmsRec = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
            // Records that fail to build come back as null and are skipped.
            if (gmsRec != null && accept(gmsRec)) {
              MiniSeedPortEvent e = new MiniSeedPortEvent(EdasServPortWrapper.this, gmsRec);
              fireMiniSeedEvent(e);
            }
          }
        }
      }
    };
    sendSeedDataThread.setName("SendSeedDataThread");
    sendSeedDataThread.start();

  }

  public boolean connectOK() {
    return false;
  }

  public boolean connectServer() {
    return false;
  }

  public byte[] readMiniSeedFrame() throws IOException {
    return null;
  }

}

/*
 * Turns a subclass's byte source into MiniSEED record events on a background thread. openPort
 * clears the quit flag and starts a thread that calls connectServer once, then loops on
 * readMiniSeedFrame and cuts each returned buffer into 512-byte records. Each record goes through
 * the optional header filter and accept, and every accepted record is handed to each registered
 * listener. closePort only sets the flag, so the loop ends after its current read returns.
 * Listener registration is copy-on-write, so firing always iterates a stable snapshot.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class AbstractMiniSeedPort implements MiniSeedStreamInf {
    static Logger logger = Logger.getLogger(AbstractMiniSeedPort.class);

    /**
     * Replaced, never changed in place, once published; see the add and remove methods.
     */
    private transient Vector miniSeedPortEventListeners;

    private Thread sendMiniSeedDataThread = null;

    MiniSeedHeaderFilter miniSeedHeaderFilter = null;

    /**
     * Shared between the caller's thread and the reader thread, and checked once per loop pass.
     */
    boolean quit = false;

    private String[] stationCode;

    public void closePort() {
        quit = true;
    }

    public String[] getStationCode() {
        return stationCode;
    }

    public void setMiniSeedHeaderFilter(MiniSeedHeaderFilter miniSeedHeaderFilter) {
        this.miniSeedHeaderFilter = miniSeedHeaderFilter;
    }

    public void setStationCode(String[] stationCode) {
        this.stationCode = stationCode;
    }

    public void openPort() {
        quit = false;
        // Each call starts a new reader thread.
        sendMiniSeedData();
    }

    /**
     * The default passes every record; subclasses override it to drop records before listeners see
     * them.
     */
    public boolean accept(GenericMiniSeedRecord gmsr) {
        return true;
    }

    public void sendMiniSeedData() {
        sendMiniSeedDataThread = new Thread() {
            public void run() {
                logger.info("sendMiniSeedDataThread start");
                connectServer();
                GenericMiniSeedRecord gmsRec = null;
                byte[] buf = null;
                // Reused scratch buffer holding one 512-byte record at a time.
                byte[] mbuf = new byte[512];
                while (!quit) {
                    try {
                        // An IOException is logged and the loop retries at once; a null or empty
                        // buffer is skipped the same way.
                        buf = readMiniSeedFrame();
                    } catch (IOException ioEx) {
                        logger.warn(ioEx.getMessage(), ioEx);
                        continue;
                    }
                    if (buf == null || buf.length == 0) {
                        continue;
                    }
                    try {
                        // Walks the buffer in 512-byte steps, so a 1024-byte buffer yields records
                        // at offsets 0 and 512; a remainder shorter than 512 makes arraycopy
                        // throw, which the catch below logs, dropping the rest of that buffer.
                        for (int i = 0; i < buf.length; i += 512) {
                            System.arraycopy(buf, i, mbuf, 0, mbuf.length);
                            // A null result is skipped, and the loop moves on to the next 512
                            // bytes.
                            gmsRec = GenericMiniSeedRecord.buildMiniSeedRecord(mbuf);
                            if (gmsRec != null) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(gmsRec);
                                }
                                if (miniSeedHeaderFilter != null) {
                                    // The filter sees each record before accept decides whether it
                                    // is published.
                                    miniSeedHeaderFilter.filter(gmsRec);
                                }
                                if (accept(gmsRec)) {
                                    MiniSeedPortEvent e = new MiniSeedPortEvent(AbstractMiniSeedPort.this, gmsRec);
                                    fireMiniSeedEvent(e);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // A failure while decoding or inside a listener abandons the rest of this
                        // buffer but keeps the loop running.
                        logger.warn(ex.getMessage(), ex);
                    }
                }
                logger.info("sendMiniSeedDataThread end");
            }
        };
        sendMiniSeedDataThread.setName("sendMiniSeedDataThread");
        sendMiniSeedDataThread.start();
    }

    public synchronized void addMiniSeedPortEventListener(MiniSeedPortEventListener l) {
        // Works on a copy and swaps the reference only for a new listener, so duplicates (by
        // equals) are ignored and a fire in progress keeps its old vector.
        Vector v = miniSeedPortEventListeners == null ? new Vector(2) : (Vector) miniSeedPortEventListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            miniSeedPortEventListeners = v;
        }
    }

    /**
     * Removing an absent listener leaves the list untouched.
     */
    public synchronized void removeMiniSeedPortEventListener(MiniSeedPortEventListener l) {
        if (miniSeedPortEventListeners == null) {
            return;
        }
        if (miniSeedPortEventListeners.contains(l)) {
            Vector v = (Vector) miniSeedPortEventListeners.clone();
            v.removeElement(l);
            miniSeedPortEventListeners = v;
        }
    }

    protected void fireMiniSeedEvent(MiniSeedPortEvent e) {
        if (miniSeedPortEventListeners == null) {
            return;
        }
        // Read once into a local so a concurrent add or remove, which swaps the field, cannot
        // change the list mid-loop.
        Vector listeners = miniSeedPortEventListeners;
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            ((MiniSeedPortEventListener) listeners.elementAt(i)).miniSeedEvent(e);
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        // Sets quit so a still-running reader loop stops at its next check.
        closePort();
    }


    abstract public byte[] readMiniSeedFrame() throws IOException;

    abstract public boolean connectServer();

    abstract public boolean connectOK();
}

package cn.org.ralrivel.liss.port.geotech;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Stores the records of the ServerDTPs in the LISS server: at the first record it logs in, adds
 * the stations (NET/STA; a failure for one is only logged) and opens one real-time store stream
 * for them, shared by every client. A failed write drops the stream, so the next record opens a
 * new one.
 */
public class ToLissServer implements ToServerInf {
    static Logger logger = Logger.getLogger(ToLissServer.class);
    private LissClient lissClient;
    private String[] stationCode;
    private OutputStream out;

    public String[] getStationCode() {
        return stationCode;
    }

    public void setStationCode(String[] stationCode) {
        this.stationCode = stationCode;
    }

    public void setLissClient(LissClient lissClient) {
        this.lissClient = lissClient;
    }

    /**
     * Synchronized because all clients share one store stream, and a record must go out whole
     * before the next one starts.
     */
    public synchronized void write(byte[] buf) throws IOException {
        try {
            if (out == null) {
                // Runs on the first record and again after any failure, since out is then null.
                lissClient.init();
                // Stations are added one by one so that a rejected code does not stop the rest.
                for (String ns : stationCode) {
                    try {
                        lissClient.addStation(new String[] { ns });
                    } catch (LissException ex) {
                        logger.info(ex);
                    }
                }
                // Passive mode is set before the store stream is opened.
                lissClient.setRtServerPassiveMode(true);
                out = lissClient.storeRealTimeStream(stationCode);
                logger.info("Storing records of the LISS server's stations");
            }
            out.write(buf);
            out.flush();
        } catch (LissException ex) {
            // A LissException during setup leaves out null, so the next record retries the whole
            // setup.
            throw new IOException(ex.getMessage());
        } catch (IOException ex) {
            // Dropping the stream makes the next write log in and open a new one.
            out = null;
            throw ex;
        }
    }
}

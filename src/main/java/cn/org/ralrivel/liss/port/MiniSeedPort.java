package cn.org.ralrivel.liss.port;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A port whose server already sends 512-byte miniSEED records: the subclass connects and sets
 * receiveFromLISS, and the records read from it go to the listeners. A lost stream is connected
 * again through thisPort on the next read.
 */
public abstract class MiniSeedPort extends AbstractMiniSeedPort {
    protected String host;
    protected int port;
    protected MiniSeedStreamInf thisPort;
    protected InputStream receiveFromLISS;

    public MiniSeedPort() {
    }

    public MiniSeedPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean connectOK() {
        return receiveFromLISS != null;
    }

    public byte[] readMiniSeedFrame() throws IOException {
        // connectServer is expected to set receiveFromLISS. A failed connect returns null rather
        // than throwing.
        if (!connectOK() && !thisPort.connectServer()) {
            return null;
        }
        byte[] buf = new byte[512];
        try {
            // Blocks until all 512 bytes arrive. A stream that ends mid-record throws
            // EOFException.
            new DataInputStream(receiveFromLISS).readFully(buf);
        } catch (IOException ioEx) {
            // Cleared so that the next call connects again.
            receiveFromLISS = null;
            throw ioEx;
        }
        return buf;
    }
}

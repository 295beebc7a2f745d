/*
 * Supplies MiniSEED records read through a MiniSeedStreamEncoder that wraps a
 * NetworkDataFrameInput client. setClient must be called first. readMiniSeedFrame connects lazily
 * through connectServer and builds a new encoder on each successful connection. If connecting
 * fails, it waits 30 seconds and returns null. If a read throws, it closes the client, clears
 * connectOK and rethrows, so the next read reconnects.
 */
package cn.org.ralrivel.liss.port;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

public class MiniSeedPortFromDataFrame extends AbstractMiniSeedPort {
    private MiniSeedStreamEncoder miniSeedStreamEncoder;
    private NetworkDataFrameInput client;

    private boolean connectOK = false;

    public void closePort() {
        super.closePort();
        try {
            client.close();
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }
        // After this, setClient must be called again before connectServer or readMiniSeedFrame,
        // because both dereference client.
        client = null;
    }

    /**
     * 连接远程server
     *
     * @return 成功或失败。
     */
    public boolean connectServer() {
        logger.info(new StringBuffer(64)
                .append("Connecting ").append(client.getHost())
                .append(":").append(client.getPort()).append(" Server").toString());
        try {
            client.connect();
            client.prepareProcess();
            // A fresh encoder is built around the newly connected client each time, replacing any
            // earlier one.
            miniSeedStreamEncoder = new MiniSeedStreamEncoder(client);
            connectOK = true;
        } catch (UnknownHostException uhEx) {
            logger.warn(new StringBuffer(64).append("Unknown host ")
                    .append(client.getHost())
                    .append(" : ").append(uhEx).toString());
            connectOK = false;
            return false;
        } catch (InterruptedIOException iEx) {
            logger.warn("" + client.getHost() + ":" + client.getPort() + " Timeout");
            connectOK = false;
            return false;
        } catch (IOException ioEx) {
            logger.warn(new StringBuffer(64).append("Failed I/O to ")
                    .append(client.getHost())
                    .append(":").append(client.getPort())
                    .append(" : ").append(ioEx).toString());
            connectOK = false;
            return false;
        }
        logger.info(new StringBuffer(64).append("Connected ")
                .append(client.getHost()).append(":")
                .append(client.getPort()).toString());
        return true;
    }

    public boolean connectOK() {
        return connectOK;
    }

    public byte[] readMiniSeedFrame()
            throws IOException {
        if (!connectOK()) {
            if (!connectServer()) {
                // 等待30秒后再重连。
                try {
                    // An interrupt only ends the wait early and the interrupt is discarded;
                    // callers must treat a null return as "try again".
                    Thread.sleep(30000L);
                } catch (InterruptedException e) {
                }
                return null;
            }
        }

        byte[] buf = null;

        try {
            buf = miniSeedStreamEncoder.readMiniSeedRecord();
        } catch (IOException ioEx) {
            // 连接断开，关闭连接以便下次重连。
            try {
                client.close();
            } catch (Exception ex) {
                logger.warn(ex.getMessage(), ex);
            }
            connectOK = false;
            // The exception is rethrown only after the state is reset, so the caller sees the
            // failure and the next call reconnects.
            throw ioEx;
        }
        return buf;
    }

    public void setMaxCompressSamples(int n) {
        // The encoder exists only after a successful connectServer, so this must not be called
        // earlier.
        miniSeedStreamEncoder.setMaxSamplesInMiniSeed(n);
    }

    public NetworkDataFrameInput getClient() {
        return this.client;
    }

    public void setClient(NetworkDataFrameInput client) {
        this.client = client;
    }
}

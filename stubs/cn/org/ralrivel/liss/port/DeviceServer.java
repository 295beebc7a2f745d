// Stand-in support, not a stand-in itself: the TCP accept loop that the device and server stand-ins in stubs/ share
// (localhost only, one thread a client).
package cn.org.ralrivel.liss.port;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class DeviceServer {
    protected final ServerSocket server;

    protected DeviceServer(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Serves one client until it goes away; the socket is closed afterwards. */
    protected abstract void session(Socket s) throws Exception;

    /** Accepts clients in a daemon thread until close(). */
    public void start() {
        Thread t = new Thread(getClass().getSimpleName()) {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        new Thread() {
                            public void run() {
                                try {
                                    session(s);
                                } catch (Exception e) {
                                    // the client went away
                                } finally {
                                    try { s.close(); } catch (IOException e) { }
                                }
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        server.close();
    }
}

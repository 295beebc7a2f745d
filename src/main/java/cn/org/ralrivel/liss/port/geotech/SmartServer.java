/*
 * Accepts Smart24 client connections on a TCP port (9000 by default) and starts a ServerPI on a
 * new thread in a shared thread group for each one. main loads the log4j settings, builds the
 * server from a Spring XML bean definition and calls service. service blocks until stopServer sets
 * the quit flag. The sink given to setToServerInf is passed to every ServerPI this server creates.
 */
package cn.org.ralrivel.liss.port.geotech;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;

public class SmartServer {
    static Logger logger = Logger.getLogger(SmartServer.class);
    public static final int SERVER_PORT = 9000;
    /**
     * Checked once per loop pass, that is, after each accepted client or each accept timeout.
     */
    private boolean bQuit = false;
    private int port = SERVER_PORT;
    private ToServerInf toServerInf;

    private static ThreadGroup clientGroup = new ThreadGroup("Client Group");


    public SmartServer(int port) {
        this.port = port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public SmartServer() {
        setPort(SERVER_PORT);
    }

    public void setToServerInf(ToServerInf toServerInf) {
        this.toServerInf = toServerInf;
    }

    public ServerPI createServerPI() {
        logger.warn("Create ServerPI");
        ServerPI pi = new ServerPI();
        pi.setToServerInf(toServerInf);
        return pi;
    }

    public void service() throws Exception {
        ServerSocket serverSocket = new ServerSocket(this.port);
        // Without this timeout, accept would block forever and the quit flag would never be
        // checked again.
        serverSocket.setSoTimeout(30000);

        Socket clientSocket = null;

        logger.info("Start SmartServer, ready to accept Client.");

        while (!bQuit) {
            try {
                clientSocket = serverSocket.accept();

                //Instance IO thread and start it
                ServerPI pi = createServerPI();
                pi.setClientSocket(clientSocket);
                String rHostName = clientSocket.getInetAddress().getHostAddress();
                int rHostPort = clientSocket.getPort();
                String thrdName = new StringBuffer("ClientPI-")
                        .append(rHostName)
                        .append(":")
                        .append(rHostPort)
                        .toString();
                logger.info("Accept a client: " + thrdName);
                // The thread is named after the client's address and port, and it runs
                // ServerPI.run.
                new Thread(clientGroup, pi, thrdName).start();//set thread group
            } catch (InterruptedIOException iioEx) {
                //accept timed out, check the quit flag again
            } catch (SocketException sEx) {
                //wait a while before accepting again
                logger.warn(sEx.getMessage() + "\tSUN(?)", sEx);
                // Waits 10 seconds before trying to accept again after a socket error.
                try { Thread.sleep(10000);} catch (InterruptedException iEx) {}
            } catch (OutOfMemoryError oom) {
                logger.error(oom.getMessage(), oom);
                // Closes the socket accepted most recently, then asks for garbage collection
                // before the loop continues.
                clientSocket.close();
                System.gc();
            }
        }
        serverSocket.close();
        logger.info("Stop SmartServer to accept more client login.");
    }

    /**
     * Takes effect within one accept timeout, so up to 30 seconds.
     */
    void stopServer() {
        bQuit = true;
    }

    public static void main(String[] args) throws Exception {
        Log4jConfig.loadForMain("SmartServer.properties");
        
        // Reads the bean "smartServer" from SmartServer.xml in the working directory.
        SmartServer smartserver = (SmartServer) new XmlBeanFactory(new FileSystemResource("SmartServer.xml")).getBean("smartServer");
        smartserver.service();
    }

}

/*
 * Accepts TCP connections on a port and hands each one to a new NtpClientThread, keeping the
 * threads in a shared vector that Scavenger prunes. The constructor creates the scavenger, binds
 * the server socket, exits the JVM if binding fails, and then starts its own accept loop. That
 * loop ends only on an IOException.
 */
package cn.org.ralrivel.seis.sntp;

import be.ac.luc.vdbergh.ntp.TimeStamp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * simple ntp server
 */

public class NtpServer extends Thread {
    static Logger logger = Logger.getLogger(NtpServer.class);
    public static final int SNTP_PORT = 1313;
    /**
     * Shared with Scavenger; both sides lock the vector itself while reading or changing it.
     */
    protected Vector<NtpClientThread> connections;
    /**
     * Parent group for every client thread and for the scavenger.
     */
    protected ThreadGroup threadGroup = new ThreadGroup("SNTP_CONNECTIONS");

    private ServerSocket ServerSocket;
    Scavenger scavenger;

    public NtpServer(int port) {
        super("SNTP_SERVER");
        connections = new Vector<NtpClientThread>();
        // The scavenger is created and started before the socket is bound, so it is already
        // running when the first client is accepted.
        scavenger = new Scavenger(this);
        try {
            ServerSocket = new ServerSocket(port);
        } catch (Exception exception) {
            if (exception instanceof UnknownHostException)
                logger.warn(new StringBuilder().append("Unknown host error:").append(exception.getMessage()).toString());
            else if (exception instanceof IOException)
                logger.warn(new StringBuilder().append("Error creating ServerSocket:").append(exception.getMessage()).toString());
            else
                logger.warn(new StringBuilder().append("\n").append(exception.toString()).toString());

            logger.warn("Shutting down SNTP server.");
            System.exit(-1);
        }
        start();
    }

    public NtpServer() {
        this(SNTP_PORT);
    }


    /**
     * run
     *
     */
    public void run() {
        try {
            while (true) {
                Socket socket = ServerSocket.accept();

                logger.info("Accept Client");

                NtpClientThread thread;
                // The client thread starts itself inside its constructor, so it may already be
                // serving before it is added to connections.
                thread = new NtpClientThread(this, socket, SNTP_PORT);
                synchronized (connections) {
                    connections.addElement(thread);
                }
            }
        } catch (IOException ioexception) {
            logger.warn(ioexception.toString());
        }
    }

    /**
     * Each call stamps the current wall-clock time; synchronized on the server, so concurrent
     * client threads take timestamps one at a time.
     */
    public synchronized TimeStamp getCurrentTimeStamp() {
        TimeStamp ts = new TimeStamp(new Date());
        return ts;
    }

    /**
     * entrance
     *
     * @param args    SNTP port
     */
    public static void main(String[] args) {
        logger.info("SNTP Server Version 0.1\n");
        // The port argument is required; without it the program logs the usage text and exits with
        // status 1.
        if (args.length < 1) {
            logger.info("Usage:\n\njava cn.org.ralrivel.seis.sntp.NtpServer  <SNTP Port>");
            System.exit(1);
        }
        logger.info(new StringBuilder().append("SNTP Port:").append(args[0]).toString());

        int nport = 0;
        nport = Integer.parseInt(args[0]);
        new NtpServer(nport);
    }
}

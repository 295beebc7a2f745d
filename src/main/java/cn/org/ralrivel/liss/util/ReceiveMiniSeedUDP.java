/*
 * Listens on a UDP port and appends each received datagram, as a 512-byte block, to an output
 * file, running in its own thread until the first I/O error.
 */
package cn.org.ralrivel.liss.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.apache.log4j.Logger;

public class ReceiveMiniSeedUDP extends Thread {
    static Logger logger = Logger.getLogger(ReceiveMiniSeedUDP.class);
    protected DatagramSocket socket = null;
    protected int port =5050;
    protected FileOutputStream out = null;

    private boolean moreData = true;

    /**
     * A port already in use throws from here to the caller; an output file that cannot be opened
     * logs a warning and exits the JVM with -1.
     */
    public ReceiveMiniSeedUDP(int port, String fname) throws IOException {
        this.port=port;
        socket = new DatagramSocket(port);
        
            try {
                out = new FileOutputStream(fname);
            } catch (IOException e) {

                logger.warn(new StringBuffer("Could not open ").append(fname)
                        .append(".").toString());
                System.exit(-1);
            }
        
    }

    public void run() {
        logger.info("Receiving...");
        while (moreData) {
            try {
                // A fresh buffer per packet means a shorter datagram is still written as 512 bytes
                // with zero padding, and a longer one is cut to 512 bytes by receive.
                byte[] buf = new byte[512];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                if(logger.isDebugEnabled())
                    logger.debug("Received a packet.");
                out.write(buf);
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
                // Any receive or write error ends the loop, after which the socket and file are
                // closed.
                moreData = false;
            }
        }
        try {
            socket.close();
            out.close();
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
    }

   

    public static void main(String[] args) throws Exception {

        // Expects exactly the port and the file name; anything else only logs the usage line.
        if (args.length == 2) {
            int port=Integer.parseInt(args[0]);
            ReceiveMiniSeedUDP receiveMiniSeedUDP=new ReceiveMiniSeedUDP(port, args[1]);
            receiveMiniSeedUDP.start();

        } else {
            logger
                    .info("Usage: java -cp Util.jar cn.org.ralrivel.liss.util.ReceiveMiniSeedUDP udp_port output_file ");
        }
    }

}

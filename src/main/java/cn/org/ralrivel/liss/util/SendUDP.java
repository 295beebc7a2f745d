/*
 * Forwards MiniSEED records from an SSS port connection to a UDP target, one datagram per record.
 * The constructor first loads source and target settings from SendUDP.properties. It then opens
 * the SSSPort, registers itself as its listener and creates a multicast or plain datagram socket.
 * miniSeedEvent sends each record's bytes as they arrive, and main only creates the instance and
 * keeps the main thread sleeping.
 */
package cn.org.ralrivel.liss.util;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import cn.org.ralrivel.liss.port.sss.SSSPort;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SendUDP implements MiniSeedPortEventListener {
    static Logger logger = Logger.getLogger(SendUDP.class);

    private String host = null;

    private int port;

    private String user = null;

    private String password = null;

    private String[] stationCode = null;

    private SSSPort cPort = null;

    private String targetHost = null;

    private InetAddress targetAddress = null;

    private DatagramSocket udpSocket = null;

    private int udpPort =5050;

    

    /**
     * Setup errors exit the JVM: SocketException, which extends IOException and so is caught
     * first, exits with -2, and other I/O errors exit with -1.
     */
    public SendUDP() {
        try {
            loadCfg();

            connectServer();
        } catch (SocketException ex) {
            logger.error(ex.getMessage(), ex);
            System.exit(-2);
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            System.exit(-1);
        }
    }

    /**
     * Load source and target config
     * @throws IOException
     */
    private void loadCfg() throws IOException {
        Properties props = new Properties();
        // Read from the working directory; a missing file ends in exit -1 through the constructor.
        props.load(new FileInputStream("SendUDP.properties"));

        host = props.getProperty("SendUDP.source.host");
        // A missing or non-numeric port throws NumberFormatException, which the constructor does
        // not catch.
        port = Integer.parseInt(props.getProperty("SendUDP.source.port"));
        user = props.getProperty("SendUDP.source.user");
        password = props.getProperty("SendUDP.source.password");
        // SendUDP.cfg lists station codes separated by spaces, e.g. "BJT SSE" gives {"BJT","SSE"};
        // repeated spaces produce no empty codes.
        StringTokenizer st = new StringTokenizer(props
                .getProperty("SendUDP.cfg"), " ");
        stationCode = new String[st.countTokens()];
        for (int i = 0; i < stationCode.length; i++) {
            stationCode[i] = st.nextToken();
        }

        targetHost = props.getProperty("SendUDP.target.host");
        // An unresolvable host throws UnknownHostException, which is an IOException.
        targetAddress = InetAddress.getByName(targetHost);
        udpPort = Integer.parseInt(props.getProperty("SendUDP.target.port"));

    }

    private void connectServer() throws IOException {
        cPort = new SSSPort(host, port, user, password, stationCode);
        cPort.addMiniSeedPortEventListener(this);

        // A multicast target gets a MulticastSocket that joins the group with TTL 255, the largest
        // value, so datagrams may cross routers; any other address uses a DatagramSocket on an
        // ephemeral port.
        if (targetAddress.isMulticastAddress()) {
            MulticastSocket s = new MulticastSocket();
            s.joinGroup(targetAddress);
            s.setTimeToLive(255);
            udpSocket = s;
            logger.info(new StringBuffer("MultiCast:\t").append(targetHost)
                    .append(":").append(udpPort).toString());
        } else {
            udpSocket = new DatagramSocket();
           
        }
         udpSocket.setSoTimeout(180);
    }




    public void miniSeedEvent(MiniSeedPortEvent me) {
        GenericMiniSeedRecord gmsr = me.getGenericMiniSeedRecord();
        byte[] buf = gmsr.getBytes();

        // The whole record byte array becomes one datagram addressed to the configured target host
        // and port.
        DatagramPacket packet = new DatagramPacket(buf, buf.length, targetAddress, udpPort);
        try {
            udpSocket.send(packet);
            if(logger.isInfoEnabled())
                logger.debug("Sent a packet");
        } catch (IOException ioEx) {
            // A failed send drops only this record; the listener stays registered for later
            // events.
            logger.warn(ioEx.getMessage(), ioEx);
        }
    }

    public void quit() {
        // The listener is removed before the 2-second wait and the socket is closed after it,
        // giving a send still in progress time to finish.
        cPort.removeMiniSeedPortEventListener(this);
        //waiting
        try{
        Thread.sleep(2000);
        }catch(InterruptedException e){}
        udpSocket.close();
    }

  

    public static void main(String[] args) {
        new SendUDP();
        // Forwarding runs from miniSeedEvent callbacks; this loop only keeps main from returning.
        while(true)
            try {
                Thread.sleep(10000);
            }
            catch (InterruptedException e) {}
    }

}

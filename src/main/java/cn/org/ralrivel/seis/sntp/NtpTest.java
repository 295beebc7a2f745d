/*
 * Test client that sends one request to an SNTP server over TCP: every timestamp in the request is
 * zero except the transmit time. It reads the reply into the same buffer, stamps the local
 * reception time and logs the decoded packet.
 */
package cn.org.ralrivel.seis.sntp;

import be.ac.luc.vdbergh.ntp.NtpDatagramPacket;
import be.ac.luc.vdbergh.ntp.NtpHeader;
import be.ac.luc.vdbergh.ntp.TimeStamp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * sntp test
 */

public class NtpTest {
    static Logger logger = Logger.getLogger(NtpTest.class);
    private String host;
    private int port;

    public NtpTest(String host, int port) {
        this.host = host;
        this.port = port;
    }


    public void test() throws Exception {
        Socket socket = new Socket(host, port);
        InputStream is = socket.getInputStream();
        OutputStream os = socket.getOutputStream();

        NtpDatagramPacket ndp = new NtpDatagramPacket(NtpHeader.defaultHeader, TimeStamp.zero, TimeStamp.zero, TimeStamp.zero, new TimeStamp());
        os.write(ndp.getDatagramPacket().getData());
        os.flush();

        // The request packet's own buffer is reused as the receive buffer, so the reply overwrites
        // the request bytes in place.
        byte[] bBuf = ndp.getDatagramPacket().getData();
        // Set Timeout
        socket.setSoTimeout(10000);
        is.read(bBuf);

        is.close();
        os.close();

        ndp = new NtpDatagramPacket(new DatagramPacket(bBuf, bBuf.length));
        ndp.setReceptionTimeStamp(new TimeStamp());
        logger.info(ndp.toString());
        logger.info(ndp.getInfo());
    }

    public static void main(String[] args) throws Exception {
        // Expects the host as the first argument and the port as the second.
        NtpTest ntpTest = new NtpTest(args[0], Integer.parseInt(args[1]));
        ntpTest.test();
    }
}

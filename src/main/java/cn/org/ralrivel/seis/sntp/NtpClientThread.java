/*
 * Serves one accepted TCP connection with a single SNTP-style exchange: it reads one request
 * packet and writes back a reply built from server timestamps. Each instance starts itself from
 * its constructor. It records its creation time as a fractional day count so that Scavenger can
 * later ask isOverAge whether it has lived too long. After the exchange it closes its sockets and
 * notifies the server's scavenger, so that finished entries are pruned without waiting for the
 * next timed wake-up.
 */
package cn.org.ralrivel.seis.sntp;

import be.ac.luc.vdbergh.ntp.NtpDatagramPacket;
import be.ac.luc.vdbergh.ntp.NtpHeader;
import be.ac.luc.vdbergh.ntp.TimeStamp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * sntp client connection
 */
class NtpClientThread extends Thread {
    static Logger logger = Logger.getLogger(NtpClientThread.class);
    /**
     * Measured in days because it is compared with a difference of getDoubleTime values; 0.0055556
     * × 1440 gives an age limit of 8 minutes.
     */
    private static final double MAX_PROXY_TIME = 0.005555555555555556;
    Socket socket;                // TCP client
    DatagramSocket dataSocket;    // UDP socket
    int num;                    // client number
    /**
     * Shared by all instances; it gives each client a number from 1 to 9999 and then wraps back to
     * 1.
     */
    static int nSum = 1;        // total connected
    public double f;            // creation time, in days
    NtpServer ntpServer;
    InetAddress inetaddress;
    int port;
    boolean bStop = false;

    /**
     * Constructor
     *
     * @param ntpServer    server
     * @param socket    client
     * @param port        con port
     */
    NtpClientThread(NtpServer ntpServer, Socket socket, int port) {
        // The thread name uses nSum before the increment below, so the name carries the same
        // number as num.
        super(ntpServer.threadGroup, new StringBuilder("SNTP_CLIENT").append(nSum).toString());

        this.ntpServer = ntpServer;
        this.socket = socket;
        this.port = port;

        num = nSum++;
        if (nSum > 9999)
            nSum = 1;

        Calendar calendar = Calendar.getInstance();
        f = getDoubleTime(calendar, 0.0);

        // If the datagram socket cannot be created, the constructor returns without calling
        // start(); the thread is then never alive, and Scavenger drops it as dead.
        try {
            // Datagram to be send
            dataSocket = new DatagramSocket();
        } catch (Exception ex1) {
            return;
        }
        start();
    }

    /**
     * get local time, double value
     *
     * @param calendar
     * @param dDt
     * @return now
     */
    private static double getDoubleTime(Calendar calendar, double dDt) {
        // Turns the calendar's local date and time into a continuous day count with a fractional
        // part, shifting the hour by dDt. January and February are counted as months 13 and 14 of
        // the previous year. nYear / 100 uses integer division. Two readings taken 2 minutes apart
        // differ by 2/1440 ≈ 0.00139.
        int nMonth = calendar.get(Calendar.MONTH) + 1;
        int nYear = calendar.get(Calendar.YEAR);
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);
        int nHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nMinue = calendar.get(Calendar.MINUTE);
        double nSecond = calendar.get(Calendar.SECOND);
        nSecond += (calendar.get(Calendar.MILLISECOND) / 1000.0);

        if (nMonth <= 2) {
            nYear--;
            nMonth += 12;
        }

        double c = nYear / 100;
        double e = (int) (c / 4.0);
        double b = ((2 - c) + e);
        double f = (int) (365.25 * nYear) + (int) (30.6001 * (nMonth + 1)) + nDay + 1720994.5 + b;
        f += (((nHour - dDt) / 24.0) + (nMinue / 1440.0) + (nSecond / 86400.0));
        return f;
    }


    /**
     * Returns true for a finished thread. For a live thread older than MAX_PROXY_TIME, it sets
     * bStop and closes both sockets, which ends a blocked read, and also returns true; otherwise
     * it returns false.
     */
    public boolean isOverAge(Calendar calendar) {
        if (!isAlive()) {
            return true;
        }
        double f1 = getDoubleTime(calendar, 0.00);
        if (f1 - f > MAX_PROXY_TIME) {
            bStop = true;
            try {
                dataSocket.close();
                socket.close();
            } catch (Exception ex2) {
            }
            return true;
        }
        return false;
    }


    /**
     * run
     *
     */
    public void run() {
        try {
            InputStream inputstream = socket.getInputStream();
            OutputStream outputstream = socket.getOutputStream();

            NtpDatagramPacket ndp = new NtpDatagramPacket();
            DatagramPacket dp = ndp.getDatagramPacket();
            byte[] bData = dp.getData();

            // The reference timestamp is taken before the request is read.
            TimeStamp refTS = ntpServer.getCurrentTimeStamp();

            // Set Timeout
            socket.setSoTimeout(10000);
            // Blocks for at most 10 seconds. The bytes are read straight into ndp's packet buffer,
            // so ndp's transmit timestamp reflects the client's request.
            inputstream.read(bData, 0, bData.length);

            logger.info("Has Read Request");

            // The receive timestamp is taken right after the read returns.
            TimeStamp rcvTS = ntpServer.getCurrentTimeStamp();
            TimeStamp clntTmTS = ndp.getTransmitTimeStamp();
            // The reply header is built from fixed byte values at a few positions; every other
            // header byte stays zero.
            byte[] snhData = new byte[16];
            snhData[0] = 28;
            snhData[1] = 1;
            snhData[12] = 76;
            snhData[13] = 67;
            snhData[14] = 76;
            NtpHeader snh = new NtpHeader(snhData);
            // The reply echoes the client's transmit time as its originate field and takes a fresh
            // transmit timestamp as it is built.
            NtpDatagramPacket sntp = new NtpDatagramPacket(snh, refTS, clntTmTS, rcvTS, ntpServer.getCurrentTimeStamp());
            outputstream.write(sntp.getDatagramPacket().getData());
            logger.info(sntp.getHeader());
            logger.info("Write Response");
            outputstream.flush();
            outputstream.close();
            inputstream.close();
            logger.info("Server close");
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        } finally {
            try {
                dataSocket.close();
                socket.close();
            } catch (Exception ex1) {
            }
        }
        // Wakes Scavenger early so that this finished thread is removed from connections promptly.
        synchronized (ntpServer.scavenger) {
            ntpServer.scavenger.notify();
        }
    }
}

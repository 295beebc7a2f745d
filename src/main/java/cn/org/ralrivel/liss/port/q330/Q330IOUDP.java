/*
 * Carries QDP packets over UDP through two local sockets, one for data and one for control,
 * picking the socket by the packet's command code. Callers set host, ports and timeout, then call
 * connect to bind both sockets before any send or receive. Each receive copies a datagram from a
 * reused buffer into a new QDP. command pairs a send with the next datagram on the same socket.
 */
package cn.org.ralrivel.liss.port.q330;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class Q330IOUDP implements Q330CommInf {
    private DatagramSocket ctlSocket = null;
    private DatagramSocket dataSocket = null;
    private byte[] cmdRcv = new byte[1024];
    private byte[] dataRcv = new byte[1024];
    private int basePort = 5330;
    private int dataPort = 0;
    String host = null;
    /**
     * Milliseconds, applied with setSoTimeout in connect only, so setTimeout after connect leaves
     * open sockets unchanged; a longer wait throws SocketTimeoutException.
     */
    private int timeout = 50000;
    /**
     * With base 5330 these start as 5332 and 5333; setBasePort does not recompute them, so it must
     * precede setDataPort to matter.
     */
    private int ctlUDPPort = basePort + 2;
    private int dataUDPPort = basePort + 3;

    public Q330IOUDP() {
    }

    public void send(Q330IO.QDP q) throws java.io.IOException {
        byte[] s = q.toByteArray();
        // commands below 16 go to the data port, the rest to the control port
        if (q.header.command.get() < 16) {
            // The host name is resolved on every send, so setHost must be called first.
            DatagramPacket sdp = new DatagramPacket(s, s.length,
                                                    InetAddress.getByName(host),
                                                    this.dataUDPPort);
            dataSocket.send(sdp);
        } else {
            DatagramPacket sdp = new DatagramPacket(s, s.length,
                                                    InetAddress.getByName(host),
                                                    this.ctlUDPPort);
            ctlSocket.send(sdp);
        }
    }

    public Q330IO.QDP commandReceive() throws java.io.IOException {
        DatagramPacket rdp = new DatagramPacket(cmdRcv, cmdRcv.length);
        ctlSocket.receive(rdp);
        // Only the received length is copied, so the QDP never sees stale bytes from a longer
        // earlier datagram; datagrams over 1024 bytes are cut to the buffer size.
        Q330IO.QDP r = Q330IO.QDP.create(Arrays.copyOf(cmdRcv, rdp.getLength()));
        return r;
    }

    public Q330IO.QDP dataReceive() throws java.io.IOException {
        DatagramPacket rdp = new DatagramPacket(dataRcv, dataRcv.length);
        dataSocket.receive(rdp);
        Q330IO.QDP r = Q330IO.QDP.create(Arrays.copyOf(dataRcv, rdp.getLength()));
        return r;
    }

    /**
     * No reply matching is done: the next datagram on that socket within the timeout is returned
     * as the answer.
     */
    public Q330IO.QDP command(Q330IO.QDP q) throws java.io.IOException {
        byte[] s = q.toByteArray();
        Q330IO.QDP r = null;
        if (q.header.command.get() < 16) {
         DatagramPacket sdp = new DatagramPacket(s, s.length,
                                                    InetAddress.getByName(host),
                                                    this.dataUDPPort);
            dataSocket.send(sdp);
            DatagramPacket rdp = new DatagramPacket(dataRcv, dataRcv.length);
            dataSocket.receive(rdp);
            r = Q330IO.QDP.create(Arrays.copyOf(dataRcv, rdp.getLength()));
        } else {
            DatagramPacket sdp = new DatagramPacket(s, s.length,
                                                    InetAddress.getByName(host),
                                                    this.ctlUDPPort);
            ctlSocket.send(sdp);
            DatagramPacket rdp = new DatagramPacket(cmdRcv, cmdRcv.length);
            ctlSocket.receive(rdp);
            r = Q330IO.QDP.create(Arrays.copyOf(cmdRcv, rdp.getLength()));
        }
        return r;
    }

    /*
    /////////////////////////////
       Method need to been called by the user
      ///////////////////////////////////////////
    */

    public void connect() throws IOException {
        // Binds locally to the same numbers used as destination ports, so both must be free here;
        // a second connect fails to bind while the old sockets remain open.
        ctlSocket = new DatagramSocket(ctlUDPPort);
        ctlSocket.setSoTimeout(timeout);
        dataSocket = new DatagramSocket(dataUDPPort);
        dataSocket.setSoTimeout(timeout);
    }

    /*
    /////////////////////////////
       set method needed to been called by the user
      ///////////////////////////////////////////
    */

    public int getBasePort() {
        return basePort;
    }

    public void setBasePort(int i) {
        basePort = i;
    }

    public int getDataPort() {
        return dataPort;
    }

    public void setDataPort(int i) {
        dataPort = i;
        // Each data port takes a pair of ports above the base: base 5330 with data port 1 gives
        // control 5334 and data 5335.
        this.ctlUDPPort = this.basePort + 2 * i + 2;
        this.dataUDPPort = this.basePort + 2 * i + 3;
    }

    public void setHost(String h) {
        host = h;
    }

    public void setTimeout(int i) {
        timeout = i;
    }
}

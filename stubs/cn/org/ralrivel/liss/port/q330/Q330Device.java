// Stand-in for a Quanterra Q330 digitizer, for Q330IO: the QDP control port (server challenge with the MD5
// check, C1_LOG, C1_FIX) and data port (DT_OPEN, one DT_DATA a second, DT_DACK), replies built with Q330IO.QDP.
// In-process it is the Q330CommInf that Q330IO talks through; its main serves the two UDP ports on a given address.
package cn.org.ralrivel.liss.port.q330;

import cn.org.ralrivel.liss.util.StructUtil;
import cn.org.ralrivel.security.Bytes;
import cn.org.ralrivel.security.MD5;

import edu.iris.dmc.seedcodec.Steim1;
import edu.iris.dmc.seedcodec.SteimException;
import edu.iris.dmc.seedcodec.SteimFrameBlock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javolution.io.Struct;

/**
 * Usage: Q330Device &lt;address&gt; [basePort] (default 5330): control on basePort+2, data on basePort+3.
 * Q330IOUDP binds the same port numbers it sends to, so the device runs on another address (a network namespace).
 * Serial number 0x0100000B65254F96 and authentication code {0, 0}, as Q330IO sends them. Each DT_DATA holds a DT_13
 * time block and a DT_1D block per channel (0-2) of 100 samples (frequency index 5, 100 Hz in C1_FIX) in two
 * Steim1 frames; channel c is a 1 Hz sine of amplitude 1000 shifted by c radians.
 */
public class Q330Device implements Q330CommInf {
    public static final int RATE = 100;
    static final long SEC_2000 = 946684800L;
    static final long SN = 0x0100000B65254F96L;
    private final int[] auth;
    private long challenge;
    private boolean loggedIn;
    private int seq;
    private boolean open;
    private long nextSec;
    private int dataSeq;
    /** Data sequence number acknowledged by the last DT_DACK, -1 before one. */
    public volatile int acked = -1;

    public Q330Device(int[] auth) {
        this.auth = auth;
    }

    public static int sample(int i, int c) {
        return (int) Math.round(1000 * Math.sin(2 * Math.PI * i / RATE + c));
    }

    /** Reads the struct at offset off of the datagram (the header at 0, a body at 12). */
    static <T extends Struct> T read(T s, byte[] datagram, int off) throws IOException {
        StructUtil.readFully(s, new ByteArrayInputStream(datagram, off, datagram.length - off));
        return s;
    }

    byte[] md5(Q330IO.C1_SRVRSP r) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream(64);
        DataOutputStream dos = new DataOutputStream(bao);
        dos.writeLong(challenge);
        dos.writeInt(r.ipAddress.get());
        dos.writeShort(r.udpPort.get() & 0xFFFF);
        dos.writeShort(r.regNum.get() & 0xFFFF);
        for (int a : auth)
            dos.writeInt(a);
        dos.writeLong(SN);
        dos.writeLong(r.random.get());
        return new MD5().digest(Bytes.toLowString(bao.toByteArray()).getBytes());
    }

    /** The reply to a control datagram from ip:port. */
    public synchronized byte[] control(byte[] datagram, int ip, int port) throws IOException {
        Q330IO.Header h = read(new Q330IO.Header(), datagram, 0);
        int cmd = h.command.get();
        int ack = h.seq.get();
        Q330IO.Body body = null;
        int reply = Q330IO.Header.C1_CERR;
        if (Q330IO.CRC.crc(datagram, 4, datagram.length - 4) != h.crc.get()) {
            body = cerr(0);
        } else if (cmd == Q330IO.Header.C1_RQSRV) {
            Q330IO.C1_SRVCH ch = new Q330IO.C1_SRVCH();
            challenge = Double.doubleToLongBits(Math.random());
            ch.challenge.set(challenge);
            ch.ipAddress.set(ip);
            ch.udpPort.set((short) port);
            ch.regNum.set((short) 1);
            body = ch;
            reply = Q330IO.Header.C1_SRVCH;
        } else if (cmd == Q330IO.Header.C1_SRVRSP) {
            Q330IO.C1_SRVRSP r = read(new Q330IO.C1_SRVRSP(), datagram, 12);
            byte[] sum = new byte[16];
            for (int i = 0; i < sum.length; i++)
                sum[i] = r.md5[i].get();
            loggedIn = r.sn.get() == SN && r.challenge.get() == challenge && Arrays.equals(sum, md5(r));
            if (loggedIn)
                reply = Q330IO.Header.C1_CACK;
            else
                body = cerr(2);
        } else if (!loggedIn) {
            body = cerr(1);
        } else if (cmd == Q330IO.Header.C1_RQLOG) {
            Q330IO.C1_LOG log = new Q330IO.C1_LOG();
            log.dataPort.set(read(new Q330IO.C1_RQLOG(), datagram, 12).dataPort.get());
            log.mtu.set((short) 1024);
            log.winSize.set((short) 8);
            body = log;
            reply = Q330IO.Header.C1_LOG;
        } else if (cmd == Q330IO.Header.C1_RQFIX) {
            Q330IO.C1_FIX fix = new Q330IO.C1_FIX();
            int[] freqs = {0x85, 0x84, RATE, 50, 40, 20, 10, 1};
            for (int i = 0; i < 8; i++)
                fix.freqs[i].set((byte) freqs[i]);
            fix.systemSerial.set(SN);
            body = fix;
            reply = Q330IO.Header.C1_FIX;
        } else {
            body = cerr(3);
        }
        return Q330IO.QDP.create(body, reply, seq++, ack).toByteArray();
    }

    static Q330IO.C1_CERR cerr(int code) {
        Q330IO.C1_CERR e = new Q330IO.C1_CERR();
        e.errCode.set((short) code);
        return e;
    }

    /** Takes a data port datagram (DT_OPEN or DT_DACK). */
    public synchronized void data(byte[] datagram) throws IOException {
        Q330IO.Header h = read(new Q330IO.Header(), datagram, 0);
        int cmd = h.command.get();
        if (cmd == Q330IO.Header.DT_OPEN && loggedIn && !open) {
            open = true;
            nextSec = System.currentTimeMillis() / 1000;
            notifyAll();
        } else if (cmd == Q330IO.Header.DT_DACK) {
            // DT_DACK is only recorded here. Nothing is resent, and nextData never waits on the
            // 8-packet window given in C1_LOG. A Q330 keeps unacknowledged data packets and
            // resends them.
            acked = h.ack.get();
        }
    }

    /** The DT_DATA datagram of one second. */
    public byte[] dataPacket(long sec, int seq) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt((int) (sec - SEC_2000));
        Q330IO.DT_13 t = new Q330IO.DT_13();
        t.clockQuality.set((short) 0xC0);
        o.write(0x98);
        o.write(t.toByteArray());
        for (int c = 0; c < 3; c++) {
            int[] s = new int[RATE];
            for (int i = 0; i < RATE; i++)
                s[i] = sample(i, c);
            SteimFrameBlock frames;
            try {
                frames = Steim1.encode(s, 2, sample(-1, c));
            } catch (SteimException e) {
                throw new IOException(e);
            }
            Q330IO.DT_1D blk = new Q330IO.DT_1D();
            blk.freq.set((short) 5);
            blk.blockSize.set(frames.getEncodedData().length);
            blk.preSamp.set(sample(-1, c));
            blk.offset.set((short) 2);
            o.write(0xE8 | c);
            o.write(blk.toByteArray());
            o.write(frames.getEncodedData());
        }
        Q330IO.DT_DATA d = new Q330IO.DT_DATA();
        d.data = b.toByteArray();
        Q330IO.QDP q = Q330IO.QDP.create(d, Q330IO.Header.DT_DATA, seq, 0);
        q.header.length.set(d.data.length);
        q.fillCRC();
        return q.toByteArray();
    }

    /** Waits for DT_OPEN and the end of the next second, and returns its DT_DATA datagram. */
    synchronized byte[] nextData() throws IOException, InterruptedException {
        while (!open)
            wait();
        long sec = nextSec++;
        wait(Math.max(1, (sec + 1) * 1000 - System.currentTimeMillis()));
        return dataPacket(sec, dataSeq++);
    }

    // Q330CommInf, in-process: the client is at 127.0.0.1:5332.

    public void send(Q330IO.QDP q) throws IOException {
        if (q.header.command.get() < 16)
            data(q.toByteArray());
        else
            control(q.toByteArray(), 0x7F000001, 5332);
    }

    public Q330IO.QDP dataReceive() throws IOException {
        try {
            return Q330IO.QDP.create(nextData());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public Q330IO.QDP commandReceive() throws IOException {
        throw new IOException("the device sends nothing unasked on the control port");
    }

    public Q330IO.QDP command(Q330IO.QDP c) throws IOException {
        return Q330IO.QDP.create(control(c.toByteArray(), 0x7F000001, 5332));
    }

    public static void main(String[] args) throws Exception {
        InetAddress addr = InetAddress.getByName(args[0]);
        int base = args.length > 1 ? Integer.parseInt(args[1]) : 5330;
        final Q330Device d = new Q330Device(new int[] {0, 0});
        final DatagramSocket ctl = new DatagramSocket(new InetSocketAddress(addr, base + 2));
        final DatagramSocket dat = new DatagramSocket(new InetSocketAddress(addr, base + 3));
        System.out.println("Q330Device on " + addr.getHostAddress() + ":" + (base + 2) + "/" + (base + 3));
        Thread data = new Thread() {
            public void run() {
                try {
                    byte[] buf = new byte[1024];
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        dat.receive(p);
                        boolean wasOpen = d.open;
                        d.data(Arrays.copyOf(buf, p.getLength()));
                        if (!wasOpen && d.open) {
                            final java.net.SocketAddress to = p.getSocketAddress();
                            new Thread() {
                                public void run() {
                                    try {
                                        while (true) {
                                            byte[] b = d.nextData();
                                            dat.send(new DatagramPacket(b, b.length, to));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        } else if (d.acked >= 0) {
                            System.out.println("DT_DACK of data packet " + d.acked);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        data.start();
        byte[] buf = new byte[1024];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            ctl.receive(p);
            byte[] a = p.getAddress().getAddress();
            int ip = (a[0] & 0xFF) << 24 | (a[1] & 0xFF) << 16 | (a[2] & 0xFF) << 8 | (a[3] & 0xFF);
            byte[] r = d.control(Arrays.copyOf(buf, p.getLength()), ip, p.getPort());
            System.out.println("command 0x" + Integer.toHexString(buf[4] & 0xFF) + " -> 0x" + Integer.toHexString(r[4] & 0xFF));
            ctl.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
        }
    }
}

// Stand-in for an EDAS-24 digitizer behind a comserv serial-to-TCP bridge, for ComServPort ... EDAS and EDAS_REQ
// (DataFrameInputStream): the serial stand-in's frames (EdasSerialDevice.frame, built with EDAS3DataFrame), one a
// second unasked (EDAS) or on each 0x1012 request (EDAS_REQ); a 0x1072 request is answered with the 0x2072 site
// frame. Localhost only.
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.liss.port.DeviceServer;
import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.io.LittleEndianOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Usage: EdasComServ [port [req]] (default 6000; with "req" frames are sent only when asked).
 * Site 1, 3 channels (0 Z, 1 E, 2 N), 50 samples a second (EdasSerialDevice.sample). A 0x1012 request for
 * second 0 gets the frames of the seconds not yet sent, up to the last whole one.
 */
public class EdasComServ extends DeviceServer {
    static final int SITE = 1;
    private final boolean onRequest;

    public EdasComServ(int port, boolean onRequest) throws IOException {
        super(port);
        this.onRequest = onRequest;
    }

    static byte[] siteFrame() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        LittleEndianOutputStream o = new LittleEndianOutputStream(b);
        for (int h : EDAS3DataFrame.frameHead)
            o.write(h);
        o.writeShort(SITE);
        o.writeShort(GenericFrame.CMD_2072_RSP);
        o.writeShort(26 + 2);
        o.writeShort(3);
        o.writeShort(SITE);
        o.writeShort(7);
        o.writeBytes("EDAS-TST", 20);
        byte[] f = b.toByteArray();
        int sum = 0;
        for (int i = 4; i < f.length; i += 2)
            sum += (f[i] & 0xFF) | (f[i + 1] & 0xFF) << 8;
        o.writeShort(-sum);
        return b.toByteArray();
    }

    protected void session(Socket s) throws Exception {
        final OutputStream out = s.getOutputStream();
        final long[] next = {System.currentTimeMillis() / 1000 - 1};
        if (!onRequest) {
            Thread t = new Thread() {
                public void run() {
                    try {
                        for (long t = next[0]; ; t++) {
                            Thread.sleep(Math.max(0, (t + 1) * 1000 - System.currentTimeMillis()));
                            synchronized (out) {
                                out.write(EdasSerialDevice.frame(t));
                            }
                        }
                    } catch (Exception e) {
                        // the client went away
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }
        DataInputStream in = new DataInputStream(s.getInputStream());
        for (int sync = 0; ; ) {
            sync = sync << 8 | in.readUnsignedByte();
            if (sync != 0xBF139774)
                continue;
            byte[] h = new byte[6];
            in.readFully(h);
            LittleEndianInputStream hin = new LittleEndianInputStream(new java.io.ByteArrayInputStream(h));
            hin.readShort();
            int cmd = hin.readUnsignedShort();
            byte[] body = new byte[hin.readUnsignedShort()];
            in.readFully(body);
            synchronized (out) {
                if (cmd == 0x1072) {
                    out.write(siteFrame());
                } else if (cmd == 0x1012 && onRequest) {
                    int sec = new LittleEndianInputStream(new java.io.ByteArrayInputStream(body)).readInt();
                    if (sec != 0) {
                        out.write(EdasSerialDevice.frame(sec));
                    } else {
                        for (long now = System.currentTimeMillis() / 1000; next[0] < now; next[0]++)
                            out.write(EdasSerialDevice.frame(next[0]));
                    }
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        EdasComServ d = new EdasComServ(args.length > 0 ? Integer.parseInt(args[0]) : 6000,
                args.length > 1 && args[1].equals("req"));
        System.out.println("EdasComServ on localhost:" + d.getPort() + (d.onRequest ? ", frames on request" : ""));
        d.start();
        Thread.sleep(Long.MAX_VALUE);
    }
}

// Stand-in for a Geotech DR-24 digitizer behind a comserv serial-to-TCP bridge, for ComServPort ... DR24
// (GeoTechInputStream): each client gets one data frame packet a second for each of channels 0-2. Localhost only.
package cn.org.ralrivel.liss.port.geotech;

import cn.org.ralrivel.liss.port.DeviceServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Usage: Dr24Device [port] (default 4100).
 * A message frame: type 0x08 (24-bit data), sequence number (2 bytes LE), channel, rate index 0x1E (100 Hz),
 * second (4 bytes LE), two SOH bytes, one unused byte, 100 samples of 3 bytes LE and the CRC-16 of the bytes
 * before it (big-endian, MessagePacket.calMessageBlockFCS); sent escaped between SYNC and EOF by
 * GeoTechPacket.toEscPacket. Channel c (0 Z, 1 N, 2 E) is a 1 Hz sine of amplitude 1000 shifted by c radians.
 */
public class Dr24Device extends DeviceServer {
    public static final int RATE = 100;

    public Dr24Device(int port) throws IOException {
        super(port);
    }

    public static int sample(int i, int c) {
        return (int) Math.round(1000 * Math.sin(2 * Math.PI * i / RATE + c));
    }

    public static byte[] packet(int chan, long utcSecond, int ser) {
        byte[] f = new byte[12 + 3 * RATE + 2];
        f[0] = 0x08;
        f[1] = (byte) ser;
        f[2] = (byte) (ser >> 8);
        f[3] = (byte) chan;
        f[4] = 0x1E;
        for (int k = 0; k < 4; k++)
            f[5 + k] = (byte) (utcSecond >> 8 * k);
        for (int i = 0; i < RATE; i++) {
            int v = sample(i, chan);
            for (int k = 0; k < 3; k++)
                f[12 + 3 * i + k] = (byte) (v >> 8 * k);
        }
        MessagePacket p = new MessagePacket(new byte[0]);
        p.frame = f;
        int fcs = p.calMessageBlockFCS();
        f[f.length - 2] = (byte) (fcs >> 8);
        f[f.length - 1] = (byte) fcs;
        return p.toEscPacket();
    }

    protected void session(Socket s) throws Exception {
        OutputStream out = s.getOutputStream();
        int ser = 0;
        for (long t = System.currentTimeMillis() / 1000; ; t++) {
            Thread.sleep(Math.max(0, (t + 1) * 1000 - System.currentTimeMillis()));
            for (int c = 0; c < 3; c++)
                out.write(packet(c, t, ser++));
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        Dr24Device d = new Dr24Device(args.length > 0 ? Integer.parseInt(args[0]) : 4100);
        System.out.println("Dr24Device on localhost:" + d.getPort());
        d.start();
        Thread.sleep(Long.MAX_VALUE);
    }
}

// Stand-in for an Altus recorder behind a comserv serial-to-TCP bridge, for ComServPort ... ALTUS
// (AltusInputStream): each client gets one stream-data packet a second for each of channels 0-2. Localhost only.
package cn.org.ralrivel.liss.port.altus;

import cn.org.ralrivel.liss.port.DeviceServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Usage: AltusDevice [port] (default 4000).
 * A packet: the 9-byte common header (command PKR_STRDATA, serial, source, destination, length, checksum of the 8
 * bytes before it), the 16-byte packet header (serial number 1, channel, status, data serial, seconds since 1980,
 * microseconds, unused), 100 samples (the first as a 3-byte absolute value with the high bit set, the others as
 * 2-byte differences) and a 2-byte sum of the bytes after the common header. 0xC0 and 0x5C are escaped as
 * 0x5C 0xDD and 0x5C 0xDC; a packet is sent between 0xC0 and 0xC0 0xC0.
 * Channel c (0 E, 1 N, 2 Z) is a 1 Hz sine of amplitude 1000 shifted by c radians, 100 samples a second.
 */
public class AltusDevice extends DeviceServer {
    public static final int RATE = 100;
    static final long SEC_1980 = 315532800L;

    public AltusDevice(int port) throws IOException {
        super(port);
    }

    public static int sample(int i, int c) {
        return (int) Math.round(1000 * Math.sin(2 * Math.PI * i / RATE + c));
    }

    public static byte[] packet(int chan, long utcSecond, int serial) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(body);
        b.writeShort(1);
        b.writeByte(chan);
        b.writeByte(0);
        b.writeInt(serial);
        b.writeInt((int) (utcSecond - SEC_1980));
        b.writeShort(0);
        b.writeShort(0);
        int prev = sample(0, chan);
        b.writeByte(0x80 | prev >> 16 & 0x7F);
        b.writeShort(prev & 0xFFFF);
        for (int i = 1; i < RATE; i++) {
            int v = sample(i, chan);
            b.writeShort((v - prev) & 0x7FFF);
            prev = v;
        }
        byte[] bd = body.toByteArray();
        int sum = 0;
        for (byte x : bd)
            sum += x & 0xFF;
        b.writeShort(sum);
        bd = body.toByteArray();
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(p);
        h.writeByte(AltusPacket.PKR_STRDATA);
        h.writeByte(serial);
        h.writeShort(1);
        h.writeShort(0);
        h.writeShort(bd.length);
        int hs = 0;
        for (byte x : p.toByteArray())
            hs += x & 0xFF;
        h.writeByte(hs);
        h.write(bd);
        ByteArrayOutputStream framed = new ByteArrayOutputStream();
        framed.write(0xC0);
        for (byte x : p.toByteArray()) {
            if (x == (byte) 0xC0) {
                framed.write(0x5C);
                framed.write(0xDD);
            } else if (x == (byte) 0x5C) {
                framed.write(0x5C);
                framed.write(0xDC);
            } else {
                framed.write(x);
            }
        }
        framed.write(0xC0);
        framed.write(0xC0);
        return framed.toByteArray();
    }

    protected void session(Socket s) throws Exception {
        OutputStream out = s.getOutputStream();
        int serial = 0;
        for (long t = System.currentTimeMillis() / 1000; ; t++) {
            Thread.sleep(Math.max(0, (t + 1) * 1000 - System.currentTimeMillis()));
            for (int c = 0; c < 3; c++)
                out.write(packet(c, t, serial++));
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        AltusDevice d = new AltusDevice(args.length > 0 ? Integer.parseInt(args[0]) : 4000);
        System.out.println("AltusDevice on localhost:" + d.getPort());
        d.start();
        Thread.sleep(Long.MAX_VALUE);
    }
}

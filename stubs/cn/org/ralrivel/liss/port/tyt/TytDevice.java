// Stand-in for a TYT digitizer behind a comserv serial-to-TCP bridge, for TytInputStream and
// ComServPort ... TYT: each client gets one frame a second of a synthetic signal. Localhost only.
package cn.org.ralrivel.liss.port.tyt;

import cn.org.ralrivel.liss.port.DeviceServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Usage: TytDevice [port] (default 3000).
 * A frame, little-endian: the device's second (UTC - 8 h), microseconds, the rate flag 0x03, the sample count,
 * then per sample an unused int and the Z, N and E values. 50 samples a second; component c (0 Z, 1 N, 2 E) is a
 * 1 Hz sine of amplitude 1000 shifted by c radians.
 */
public class TytDevice extends DeviceServer {
    public static final int RATE = 50;

    public TytDevice(int port) throws IOException {
        super(port);
    }

    public static int sample(int i, int c) {
        return (int) Math.round(1000 * Math.sin(2 * Math.PI * i / RATE + c));
    }

    public static byte[] frame(long utcSecond) {
        ByteBuffer b = ByteBuffer.allocate(11 + RATE * 16).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt((int) (utcSecond - 8 * 3600)).putInt(0).put((byte) TytInputStream.SRATE_50).putShort((short) RATE);
        for (int i = 0; i < RATE; i++) {
            b.putInt(i);
            for (int c = 0; c < 3; c++)
                b.putInt(sample(i, c));
        }
        return b.array();
    }

    protected void session(Socket s) throws IOException, InterruptedException {
        OutputStream out = s.getOutputStream();
        for (long t = System.currentTimeMillis() / 1000; ; t++) {
            Thread.sleep(Math.max(0, (t + 1) * 1000 - System.currentTimeMillis()));
            out.write(frame(t));
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        TytDevice d = new TytDevice(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        System.out.println("TytDevice on localhost:" + d.getPort());
        d.start();
        Thread.sleep(Long.MAX_VALUE);
    }
}

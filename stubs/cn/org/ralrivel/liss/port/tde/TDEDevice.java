// Stand-in for a TDE-324CI digitizer's TCP server, for TDEServPort, TDEClient and TDE324IO: the login handshake,
// then one Steim2 packet of a synthetic signal for each control word it is sent. Localhost only.
package cn.org.ralrivel.liss.port.tde;

import cn.org.ralrivel.liss.port.DeviceServer;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import edu.iris.dmc.seedcodec.Steim2;

/**
 * Usage: TDEDevice [port [password]] (defaults 9742, 123456).
 * Packet n (the control word's data counter) continues the signal of packet n-1 from the second the device
 * started, for station GD TST, mode 00, sensor BH, direction Z: a 1 Hz sine of amplitude 1000 at 100 sps, as a
 * 64-byte little-endian header and 7 full Steim2 frames of little-endian words. A wrong password is answered "PASSWORD ERROR".
 */
public class TDEDevice extends DeviceServer {
    public static final int RATE = 100;
    private final String password;
    private final long start = System.currentTimeMillis() / 1000;

    public TDEDevice(int port, String password) throws IOException {
        super(port);
        this.password = password;
    }

    public long getStart() {
        return start;
    }

    public static int sample(long n) {
        return (int) Math.round(1000 * Math.sin(2 * Math.PI * (n % RATE) / RATE));
    }

    /** First sample (counted from the start second) of each packet served so far and of the next one. */
    private final java.util.List<Long> first = new java.util.ArrayList<Long>(java.util.Arrays.asList(0L));

    /** The header and data of packet dataCt: as many samples as fill the 7 frames. */
    synchronized byte[] packet(int dataCt) throws Exception {
        while (first.size() <= dataCt)
            packet(first.size() - 1);
        long n0 = first.get(dataCt);
        int[] samples = new int[1000];
        for (int i = 0; i < samples.length; i++)
            samples[i] = sample(start * RATE + n0 + i);
        edu.iris.dmc.seedcodec.SteimFrameBlock block = Steim2.encode(samples, 7, sample(start * RATE + n0 - 1));
        if (first.size() == dataCt + 1)
            first.add(n0 + block.getNumSamples());
        ByteBuffer b = ByteBuffer.allocate(64 + 448).order(ByteOrder.LITTLE_ENDIAN);
        b.put("STEIM2  TST  00BHZGD".getBytes());
        b.putInt((int) (start + n0 / RATE)).putInt(dataCt);
        b.putShort((short) (n0 % RATE)).putShort((short) block.getNumSamples()).putShort((short) RATE);
        b.position(46).putShort((short) (2 << 4)); // GPS ok, not triggered, no calibration
        b.position(64);
        ByteBuffer frames = ByteBuffer.wrap(block.getEncodedData());
        while (frames.hasRemaining() && b.hasRemaining())
            b.putInt(frames.getInt());
        return b.array();
    }

    /** When the last sample of packet dataCt has been recorded. */
    synchronized long due(int dataCt) throws Exception {
        packet(dataCt);
        return (start * RATE + first.get(dataCt + 1)) * 1000 / RATE;
    }

    static String read(InputStream in) throws IOException {
        byte[] buf = new byte[256];
        int n = in.read(buf);
        return n < 0 ? null : new String(buf, 0, n);
    }

    protected void session(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        if (!"Connect To TDE-324CI\0".equals(read(in)))
            return;
        out.write("DATA RECEIVE".getBytes());
        out.flush();
        String pwd = read(in);
        if (!password.equals(pwd)) {
            out.write("PASSWORD ERROR".getBytes());
            out.flush();
            return;
        }
        out.write("CONNECT OK!".getBytes());
        out.flush();
        byte[] word = new byte[8];
        while (true) {
            in.readFully(word);
            ByteBuffer w = ByteBuffer.wrap(word).order(ByteOrder.LITTLE_ENDIAN);
            int dataCt = w.getInt();
            if (w.getShort() != 1)
                continue;
            Thread.sleep(Math.max(0, due(dataCt) - System.currentTimeMillis()));
            out.write(packet(dataCt));
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        TDEDevice d = new TDEDevice(args.length > 0 ? Integer.parseInt(args[0]) : 9742,
                args.length > 1 ? args[1] : "123456");
        System.out.println("TDEDevice on localhost:" + d.getPort());
        d.start();
        Thread.sleep(Long.MAX_VALUE);
    }
}

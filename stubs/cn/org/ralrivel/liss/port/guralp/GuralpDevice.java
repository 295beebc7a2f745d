// Stand-in for a Guralp digitizer, for GuralpPort, GuralpUDPClient, GuralpUDPTunnelClient, GuralpTCPClient and
// the calibration clients: GCF blocks of a synthetic signal over UDP, a UDP tunnel (TCP) and TCP, and the
// calibration command mode. Localhost only.
package cn.org.ralrivel.liss.port.guralp;

import cn.org.ralrivel.liss.port.DeviceServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Usage: GuralpDevice udp [port] | tunnel [port] | tcp [port] (defaults 5001, 1234, 12345).
 * <ul>
 * <li>udp: sends one GCF block a second for each stream to localhost:port.</li>
 * <li>tunnel: TCP; commands and replies are framed by a two-byte length: GCFPING is answered GCFACKN, GCFSEND
 * starts the blocks, one frame each.</li>
 * <li>tcp: a first byte 0x07 opens the command mode (calibration), 0xfe asks the oldest block serial number,
 * 0xff plus a serial number asks that block.</li>
 * </ul>
 * Streams TSTAZ0, TSTAN0 and TSTAE0 of system DEMO: 100 samples a second, 1 Hz sine of amplitude 1000, in
 * 8-bit differences, big-endian. A calibration runs for the minutes it asks; another request in that time is
 * answered "Calibration in progress".
 */
public class GuralpDevice {
    public static final String SYSTEM = "DEMO";
    public static final String[] STREAMS = {"TSTAZ0", "TSTAN0", "TSTAE0"};
    public static final int RATE = 100;

    /** The calibration commands received, in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final List<byte[]> blocks = Collections.synchronizedList(new ArrayList<byte[]>());
    private int firstSerial;
    private long calibrationEnd;

    /** Sample number n (counted from the epoch second) of the synthetic signal. */
    public static int sample(long n) {
        return (int) Math.round(1000 * Math.sin(2 * Math.PI * (n % RATE) / RATE));
    }

    /** One GCF block of the second t (epoch seconds) of a stream, with its serial number in the trailer. */
    public static byte[] block(int stream, long t, int serial) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt((int) Long.parseLong(SYSTEM, 36));
            out.writeInt((int) Long.parseLong(STREAMS[stream], 36));
            long gcf = t - 627264000L; // seconds since 1989-11-17
            out.writeInt((int) ((gcf / 86400) << 17 | gcf % 86400));
            out.writeByte(0);
            out.writeByte(RATE);
            out.writeByte(4);
            out.writeByte(RATE / 4);
            long n0 = t * RATE;
            out.writeInt(sample(n0));
            out.writeByte(sample(n0) - sample(n0 - 1));
            for (int i = 1; i < RATE; i++)
                out.writeByte(sample(n0 + i) - sample(n0 + i - 1));
            out.writeInt(sample(n0 + RATE - 1));
            out.write(new byte[1024 - bytes.size()]);
            out.writeByte(0); // trailer version
            out.writeByte(1); // big-endian
            out.writeShort(serial);
            out.writeByte(SYSTEM.length());
            byte[] source = new byte[32];
            System.arraycopy(SYSTEM.getBytes(), 0, source, 0, SYSTEM.length());
            out.write(source);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The blocks of one second, all streams, kept for the TCP block requests. */
    List<byte[]> second(long t) {
        List<byte[]> list = new ArrayList<byte[]>();
        synchronized (blocks) {
            for (int s = 0; s < STREAMS.length; s++) {
                byte[] b = block(s, t, (firstSerial + blocks.size()) & 0xffff);
                blocks.add(b);
                list.add(b);
            }
            while (blocks.size() > 600) {
                blocks.remove(0);
                firstSerial++;
            }
        }
        return list;
    }

    /** Sends the blocks of each new second to localhost:port by UDP, seconds times (forever when < 0). */
    public void udp(int port, int seconds) throws IOException, InterruptedException {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        for (long t = System.currentTimeMillis() / 1000; seconds-- != 0; t++) {
            for (byte[] b : second(t))
                socket.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
            Thread.sleep(Math.max(0, (t + 1) * 1000 - System.currentTimeMillis()));
        }
        socket.close();
    }

    /** Serves clients on localhost:port in the given mode ("tunnel" or "tcp"), one thread each. */
    public DeviceServer serve(final String mode, int port) throws IOException {
        DeviceServer server = new DeviceServer(port) {
            protected void session(Socket s) throws IOException {
                if (mode.equals("tunnel"))
                    tunnel(s.getInputStream(), s.getOutputStream());
                else
                    tcp(s.getInputStream(), s.getOutputStream());
            }
        };
        server.start();
        return server;
    }

    void tunnel(InputStream is, OutputStream os) throws IOException {
        DataInputStream in = new DataInputStream(is);
        DataOutputStream out = new DataOutputStream(os);
        long t = -1;
        while (true) {
            if (t < 0 || in.available() > 0) {
                byte[] cmd = new byte[in.readUnsignedShort()];
                in.readFully(cmd);
                String command = new String(cmd);
                if (command.equals("GCFPING\0")) {
                    byte[] ack = "GCFACKN\0".getBytes();
                    out.writeShort(ack.length);
                    out.write(ack);
                } else if (command.startsWith("GCFSEND") && t < 0) {
                    t = System.currentTimeMillis() / 1000;
                }
                out.flush();
                continue;
            }
            for (byte[] b : second(t)) {
                out.writeShort(b.length);
                out.write(b);
            }
            out.flush();
            t++;
            sleepUntil(t * 1000);
        }
    }

    void tcp(InputStream is, OutputStream os) throws IOException {
        DataInputStream in = new DataInputStream(is);
        DataOutputStream out = new DataOutputStream(os);
        int c;
        while ((c = in.read()) != -1) {
            if (c == 0x07) {
                commandMode(in, out);
                return;
            } else if (c == 0xfe) {
                if (blocks.isEmpty())
                    second(System.currentTimeMillis() / 1000);
                out.writeShort(firstSerial);
            } else if (c == 0xff) {
                int serial = in.readUnsignedShort();
                byte[] b;
                synchronized (blocks) {
                    int i = (serial - firstSerial) & 0xffff;
                    while (i >= blocks.size())
                        second(System.currentTimeMillis() / 1000);
                    b = blocks.get(i);
                }
                out.write(b);
            }
            out.flush();
        }
    }

    /** After 0x07 '\r': five lines, then one command line answered as the device's command interpreter would. */
    void commandMode(DataInputStream in, DataOutputStream out) throws IOException {
        in.read(); // '\r'
        out.writeBytes("\r\nGuralp stand-in " + SYSTEM + "\r\nCommand Mode\r\n" + STREAMS.length + " streams\r\n ok_\r\n");
        out.flush();
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\r' && c != -1; )
            line.append((char) c);
        String command = line.toString().trim();
        commands.add(command);
        System.out.println("GuralpDevice: command \"" + command + "\"");
        String[] w = command.split(" +");
        int minutes;
        try {
            boolean sine = w.length == 8 && w[7].equals("SINEWAVE") && (w[6].equals("HZ") || w[6].equals("SECOND"));
            boolean other = w.length == 6 && (w[5].equals("SQUAREWAVE") || w[5].equals("RANDOMCAL"));
            if (!(sine || other) || !w[1].equals("%AMPLITUDE") || !w[3].equals("MINUTE") || !w[4].equals("ALL"))
                throw new NumberFormatException();
            Integer.parseInt(w[0]);
            minutes = Integer.parseInt(w[2]);
        } catch (NumberFormatException e) {
            out.writeBytes(command + " " + w[w.length - 1] + " undefined\r\n");
            out.flush();
            return;
        }
        synchronized (this) {
            if (System.currentTimeMillis() < calibrationEnd) {
                out.writeBytes(command + "\r\nCalibration in progress\r\n");
            } else {
                calibrationEnd = System.currentTimeMillis() + minutes * 60000L;
                out.writeBytes(command + " ok_\r\n");
            }
        }
        out.flush();
    }

    static void sleepUntil(long ms) {
        try {
            Thread.sleep(Math.max(0, ms - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        String mode = args.length > 0 ? args[0] : "udp";
        int port = args.length > 1 ? Integer.parseInt(args[1])
                : mode.equals("udp") ? 5001 : mode.equals("tunnel") ? 1234 : 12345;
        GuralpDevice device = new GuralpDevice();
        System.out.println("GuralpDevice: " + mode + " on localhost:" + port);
        if (mode.equals("udp"))
            device.udp(port, -1);
        else {
            device.serve(mode, port);
            Thread.sleep(Long.MAX_VALUE);
        }
    }
}

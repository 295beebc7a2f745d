// Stand-in for a Geotech Smart24 digitizer, for SmartServer (ServerPI/ServerDTP): it connects to the server, sends the
// CD-1.1 connection request, connects to the data port it is given and sends a data frame a second, channels
// Canadian-compressed; and for Smart24IO's main it answers command request frames on a local port. Frames are made
// and written with Smart24IO.
package cn.org.ralrivel.liss.port.geotech;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Usage: Smart24Device [host [port [STA [commandPort]]]] (defaults localhost, 9000, SHT, 8000).
 * Channels BHZ, BHE and BHN (location 00): channel c is a 1 Hz sine of amplitude 1000 shifted by c radians,
 * 100 samples a second; the data starts 20 s before the connection (sent at once), then follows the clock.
 * Commands: user smart24, password changeme; "CDE n,?" answers the stored value, "CDE n,v" (logged in) stores it.
 */
public class Smart24Device {
    public static final int RATE = 100;
    static final String[] CHANNELS = {"BHZ", "BHE", "BHN"};
    private final String host, station;
    private final int port;
    private Socket data;
    private volatile boolean quit;

    public Smart24Device(String host, int port, String station) {
        this.host = host;
        this.port = port;
        this.station = station;
    }

    public static int sample(long n, int c) {
        return (int) Math.round(1000 * Math.sin(2 * Math.PI * (n % RATE) / RATE + c));
    }

    /** CD-1 Canadian compression: first differences in blocks of four, two block codes to an index byte. */
    public static byte[] canadian(int[] y) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int blocks = (y.length + 3) / 4;
        for (int b = 0; b < blocks; b += 2) {
            int[] codes = {code(y, b), b + 1 < blocks ? code(y, b + 1) : 0};
            out.write(codes[0] << 4 | codes[1]);
            for (int k = 0; k < 2 && b + k < blocks; k++) {
                int bits = 4 + 2 * codes[k];
                long acc = 0;
                int have = 0;
                for (int i = 0; i < 4; i++) {
                    acc = acc << bits | (diff(y, 4 * (b + k) + i) & ((1L << bits) - 1));
                    for (have += bits; have >= 8; have -= 8)
                        out.write((int) (acc >>> (have - 8)));
                }
            }
        }
        return out.toByteArray();
    }

    static int diff(int[] y, int i) {
        return i >= y.length ? 0 : y[i] - (i == 0 ? 0 : y[i - 1]);
    }

    static int code(int[] y, int block) {
        int c = 0;
        for (int i = 0; i < 4; i++) {
            int d = diff(y, 4 * block + i);
            while (c < 14 && (d < -(1 << (3 + 2 * c)) || d >= 1 << (3 + 2 * c)))
                c++;
        }
        return c;
    }

    static byte[] field(String s, int len) {
        byte[] b = new byte[len];
        byte[] v = s.getBytes();
        System.arraycopy(v, 0, b, 0, Math.min(len, v.length));
        return b;
    }

    static byte[] time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyDDD HH:mm:ss.SSS");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms)).getBytes();
    }

    static Smart24IO.CDFrame frame(int type, Smart24IO.CDPart body, long seq) throws IOException {
        Smart24IO.CDFrame f = new Smart24IO.CDFrame();
        Smart24IO.CDFrameHeader h = new Smart24IO.CDFrameHeader();
        h.type = type;
        h.creator = field("SMART24", 8);
        h.destination = field("SERVER", 8);
        h.sequence = seq;
        f.setCDFrameHeader(h);
        f.setCDFrameBody(body);
        Smart24IO.CDFrameTrailer t = new Smart24IO.CDFrameTrailer();
        t.authValue = new byte[0];
        f.setCDFrameTrailer(t);
        byte[] b = f.toBytes();
        h.trailerOffset = b.length - 16;
        b = f.toBytes();
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        signed.write(b, 0, b.length - 8);
        t.CRC64 = new CRC64BitVerifier().getCheckSum(signed.toByteArray());
        return f;
    }

    Smart24IO.CDFrame dataFrame(long sec, long seq) throws IOException {
        Smart24IO.CDFrameData d = new Smart24IO.CDFrameData();
        d.numChannel = CHANNELS.length;
        d.frameTimeLength = 1000;
        d.timeUTC = time(sec * 1000);
        StringBuffer names = new StringBuffer();
        d.subframe = new Smart24IO.ChannelSubframe[CHANNELS.length];
        for (int c = 0; c < CHANNELS.length; c++) {
            String name = String.format("%-5s%-3s00", station, CHANNELS[c]);
            names.append(name);
            int[] y = new int[RATE];
            for (int i = 0; i < RATE; i++)
                y[i] = sample(sec * RATE + i, c);
            Smart24IO.ChannelSubframe s = new Smart24IO.ChannelSubframe();
            s.channelDiscription = field("\0\1\0\0" + name, 24);
            s.timestamp = d.timeUTC;
            s.frameTimeLength = 1000;
            s.samples = RATE;
            s.channelStatusSize = 4;
            s.channelStatus = new byte[4];
            s.data = canadian(y);
            s.dataSize = s.data.length;
            s.authVale = new byte[0];
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            s.write(new DataOutputStream(b));
            s.channelLength = b.size() - 4;
            s.authOffset = b.size() - 8;
            d.subframe[c] = s;
        }
        d.channelString = names.toString().getBytes();
        d.channelStringCount = d.channelString.length;
        return frame(Smart24IO.FRAME_TYPE_DATA, d, seq);
    }

    /** Connects to the server and sends data until closed. */
    public void run() throws Exception {
        Smart24IO io = new Smart24IO();
        Socket ctl = new Socket(host, port);
        Smart24IO.CDFrameConnection req = new Smart24IO.CDFrameConnection();
        req.stationName = field(station, 8);
        req.stationType = field("IMS", 4);
        io.writeCDFrame(new DataOutputStream(ctl.getOutputStream()),
                frame(Smart24IO.FRAME_TYPE_CONNECTION_REQUEST, req, 0));
        Smart24IO.CDFrame rsp = io.readCDFrame(new DataInputStream(ctl.getInputStream()));
        ctl.close();
        Smart24IO.CDFrameConnection con = (Smart24IO.CDFrameConnection) rsp.getCDFrameBody();
        int a = con.ipAddress;
        InetAddress ip = InetAddress.getByAddress(new byte[] {(byte) (a >> 24), (byte) (a >> 16), (byte) (a >> 8), (byte) a});
        data = new Socket(ip, con.port & 0xFFFF);
        DataOutputStream out = new DataOutputStream(data.getOutputStream());
        long seq = 1;
        for (long t = System.currentTimeMillis() / 1000 - 20; !quit; t++) {
            Thread.sleep(Math.max(0, (t + 1) * 1000 - System.currentTimeMillis()));
            io.writeCDFrame(out, dataFrame(t, seq++));
            out.flush();
        }
    }

    public void start() {
        Thread t = new Thread("Smart24Device") {
            public void run() {
                try {
                    Smart24Device.this.run();
                } catch (Exception e) {
                    if (!quit)
                        e.printStackTrace();
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        quit = true;
        if (data != null)
            data.close();
    }

    /** Answers the command request frames of one connection. */
    static void commands(Socket s, String[] cde) throws IOException {
        Smart24IO io = new Smart24IO();
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        while (true) {
            Smart24IO.CDFrame f = io.readCDFrame(in);
            Smart24IO.CDFrameCommandRequest req = (Smart24IO.CDFrameCommandRequest) f.getCDFrameBody();
            String text = new String(req.command);
            boolean user = text.contains("USR smart24\r\n"), login = user && text.contains("PSW changeme\r\n");
            String cmd = text.substring(text.lastIndexOf("\n", text.length() - 3) + 1).trim();
            String reply;
            // Only CDE commands are recognised in this stub, and any other command gets the reply
            // "ERROR unknown command", whereas a real Smart24 accepts a wider command set.
            if (!cmd.matches("CDE \\d+,.+")) {
                reply = "ERROR unknown command";
            } else if (cmd.endsWith("?")) {
                reply = cmd.substring(0, cmd.length() - 1) + cde[0];
            } else if (login) {
                cde[0] = cmd.substring(cmd.indexOf(',') + 1);
                reply = cmd + " OK";
            } else {
                reply = "ERROR login";
            }
            Smart24IO.CDFrameCommandResponse r = new Smart24IO.CDFrameCommandResponse();
            r.stationName = req.stationName;
            r.location = req.location;
            r.timestamp = time(System.currentTimeMillis());
            r.command = req.command;
            r.commandSize = r.command.length;
            r.response = (reply + "\r\n").getBytes();
            r.responseSize = r.response.length;
            io.writeCDFrame(out, frame(Smart24IO.FRAME_TYPE_COMMAND_RESPONSE, r, 0));
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "localhost";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : SmartServer.SERVER_PORT;
        final ServerSocket cmd = new ServerSocket(args.length > 3 ? Integer.parseInt(args[3]) : 8000, 5,
                InetAddress.getLoopbackAddress());
        final String[] cde = {"0"};
        Thread t = new Thread("Smart24Device commands") {
            public void run() {
                while (true) {
                    try (Socket s = cmd.accept()) {
                        commands(s, cde);
                    } catch (IOException e) {
                        // the client went away
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        System.out.println("Smart24Device: commands on localhost:" + cmd.getLocalPort() + ", data to " + host + ":" + port);
        new Smart24Device(host, port, args.length > 2 ? args[2] : "SHT").run();
    }
}

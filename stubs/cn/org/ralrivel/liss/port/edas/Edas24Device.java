// Stand-in for an EDAS-24IP digitizer, for Edas24Client, EdasServPort and the EDAS monitor: a text
// control session (greeting 100, login 102/107, 108 <dataport>, 104/109, RTS ON/OFF, BYE) and per
// login a data socket of little-endian Edas24IPIO frames. It answers 0x4000+code requests and
// 0x1000+code sets from one device state (a set is read back later), and streams one 0x55DD (or
// 0x55AA) frame per second of a synthetic 3-channel signal, resending each frame until its 0x7777
// acknowledgement arrives. Localhost only.
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.liss.port.DeviceServer;
import cn.org.ralrivel.liss.util.StructUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Usage: Edas24Device [port [user [password [STEIM2|55AA]]]] (defaults 5000 root edas STEIM2).
 */
public class Edas24Device extends DeviceServer {
    static final int[] RATES = { 1, 10, 20, 50, 100, 125, 200, 500 };
    static final int BACKLOG = 5; // seconds of buffered data sent at RTS ON

    final String user, password;
    final boolean raw55AA;
    final Map<Integer, byte[]> state = new HashMap<Integer, byte[]>();

    public Edas24Device(int port, String user, String password, boolean raw55AA) throws IOException {
        super(port);
        this.user = user;
        this.password = password;
        this.raw55AA = raw55AA;
        factoryState();
    }

    /** The signal: sample i of second sec on channel chan (0 Z, 1 E, 2 N). */
    public static int signal(int chan, long sec, int i, int rate) {
        double t = sec % 3600 + (double) i / rate;
        return (int) Math.round(20000 * Math.sin(2 * Math.PI * (chan + 1) * t / 8) + 500 * chan);
    }

    synchronized void factoryState() {
        state.clear();
        Edas24IPIO.STATION_INFO sta = new Edas24IPIO.STATION_INFO();
        sta.stanum.set((short) 1);
        sta.name.set("EDAS stand-in");
        sta.abb.set("STN");
        sta.seinum.set((short) 1);
        sta.chnum.set((short) 3);
        sta.lat.set(39 * 3600000 + 1800000); // degrees * 3600000, as the monitor reads them
        sta.lon.set(116 * 3600000 + 1440000);
        sta.alt.set(5000);
        sta.netmark.set("NN");
        sta.version.set("stand-in 1.0");
        put(Edas24IPIO.Header.STATION_INFO, sta);
        Edas24IPIO.SAMPLE_RATE rate = new Edas24IPIO.SAMPLE_RATE();
        rate.phase.set((byte) 4);
        rate.samrate.set((byte) 5);
        put(Edas24IPIO.Header.SAMPLE_RATE, rate);
        put(Edas24IPIO.Header.HI_FILTER, new Edas24IPIO.HI_FILTER());
        put(Edas24IPIO.Header.INPUT_CONTROL, new Edas24IPIO.INPUT_CONTROL());
        Edas24IPIO.PULSE_PARAM pulse = new Edas24IPIO.PULSE_PARAM();
        pulse.amplitude.set((short) 100);
        pulse.width.set((short) 10);
        put(Edas24IPIO.Header.PULSE_PARAM, pulse);
        Edas24IPIO.SINE_PARAM sine = new Edas24IPIO.SINE_PARAM();
        sine.pointNum.set((short) 13);
        sine.freqs = new Edas24IPIO.SINE_FREQ[13];
        for (int i = 0; i < sine.freqs.length; i++) {
            sine.freqs[i] = new Edas24IPIO.SINE_FREQ();
            sine.freqs[i].periods.set((short) 3);
            sine.freqs[i].freq.set((short) (i + 1));
            sine.freqs[i].factor.set((short) 1);
        }
        put(Edas24IPIO.Header.SINE_PARAM, sine);
        put(Edas24IPIO.Header.RANDOM_PARAM, new Edas24IPIO.RANDOM_PARAM());
        put(Edas24IPIO.Header.TRIGGER_CLOCK, new Edas24IPIO.TRIGGER_CLOCK());
        put(Edas24IPIO.Header.TRIGGER_EXTERNAL, new Edas24IPIO.TRIGGER_EXTERNAL());
        Edas24IPIO.TRIGGER_INFO trig = new Edas24IPIO.TRIGGER_INFO();
        trig.trigflag.set((short) 1);
        trig.lonwinvalue.set((short) 60);
        trig.showinvalue.set((short) 2);
        put(Edas24IPIO.Header.TRIGGER_AUTO, trig);
        Edas24IPIO.IP ip = new Edas24IPIO.IP();
        ip.ip.set("127.0.0.1");
        ip.mask.set("255.0.0.0");
        ip.gw.set("127.0.0.1");
        put(Edas24IPIO.Header.IP, ip);
        put(Edas24IPIO.Header.CLOCK_ERR, new Edas24IPIO.CLOCK_ERR());
    }

    private void put(int code, Edas24IPIO.Body body) {
        try {
            state.put(code, body.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body read back for a code: stored settings, or readings computed now. */
    synchronized byte[] read(int code) throws IOException {
        long now = System.currentTimeMillis();
        if (code == Edas24IPIO.Header.GPS_INFO) {
            java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            Edas24IPIO.GPS_INFO gps = new Edas24IPIO.GPS_INFO();
            gps.sync.set((byte) 1);
            gps.year.set((short) c.get(java.util.Calendar.YEAR));
            gps.month.set((byte) (c.get(java.util.Calendar.MONTH) + 1)); // one-based, as the device sends it
            gps.day.set((byte) c.get(java.util.Calendar.DAY_OF_MONTH));
            gps.hour.set((byte) c.get(java.util.Calendar.HOUR_OF_DAY));
            gps.minute.set((byte) c.get(java.util.Calendar.MINUTE));
            gps.second.set((byte) c.get(java.util.Calendar.SECOND));
            gps.star.set((byte) 6);
            ByteBuffer sta = ByteBuffer.wrap(state.get(Edas24IPIO.Header.STATION_INFO)).order(ByteOrder.LITTLE_ENDIAN);
            gps.lat.set(sta.getInt(48));
            gps.lon.set(sta.getInt(52));
            gps.alt.set(sta.getInt(56));
            return gps.toByteArray();
        } else if (code == Edas24IPIO.Header.VOLTAGE) {
            Edas24IPIO.VOLTAGE v = new Edas24IPIO.VOLTAGE();
            v.extVol.set((short) (120 + now / 1000 % 10)); // 0.1 V
            v.intVol.set((short) 50);
            v.battVol.set((short) (118 + now / 1000 % 7));
            return v.toByteArray();
        } else if (code == Edas24IPIO.Header.TEMPERATURE) {
            Edas24IPIO.TEMPERATURE t = new Edas24IPIO.TEMPERATURE();
            t.temp.set((short) (250 + now / 60000 % 5)); // 0.1 degree
            return t.toByteArray();
        }
        return state.get(code);
    }

    synchronized int rate() {
        int code = state.get(Edas24IPIO.Header.SAMPLE_RATE)[1];
        return code >= 1 && code <= RATES.length ? RATES[code - 1] : 100;
    }

    protected void session(Socket s) {
        new Session().control(s);
    }

    /** One login: the control connection and its data socket. */
    class Session {
        Socket data;
        OutputStream out;
        volatile boolean streaming;
        long next, unacked = -1, sent;
        final java.util.LinkedList<Long> resend = new java.util.LinkedList<Long>();

        void control(Socket s) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                PrintWriter w = new PrintWriter(s.getOutputStream(), true);
                reply(w, "100 EDAS-24IP stand-in ready");
                String u = in.readLine();
                reply(w, "102 User " + u + " okay, need password");
                String p = in.readLine();
                if (!user.equals(u) || !password.equals(p)) {
                    reply(w, "207 Login incorrect");
                    s.close();
                    return;
                }
                reply(w, "107 User logged in");
                ServerSocket ds = dataListener();
                reply(w, "108 " + ds.getLocalPort() + " data port");
                data = ds.accept();
                ds.close();
                out = data.getOutputStream();
                Thread reader = new Thread(new Runnable() {
                    public void run() {
                        readData();
                    }
                });
                reader.setDaemon(true);
                reader.start();
                reply(w, "104 Data connection open");
                reply(w, "109 Ready");
                for (String cmd; (cmd = in.readLine()) != null;) {
                    if (cmd.equals("RTS ON")) {
                        reply(w, "110 Real time stream on");
                        reply(w, "109 Ready");
                        startStream();
                    } else if (cmd.equals("RTS OFF")) {
                        streaming = false;
                        reply(w, "112 Real time stream off");
                        reply(w, "109 Ready");
                    } else if (cmd.equals("RTS")) {
                        reply(w, "115 Real time stream " + (streaming ? "on" : "off"));
                        reply(w, "109 Ready");
                    } else if (cmd.equals("BYE")) {
                        reply(w, "300 Bye");
                        break;
                    } else {
                        reply(w, "280 Unknown command " + cmd);
                    }
                }
            } catch (IOException e) {
                // client gone
            } finally {
                streaming = false;
                try {
                    s.close();
                    if (data != null)
                        data.close();
                } catch (IOException e) {
                }
            }
        }

        void reply(PrintWriter w, String line) {
            w.print(line + "\r\n");
            w.flush();
        }

        ServerSocket dataListener() throws IOException {
            for (int port = 8001;; port++) {
                try {
                    return new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
                } catch (IOException busy) {
                    if (port == 9999)
                        throw busy;
                }
            }
        }

        void readData() {
            try {
                DataInputStream in = new DataInputStream(data.getInputStream());
                while (true) {
                    Edas24IPIO.Header h = new Edas24IPIO.Header();
                    StructUtil.readFully(h, in);
                    if (h.sync.get() != Edas24IPIO.Header.SYNC)
                        throw new IOException("bad sync " + h);
                    byte[] body = new byte[Math.max(0, h.length.get() - 4)];
                    in.readFully(body);
                    in.readFully(new byte[2]);
                    ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                    int type = h.type.get(), code = type & 0xfff;
                    if (type == Edas24IPIO.Header.ACK) {
                        synchronized (this) {
                            long acked = b.getInt(0) & 0xffffffffL; // a 0x55AA frame is acknowledged with its high 16 bits
                            if (acked == unacked || raw55AA && unacked != -1 && acked == unacked >>> 16) {
                                unacked = -1;
                                notifyAll();
                            }
                        }
                    } else if (type == Edas24IPIO.Header.DATA_REQUEST) {
                        synchronized (this) {
                            long from = b.getInt(0) & 0xffffffffL;
                            for (int i = 0; i < (b.getShort(4) & 0xffff); i++)
                                resend.add(from + i);
                            notifyAll();
                        }
                    } else if ((type & 0xf000) == Edas24IPIO.Header.TYPE_BASE_REQUEST) {
                        answer(h.no.get(), code, read(code));
                    } else if ((type & 0xf000) == Edas24IPIO.Header.TYPE_BASE_SET) {
                        answer(h.no.get(), code, set(code, body));
                    }
                }
            } catch (IOException e) {
                // data socket closed
            }
        }

        byte[] set(int code, byte[] body) throws IOException {
            if (code >= Edas24IPIO.Header.START_PULSE && code <= Edas24IPIO.Header.START_STRONG) {
                Edas24IPIO.START_CALI start = new Edas24IPIO.START_CALI();
                start.starttime.set((int) (System.currentTimeMillis() / 1000 + 1));
                System.out.println("Edas24Device: calibration 0x" + Integer.toHexString(code) + " starts");
                return start.toByteArray();
            }
            if (code == Edas24IPIO.Header.RESET_FACTORY)
                factoryState();
            if (code == Edas24IPIO.Header.RESET || code == Edas24IPIO.Header.RESET_FACTORY) {
                System.out.println("Edas24Device: " + (code == Edas24IPIO.Header.RESET ? "restart" : "factory reset"));
                return body;
            }
            synchronized (Edas24Device.this) {
                if (code == Edas24IPIO.Header.STATION_INFO && body.length >= 48) // sensor and channel counts are the hardware's
                    System.arraycopy(state.get(code), 44, body, 44, 4);
                if (body.length > 0 && state.containsKey(code))
                    state.put(code, body);
            }
            return read(code);
        }

        void answer(int no, int code, byte[] body) throws IOException {
            Edas24IPIO.Frame f = new Edas24IPIO.Frame();
            f.header.no.set(no);
            if (body == null) {
                f.header.type.set(Edas24IPIO.Header.ERROR_BROADCAST);
                body = new byte[2];
            } else
                f.header.type.set(Edas24IPIO.Header.TYPE_BASE_GET + code);
            f.header.length.set(body.length + 4);
            f.unknown = body;
            f.fillCheckSum();
            write(f);
        }

        void write(Edas24IPIO.Frame f) throws IOException {
            byte[] b = f.toByteArray();
            synchronized (out) {
                out.write(b);
                out.flush();
            }
        }

        void startStream() {
            if (streaming)
                return;
            streaming = true;
            next = System.currentTimeMillis() / 1000 - BACKLOG;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        stream();
                    } catch (Exception e) {
                        streaming = false;
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }

        /** One frame at a time; an unacknowledged frame is sent again after a second. */
        synchronized void stream() throws Exception {
            while (streaming) {
                long now = System.currentTimeMillis();
                if (unacked != -1 && now - sent < 1000) {
                    wait(1000 - (now - sent));
                    continue;
                }
                long sec;
                if (unacked != -1)
                    sec = unacked;
                else if (!resend.isEmpty())
                    sec = resend.removeFirst();
                else if (next < now / 1000)
                    sec = next++;
                else {
                    wait(1000 - now % 1000);
                    continue;
                }
                write(dataFrame(sec, rate()));
                unacked = sec;
                sent = System.currentTimeMillis();
            }
        }

        Edas24IPIO.Frame dataFrame(long sec, int rate) throws IOException {
            Edas24IPIO.Frame f = new Edas24IPIO.Frame();
            int code = java.util.Arrays.binarySearch(RATES, rate);
            int[] x = new int[3 * rate];
            for (int c = 0; c < 3; c++)
                for (int i = 0; i < rate; i++)
                    x[c * rate + i] = signal(c, sec, i, rate);
            if (raw55AA) {
                Edas24IPIO.EDAS_55AA d = new Edas24IPIO.EDAS_55AA();
                d.second.set((int) (sec >>> 16));
                f.header.REV.set((int) (sec & 0xffff));
                ByteBuffer z = ByteBuffer.allocate(3 * x.length);
                for (int v : x)
                    z.put((byte) v).put((byte) (v >> 8)).put((byte) (v >> 16));
                d.zdata = z.array();
                f.body = d;
                f.header.type.set(Edas24IPIO.Header.EDAS_55AA);
            } else {
                Edas24IPIO.EDAS_STEIM2 d = new Edas24IPIO.EDAS_STEIM2();
                d.second.set(sec);
                d.flag1.set((short) (code << 4));
                d.flag2.set((short) 3);
                d.zdata = steim2(x);
                f.body = d;
                f.header.type.set(Edas24IPIO.Header.EDAS_STEIM2);
            }
            f.header.length.set(f.body.toByteArray().length + 4);
            f.fillCheckSum();
            return f;
        }
    }

    // Steim-2 difference packings: {flag, dnib, count, bits}, most samples first.
    private static final int[][] PACK = { { 3, 2, 7, 4 }, { 3, 1, 6, 5 }, { 3, 0, 5, 6 }, { 1, -1, 4, 8 },
            { 2, 3, 3, 10 }, { 2, 2, 2, 15 }, { 2, 1, 1, 30 } };

    /**
     * Steim-2 frames of 16 little-endian words as EdasSteim2 reads them: in the first frame a word
     * flagged 0 holds the first sample itself, every later word packs differences.
     */
    public static byte[] steim2(int[] x) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int k = 1;
        for (int frame = 0; frame == 0 || k < x.length; frame++) {
            int[] w = new int[16];
            int n = 1;
            // From word 2 onwards the first frame packs differences. SEED Steim-2 keeps the
            // record's last sample in word 2 as the reverse integration constant, so the layouts
            // differ there.
            if (frame == 0)
                w[n++] = x[0];
            for (; n < 16 && k < x.length; n++) {
                for (int[] p : PACK) {
                    int word = 0;
                    boolean fits = true;
                    for (int j = 0; j < p[2]; j++) {
                        int d = k + j < x.length ? x[k + j] - x[k + j - 1] : 0;
                        fits &= d >= -(1 << (p[3] - 1)) && d < (1 << (p[3] - 1));
                        word = (word << p[3]) | (d & ((1 << p[3]) - 1));
                    }
                    if (fits) {
                        w[n] = p[1] < 0 ? word : (p[1] << 30) | word;
                        w[0] |= p[0] << (2 * (15 - n));
                        k += p[2];
                        break;
                    }
                }
            }
            ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
            for (int v : w)
                b.putInt(v);
            out.write(b.array(), 0, 64);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
        Edas24Device dev = new Edas24Device(port, args.length > 1 ? args[1] : "root",
                args.length > 2 ? args[2] : "edas", args.length > 3 && args[3].equalsIgnoreCase("55AA"));
        System.out.println("Edas24Device listening on localhost:" + dev.getPort());
        dev.start();
        Thread.sleep(Long.MAX_VALUE);
    }
}

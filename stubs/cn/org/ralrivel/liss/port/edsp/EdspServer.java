// Stand-in for an EDSP data server, for EdspClient and EdspServPort: a text control session
// (greeting 100, login 102/107, "108 <dataport> ...", 104, "RETR DATA <node.site.sens ...>" 110,
// QUIT 300) and a data socket on which it sends, each second, one 0x55CE EdspIO frame (STEIM2,
// 3 channels, 100 sps) of the synthetic signal of Edas24Device for every requested sensor.
// Localhost only.
package cn.org.ralrivel.liss.port.edsp;

import cn.org.ralrivel.liss.port.DeviceServer;
import cn.org.ralrivel.liss.port.edas.Edas24Device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage: EdspServer [port [user [password]]] (defaults 9000 user password). Sensors 1.1.1 and 1.2.1.
 */
public class EdspServer extends DeviceServer {
    static final int[][] SENSORS = { { 1, 1, 1 }, { 1, 2, 1 } };
    static final int RATE = 100, BACKLOG = 5;
    final String user, password;

    public EdspServer(int port, String user, String password) throws IOException {
        super(port);
        this.user = user;
        this.password = password;
    }

    protected void session(Socket s) {
        Socket data = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            PrintWriter w = new PrintWriter(s.getOutputStream());
            reply(w, "100 EDSP stand-in ready");
            String u = in.readLine();
            reply(w, "102 User " + u + " okay, need password");
            String p = in.readLine();
            if (!user.equals(u) || !password.equals(p)) {
                reply(w, "207 Login incorrect");
                return;
            }
            reply(w, "107 User logged in");
            ServerSocket ds = null;
            for (int port = 8001; ds == null; port++) {
                try {
                    ds = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
                } catch (IOException busy) {
                    if (port == 9999)
                        throw busy;
                }
            }
            reply(w, "108 " + ds.getLocalPort() + " data port");
            data = ds.accept();
            ds.close();
            reply(w, "104 Data connection open");
            for (String cmd; (cmd = in.readLine()) != null;) {
                if (cmd.startsWith("RETR DATA ")) {
                    List<int[]> wanted = new ArrayList<int[]>();
                    for (String pat : cmd.substring(10).trim().split("[ ,]+"))
                        for (int[] sens : SENSORS)
                            if (matches(pat, sens) && !wanted.contains(sens))
                                wanted.add(sens);
                    reply(w, "110 Sending data of " + wanted.size() + " sensors");
                    stream(data, wanted);
                } else if (cmd.equals("QUIT")) {
                    reply(w, "300 Bye");
                    break;
                } else {
                    reply(w, "280 Unknown command " + cmd);
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            try {
                s.close();
                if (data != null)
                    data.close();
            } catch (IOException e) {
            }
        }
    }

    static boolean matches(String pattern, int[] sens) {
        String[] f = pattern.split("\\.");
        for (int i = 0; i < 3; i++)
            if (i >= f.length || !(f[i].equals("*") || f[i].equals(String.valueOf(sens[i]))))
                return false;
        return true;
    }

    static void reply(PrintWriter w, String line) {
        w.print(line + "\r\n");
        w.flush();
    }

    /** Sends the frames of the requested sensors second by second until the data socket closes. */
    static void stream(final Socket data, final List<int[]> sensors) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    OutputStream out = data.getOutputStream();
                    for (long sec = System.currentTimeMillis() / 1000 - BACKLOG;; sec++) {
                        Thread.sleep(Math.max(0, (sec + 1) * 1000 - System.currentTimeMillis()));
                        for (int[] sens : sensors)
                            out.write(frame(sens, sec).toByteArray());
                        out.flush();
                    }
                } catch (Exception e) {
                    // data socket closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static EdspIO.Frame frame(int[] sens, long sec) throws IOException {
        int[] x = new int[3 * RATE];
        for (int c = 0; c < 3; c++)
            for (int i = 0; i < RATE; i++)
                x[c * RATE + i] = Edas24Device.signal(c, sec, i, RATE) + 1000 * sens[1];
        EdspIO.EDAS_STEIM2 d = new EdspIO.EDAS_STEIM2();
        d.second.set(sec);
        d.flag1.set((short) (4 << 4));
        d.flag2.set((short) 3);
        d.zdata = Edas24Device.steim2(x);
        EdspIO.Frame f = new EdspIO.Frame();
        f.header.nodeId.set(sens[0]);
        f.header.siteId.set(sens[1]);
        f.header.sensId.set(sens[2]);
        f.header.type.set(EdspIO.Header.CMD_WAVEFORM);
        f.body = d;
        f.header.length.set(d.toByteArray().length + 2);
        f.fillCheckSum();
        return f;
    }

    public static void main(String[] args) throws Exception {
        EdspServer srv = new EdspServer(args.length > 0 ? Integer.parseInt(args[0]) : 9000,
                args.length > 1 ? args[1] : "user", args.length > 2 ? args[2] : "password");
        System.out.println("EdspServer listening on localhost:" + srv.getPort());
        srv.start();
        Thread.sleep(Long.MAX_VALUE);
    }
}

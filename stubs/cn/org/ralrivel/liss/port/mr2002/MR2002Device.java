// Stand-in for an MR2002 digitizer's TCP data server, for MR2002ServPort and MR2002Client: after the password and
// the start command it sends one frame a second of a synthetic signal on three components. Localhost only.
package cn.org.ralrivel.liss.port.mr2002;

import cn.org.ralrivel.liss.port.DeviceServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Usage: MR2002Device [port [password]] (defaults 2101, "(PASSWORD)").
 * A frame: CR, day month year in BCD, ',', hour minute second in BCD, ',', the start sample (short), ',', two
 * status fields each ended by ',', then per sample three 3-byte values (E, N, Z: a count of one bits in the high
 * nibble, 20 data bits) and ','. 100 samples a second, a 1 Hz sine of amplitude 1000 around 0x48000.
 * A wrong password closes the connection.
 */
public class MR2002Device extends DeviceServer {
    public static final int RATE = 100, BASE = 0x48000;
    private final String password;

    public MR2002Device(int port, String password) throws IOException {
        super(port);
        this.password = password;
    }

    /** Sample i (0..99) of second t of component c (0 E, 1 N, 2 Z). */
    public static int sample(long t, int i, int c) {
        return BASE + (int) Math.round(1000 * Math.sin(2 * Math.PI * i / RATE + c));
    }

    static int bcd(int v) {
        return (v / 10) << 4 | v % 10;
    }

    public static byte[] frame(long t) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(t * 1000);
        out.write(0x0D);
        out.write(bcd(c.get(Calendar.DAY_OF_MONTH)));
        out.write(bcd(c.get(Calendar.MONTH) + 1));
        out.write(bcd(c.get(Calendar.YEAR) % 100));
        out.write(0x2C);
        out.write(bcd(c.get(Calendar.HOUR_OF_DAY)));
        out.write(bcd(c.get(Calendar.MINUTE)));
        out.write(bcd(c.get(Calendar.SECOND)));
        out.write(0x2C);
        out.write(0);
        out.write(0);
        out.write(0x2C);
        out.write('A'); // GPS status
        out.write(0x2C);
        out.write('0'); // events
        out.write(0x2C);
        for (int i = 0; i < RATE; i++) {
            for (int comp = 0; comp < 3; comp++) {
                int v = sample(t, i, comp) & 0xFFFFF;
                out.write(Integer.bitCount(v) << 4 | v >> 16);
                out.write(v >> 8 & 0xFF);
                out.write(v & 0xFF);
            }
            out.write(0x2C);
        }
        return out.toByteArray();
    }

    static String readCommand(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            sb.append((char) c);
            if (c == ')')
                break;
        }
        return sb.toString();
    }

    protected void session(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        String pwd = readCommand(in);
        if (!pwd.equals(password)) {
            System.out.println("MR2002Device: wrong password " + pwd);
            return;
        }
        System.out.println("MR2002Device: " + readCommand(in));
        for (long t = System.currentTimeMillis() / 1000; ; t++) {
            out.write(frame(t));
            out.flush();
            while (in.available() > 0)
                in.read(); // the (SdACK++) acknowledgements
            try {
                Thread.sleep(Math.max(0, (t + 1) * 1000 - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        MR2002Device d = new MR2002Device(args.length > 0 ? Integer.parseInt(args[0]) : 2101,
                args.length > 1 ? args[1] : "(PASSWORD)");
        System.out.println("MR2002Device on localhost:" + d.getPort());
        d.start();
        Thread.sleep(Long.MAX_VALUE);
    }
}

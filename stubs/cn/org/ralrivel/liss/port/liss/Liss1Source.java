// Stand-in for a LISS-1 source (a station's raw miniSEED-over-TCP stream), for Liss1Port: each client gets 512-byte
// Steim2 records of a synthetic signal, made with the project's encoder (CompressMiniSeedRecord). Localhost only.
package cn.org.ralrivel.liss.port.liss;

import cn.org.ralrivel.liss.port.DeviceServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import edu.valrotra.miniseedutils.steim.CompressMiniSeedRecord;
import edu.valrotra.timeutils.TimeStamp;

/**
 * Usage: Liss1Source [port [NET.STA]] (defaults 4000, GD.SHT).
 * Channel BHZ is a 1 Hz sine of amplitude 1000 at 100 sps; a client gets the records from 10 s before it
 * connected at once, then each record when its last sample is due.
 */
public class Liss1Source extends DeviceServer {
    public static final int RATE = 100;
    private final String net, station;

    public Liss1Source(int port, String net, String station) throws IOException {
        super(port);
        this.net = net;
        this.station = station;
    }

    public static int sample(long n) {
        return (int) Math.round(1000 * Math.sin(2 * Math.PI * (n % RATE) / RATE));
    }

    protected void session(Socket s) throws Exception {
        OutputStream out = s.getOutputStream();
        int[] samples = new int[1000];
        for (long next = (System.currentTimeMillis() / 1000 - 10) * RATE; ; ) {
            for (int i = 0; i < samples.length; i++)
                samples[i] = sample(next + i);
            CompressMiniSeedRecord rec = new CompressMiniSeedRecord((short) 2, (short) 7);
            rec.setStationInfo(net, station, "", "BHZ");
            rec.setSampleRate(RATE);
            rec.setStartTime(new TimeStamp(next * 1000 / RATE));
            int n = rec.encodeOneMiniSeedRecord(samples);
            next += n;
            Thread.sleep(Math.max(0, next * 1000 / RATE - System.currentTimeMillis()));
            out.write(rec.getBytes(), 0, 512);
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        String[] ns = (args.length > 1 ? args[1] : "GD.SHT").split("\\.");
        Liss1Source s = new Liss1Source(args.length > 0 ? Integer.parseInt(args[0]) : 4000, ns[0], ns[1]);
        System.out.println("Liss1Source on localhost:" + s.getPort() + ", " + ns[0] + "." + ns[1] + " BHZ");
        s.start();
        Thread.sleep(Long.MAX_VALUE);
    }
}

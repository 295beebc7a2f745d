// Stand-in for a SeedLink server, for SeedlinkClient and SeedlinkPort: answers HELLO, STATION, SELECT, DATA and
// END, then streams 512-byte miniSEED records of a synthetic signal, made with the project's Steim2 encoder
// (CompressMiniSeedRecord), for each station and channel asked. Localhost only.
package cn.org.ralrivel.liss.port.seedlink;

import cn.org.ralrivel.liss.port.DeviceServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import edu.valrotra.miniseedutils.steim.CompressMiniSeedRecord;
import edu.valrotra.timeutils.TimeStamp;

/**
 * Usage: SeedlinkServer [port] (default 18000).
 * Every channel (the SELECT words, or BHZ when a station has none) carries a 1 Hz sine of amplitude 1000 at
 * 100 sps, from the second the client sent END. Unknown commands are answered ERROR.
 */
public class SeedlinkServer extends DeviceServer {
    public static final int RATE = 100;

    public SeedlinkServer(int port) throws IOException {
        super(port);
    }

    public static int sample(long n) {
        return (int) Math.round(1000 * Math.sin(2 * Math.PI * (n % RATE) / RATE));
    }

    /** One stream being served: net, station, channel and the next sample number (since the epoch). */
    static class Stream {
        String net, station, channel;
        long next;
    }

    protected void session(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        OutputStream out = s.getOutputStream();
        List<Stream> streams = new ArrayList<Stream>();
        String net = null, station = null;
        boolean selected = false;
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split(" +");
            String reply = "OK";
            if (w[0].equalsIgnoreCase("HELLO")) {
                reply = "SeedLink v3.1 (stand-in) :: SLPROTO:3.1\r\nlocalhost";
            } else if (w[0].equalsIgnoreCase("STATION") && w.length == 3) {
                station = w[1];
                net = w[2];
                selected = false;
            } else if (w[0].equalsIgnoreCase("SELECT") && w.length == 2 && station != null) {
                // Only the last three characters become the channel, so "BHZ.D" gives "Z.D". A
                // SeedLink server also matches location codes, '?' wildcards and type suffixes.
                String sel = w[1].length() > 3 ? w[1].substring(w[1].length() - 3) : w[1];
                streams.add(stream(net, station, sel));
                selected = true;
            } else if (w[0].equalsIgnoreCase("DATA") && station != null) {
                if (!selected)
                    streams.add(stream(net, station, "BHZ"));
            } else if (w[0].equalsIgnoreCase("END")) {
                break;
            } else {
                reply = "ERROR";
            }
            out.write((reply + "\r\n").getBytes());
            out.flush();
        }
        if (line == null || streams.isEmpty())
            return;
        long first = System.currentTimeMillis() / 1000 * RATE;
        for (Stream st : streams)
            st.next = first;
        int seq = 0;
        int[] samples = new int[1000];
        while (true) {
            for (Stream st : streams) {
                for (int i = 0; i < samples.length; i++)
                    samples[i] = sample(st.next + i);
                CompressMiniSeedRecord rec = new CompressMiniSeedRecord((short) 2, (short) 7);
                rec.setStationInfo(st.net, st.station, "", st.channel);
                rec.setSampleRate(RATE);
                rec.setStartTime(new TimeStamp(st.next * 1000 / RATE));
                int n = rec.encodeOneMiniSeedRecord(samples);
                long end = (st.next + n) * 1000 / RATE;
                Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
                st.next += n;
                out.write(String.format("SL%06X", seq++ & 0xFFFFFF).getBytes());
                out.write(rec.getBytes(), 0, 512);
                out.flush();
            }
        }
    }

    static Stream stream(String net, String station, String channel) {
        Stream st = new Stream();
        st.net = net;
        st.station = station;
        st.channel = channel;
        return st;
    }

    public static void main(String[] args) throws Exception {
        SeedlinkServer s = new SeedlinkServer(args.length > 0 ? Integer.parseInt(args[0]) : 18000);
        System.out.println("SeedlinkServer on localhost:" + s.getPort());
        s.start();
        Thread.sleep(Long.MAX_VALUE);
    }
}

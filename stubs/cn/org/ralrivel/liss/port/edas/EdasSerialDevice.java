// Stand-in for an EDAS-24 digitizer on a serial line, for SerialConnection (types EDAS and EDAS_REQ):
// writes one raw 24-bit EDAS frame a second (3 channels, 50 sps) built with EDAS3DataFrame.
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.liss.port.DataFrame;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Usage: EdasSerialDevice &lt;tty&gt; [seconds] — writes to one end of a pty pair (socat) until
 * the given number of frames is sent (default: run forever).
 */
public class EdasSerialDevice {
    public static final int RATE = 50;

    /** Sample i (counted from the epoch second 0) of channel ch (0 Z, 1 E, 2 N). */
    public static int sample(int ch, long i) {
        return (int) Math.round(10000 * (ch + 1) * Math.sin(2 * Math.PI * (i % RATE) / RATE));
    }

    public static byte[] frame(long sec) throws IOException {
        DataFrame[] dfs = new DataFrame[3];
        for (int ch = 0; ch < 3; ch++) {
            dfs[ch] = new DataFrame();
            dfs[ch].siteID = 1;
            dfs[ch].time = sec;
            dfs[ch].data = new int[RATE];
            for (int j = 0; j < RATE; j++)
                dfs[ch].data[j] = sample(ch, sec * RATE + j);
        }
        return EDAS3DataFrame.buildRawEDAS3DataFrame(dfs);
    }

    public static void run(OutputStream out, int seconds) throws IOException, InterruptedException {
        for (int n = 0; seconds <= 0 || n < seconds; n++) {
            long now = System.currentTimeMillis();
            out.write(frame(now / 1000));
            out.flush();
            Thread.sleep(1000 - now % 1000);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: EdasSerialDevice <tty> [seconds]");
            System.exit(1);
        }
        System.out.println("EDAS device writing frames to " + args[0]);
        run(new FileOutputStream(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
    }
}

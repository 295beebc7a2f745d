// Stand-in for an NMXP data source (an HRD/NAQS sending NMX data packets by UDP), for NmxpClient
// and NmxpPort: sends the packets of a synthetic signal, built with ca.syberia.packet, to localhost.
package cn.org.ralrivel.liss.port.syberia;

import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.DataPacket;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.PacketRingBuffer;
import ca.syberia.packet.SampleRateTable;
import ca.syberia.util.LittleEndian;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Usage: NmxpSource [host [port [seconds]]] (defaults localhost 32000, run forever).
 * Every second sends one packet per channel 0-2 of instrument 101: 100 samples at 100 sps.
 */
public class NmxpSource implements NmxPacketHandler {
    static final int ID = 101, RATE = 100, CHANNELS = 3;
    private final DatagramSocket socket;
    private final InetAddress host;
    private final int port;
    private final InternetPacketWrapper wrapper = new InternetPacketWrapper();

    NmxpSource(String host, int port) throws IOException {
        this.socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        this.host = InetAddress.getByName(host);
        this.port = port;
    }

    public void put(NmxPacket packet) {
        byte[] bytes = wrapper.makeWrappedPacket(packet);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, host, port));
        } catch (IOException ex) {
            System.err.println("send: " + ex);
        }
    }

    /** Compresses samples (after reference) into NMX bundles of first differences. */
    static byte[] bundles(int reference, int[] samples) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int ix = 0, prev = reference;
        while (ix < samples.length) {
            byte[] bundle = new byte[17];
            for (int g = 0; g < 4 && ix < samples.length; g++) {
                int off = 1 + 4 * g, code;
                if (ix + 4 <= samples.length && fits(samples, ix, 4, prev, 127)) {
                    for (int k = 0; k < 4; k++, ix++) { bundle[off + k] = (byte) (samples[ix] - prev); prev = samples[ix]; }
                    code = 1;
                } else if (ix + 2 <= samples.length && fits(samples, ix, 2, prev, 32767)) {
                    for (int k = 0; k < 4; k += 2, ix++) { LittleEndian.writeShort(bundle, off + k, (short) (samples[ix] - prev)); prev = samples[ix]; }
                    code = 2;
                } else {
                    LittleEndian.writeInt(bundle, off, samples[ix] - prev);
                    prev = samples[ix++];
                    code = 3;
                }
                bundle[0] |= code << (2 * g);
            }
            out.write(bundle, 0, 17);
        }
        return out.toByteArray();
    }

    private static boolean fits(int[] s, int ix, int n, int prev, int max) {
        for (int k = 0; k < n; k++, prev = s[ix + k - 1])
            if (Math.abs((long) s[ix + k] - prev) > max) return false;
        return true;
    }

    static DataPacket makePacket(int channel, int seq, long millis, int reference, int[] samples) throws IOException {
        byte[] data = bundles(reference, samples);
        byte[] guts = new byte[17 + data.length];
        guts[0] = DataPacket.PACKET_TYPE;
        LittleEndian.writeInt(guts, 1, (int) (millis / 1000));
        LittleEndian.writeShort(guts, 5, (short) (millis % 1000 * 10));
        LittleEndian.writeShort(guts, 7, (short) ID);
        LittleEndian.writeInt(guts, 9, seq);
        guts[13] = (byte) ((SampleRateTable.getIndex(RATE) << 3) | channel);
        LittleEndian.writeInt24(guts, 14, reference);
        System.arraycopy(data, 0, guts, 17, data.length);
        return new DataPacket(guts, seq);
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "localhost";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 32000;
        int seconds = args.length > 2 ? Integer.parseInt(args[2]) : Integer.MAX_VALUE;
        NmxpSource source = new NmxpSource(host, port);
        PacketRingBuffer[] buffers = new PacketRingBuffer[CHANNELS];
        int[] last = new int[CHANNELS];
        for (int c = 0; c < CHANNELS; c++)
            buffers[c] = new PacketRingBuffer(ChannelKey.getKeyOf(DataPacket.PACKET_TYPE, c, ID), 60, source);
        long start = System.currentTimeMillis() / 1000 * 1000;
        System.out.println("NmxpSource: instrument " + ID + ", channels 0-" + (CHANNELS - 1) + ", " + RATE + " sps to " + host + ":" + port);
        // Only data packets are sent, one per channel each second, while a real HRD or NAQS also
        // sends state-of-health packets, which clients of this source never receive.
        for (int seq = 1; seq <= seconds; seq++) {
            long millis = start + (seq - 1) * 1000L;
            Thread.sleep(Math.max(0, millis + 1000 - System.currentTimeMillis()));
            for (int c = 0; c < CHANNELS; c++) {
                int[] samples = new int[RATE];
                for (int ix = 0; ix < RATE; ix++) {
                    double t = (millis - start) / 1000.0 + (double) ix / RATE;
                    samples[ix] = (int) Math.round(1000 * Math.sin(2 * Math.PI * (c + 1) * t) + 200000 * Math.sin(2 * Math.PI * t / 60));
                }
                buffers[c].put(makePacket(c, seq, millis, last[c], samples));
                last[c] = samples[RATE - 1];
            }
        }
        source.socket.close();
    }
}

// Stand-in for a NaqsServer (TCP data server), for NaqsClient and NaqsPort: answers the connect
// message with a channel list and, once channels are requested, sends decompressed data
// packets (ca.syberia.packet.DecompDataPacket) of a synthetic signal every second. Localhost only.
package cn.org.ralrivel.liss.port.syberia;

import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.DecompDataPacket;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.util.BigEndian;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Usage: NaqsServer [port] (default 28000). Channels STN1.BHZ, STN1.BHN, STN1.BHE.
 */
public class NaqsServer implements Runnable {
    /**
     * The channel list is fixed at three channels of one instrument, unlike a real NaqsServer,
     * whose list follows the instruments it is receiving data from.
     */
    static final String[] NAMES = { "STN1.BHZ", "STN1.BHN", "STN1.BHE" };
    static final int ID = 101, RATE = 100, NMX_SIGNATURE = 0x7ABCDE0F, TIMSER_TYPE = 1;
    static final int CONNECT_MSG = 100, TIMSER_ADD_REQ = 120, CHANNEL_LIST = 150, ERROR_MSG = 190;
    private final Socket socket;

    NaqsServer(Socket socket) {
        this.socket = socket;
    }

    static int keyOf(int ix) {
        return ChannelKey.getKeyOf(TIMSER_TYPE, ix, ID);
    }

    static void sendHeader(DataOutputStream out, int type, int length) throws IOException {
        out.writeInt(NMX_SIGNATURE);
        out.writeInt(type);
        out.writeInt(length);
    }

    public void run() {
        InternetPacketWrapper wrapper = new InternetPacketWrapper();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            int[] keys = new int[0];
            int rate = RATE;
            while (keys.length == 0) {
                if (in.readInt() != NMX_SIGNATURE) throw new IOException("bad signature");
                int type = in.readInt(), length = in.readInt();
                byte[] body = new byte[length];
                in.readFully(body);
                if (type == CONNECT_MSG) {
                    byte[] list = new byte[4 + 16 * NAMES.length];
                    BigEndian.writeInt(list, 0, NAMES.length);
                    for (int ix = 0; ix < NAMES.length; ix++) {
                        BigEndian.writeInt(list, 4 + 16 * ix, keyOf(ix));
                        BigEndian.writeString(list, 8 + 16 * ix, NAMES[ix], 12);
                    }
                    sendHeader(out, CHANNEL_LIST, list.length);
                    out.write(list);
                } else if (type == TIMSER_ADD_REQ && length >= 16) {
                    keys = new int[BigEndian.readInt(body, 0)];
                    for (int ix = 0; ix < keys.length; ix++) keys[ix] = BigEndian.readInt(body, 4 + 4 * ix);
                    int requested = BigEndian.readInt(body, 8 + 4 * keys.length);
                    if (requested > 0) rate = requested;
                    System.out.println("NaqsServer: " + keys.length + " channels requested at " + rate + " sps");
                } else {
                    byte[] msg = ("unsupported message type " + type).getBytes();
                    sendHeader(out, ERROR_MSG, msg.length);
                    out.write(msg);
                }
                out.flush();
            }
            long start = System.currentTimeMillis() / 1000;
            for (long sec = start; ; sec++) {
                Thread.sleep(Math.max(0, (sec + 1) * 1000 - System.currentTimeMillis()));
                for (int key : keys) {
                    int[] samples = new int[rate];
                    for (int ix = 0; ix < rate; ix++)
                        samples[ix] = (int) Math.round(1000 * Math.sin(2 * Math.PI * ((key & 0xff) + 1) * (sec + (double) ix / rate)));
                    out.write(wrapper.makeWrappedPacket(new DecompDataPacket(key, sec, samples, rate, rate)));
                }
                out.flush();
            }
        } catch (Exception ex) {
            System.out.println("NaqsServer: client gone: " + ex);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 28000;
        // Listens only on the loopback address, so only local clients can connect, unlike a real
        // NaqsServer, which serves clients over the network.
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        System.out.println("NaqsServer listening on localhost:" + port);
        while (true) new Thread(new NaqsServer(server.accept())).start();
    }
}

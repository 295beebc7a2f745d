/*
 * Sends three datagrams to an NmxpClient port: 16 zero bytes, a wrapped log packet and a wrapped
 * data packet. getNmxPacket must throw on the zero bytes, and getDataPacket must then return the
 * data packet with its channel, instrument, rate and samples.
 */
package cn.org.ralrivel.liss.port.syberia;

import static org.junit.Assert.*;

import ca.syberia.packet.DataPacket;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.test.NmxPacketMaker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

public class NmxpClientTest {
    @Test
    public void receivesDataPacketAfterLogAndBadDatagram() throws Exception {
        int port;
        // Binds and frees a UDP socket just to pick a free port number.
        try (DatagramSocket s = new DatagramSocket()) { port = s.getLocalPort(); }
        NmxpClient client = new NmxpClient();
        client.setPort(port);
        int[] data = new int[80];
        // The values rise quadratically from -500. For example, i = 10 gives 100 / 4 - 500 = -475.
        for (int i = 0; i < data.length; i++) data[i] = i * i / 4 - 500;
        InternetPacketWrapper w = new InternetPacketWrapper();
        try (DatagramSocket out = new DatagramSocket()) {
            send(out, new byte[16], port);
            send(out, w.makeWrappedPacket(NmxPacketMaker.makeLogPacket(101, "hello", 1)), port);
            // The arguments are passed as is, and only the first packet of the result is sent.
            send(out, w.makeWrappedPacket(NmxPacketMaker.makeDataPackets(data, 1000.0, 40, 1000.0, 64, 101, 2)[0]), port);
        }
        try {
            client.getNmxPacket();
            // Reached only if the zero-byte datagram is accepted, which fails the test.
            fail("a datagram without packet must not pass");
        } catch (IOException expected) {
        }
        DataPacket dp = client.getDataPacket();
        client.close();
        assertEquals(2, dp.getChannel());
        assertEquals(101, dp.getInstrumentID());
        assertEquals(40, dp.getSampleRate());
        assertEquals(64, dp.getSamples().length);
        // Only the first 16 samples are compared.
        assertArrayEquals(Arrays.copyOf(data, 16), Arrays.copyOf(dp.getSamples(), 16));
    }

    private static void send(DatagramSocket out, byte[] b, int port) throws IOException {
        out.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
    }
}

/*
 * Runs the Guralp clients and ports against a GuralpDevice. It covers UDP blocks encoded to
 * miniSEED by GuralpPort, ping and block streaming over the UDP tunnel, fetching TCP blocks by
 * serial number, calibration commands over TCP, and a pulse calibration client loaded from Spring
 * XML that fires once when its schedule is due. Samples are checked against GuralpDevice.sample
 * using the absolute sample count.
 */
package cn.org.ralrivel.liss.port.guralp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.Socket;

import org.junit.Test;
import cn.org.ralrivel.liss.port.DeviceServer;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

public class GuralpTest {

    /**
     * The start time is floored to whole seconds and multiplied by RATE to give the index of the
     * first sample. At 100 Hz, 12345 ms gives 1200, so the block must start on a whole second.
     */
    private static void assertSignal(long startMillis, int[] data) {
        long n0 = startMillis / 1000 * GuralpDevice.RATE;
        for (int i = 0; i < data.length; i++)
            assertEquals("sample " + i, GuralpDevice.sample(n0 + i), data[i]);
    }

    @Test
    public void portEncodesTheUdpBlocksToMiniSeed() throws Exception {
        // Binds and releases a UDP socket just to learn a free port number that both sides can
        // use.
        DatagramSocket free = new DatagramSocket(0);
        final int port = free.getLocalPort();
        free.close();
        GuralpUDPClient client = new GuralpUDPClient();
        client.setHost("localhost");
        client.setPort(port);
        GuralpPort gp = new GuralpPort();
        gp.setGuarlpUDPClient(client);
        gp.setChannelDiscription(new String[] {"GD/TST/00/BHZ:BHE:BHN"});
        gp.openComServPort();
        Thread sender = new Thread() {
            public void run() {
                try {
                    // The argument 4 is passed as is. Exceptions are swallowed, so a sender
                    // failure is silent here.
                    new GuralpDevice().udp(port, 4);
                } catch (Exception e) {
                }
            }
        };
        sender.start();
        GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(gp.readMiniSeedFrame());
        gp.close();
        // Only BHZ is expected, so the first record must come from the first channel of the
        // description.
        assertEquals("GD.TST.00.BHZ", r.getNetwork() + "." + r.getStation() + "." + r.getLocID() + "." + r.getChannel());
        assertEquals(100.0, r.getSampleRate(), 1e-9);
        assertSignal(r.getStartTime().getTime(), r.getUData());
    }

    @Test
    public void tunnelAnswersPingAndStreamsBlocks() throws Exception {
        DeviceServer server = new GuralpDevice().serve("tunnel", 0);
        GuralpUDPTunnelClient client = new GuralpUDPTunnelClient();
        client.setHost("localhost");
        client.setPort(server.getPort());
        client.connect();
        // The ping must succeed before any block is read through the tunnel.
        assertTrue(client.ping());
        GuralpPacket p = client.getGuralpPacket();
        client.close();
        server.close();
        assertEquals("tstaz0", p.getStreamId());
        // The block must hold 100 samples.
        assertEquals(100, p.getSampleNumber());
        assertSignal(p.getStartTime().getTime(), p.getData());
    }

    @Test
    public void tcpServesBlocksBySerialNumber() throws Exception {
        DeviceServer server = new GuralpDevice().serve("tcp", 0);
        GuralpTCPClient client = new GuralpTCPClient("localhost", server.getPort());
        client.connect();
        int oldest = client.getOldestSerailNumber();
        // Asks for the block right after the oldest serial number, which the device must still
        // hold.
        GuralpPacket p = client.getBlock(oldest + 1);
        server.close();
        assertEquals("tstan0", p.getStreamId());
        // toString ends with the serial in hex, so serial 26 prints as serial=1a.
        assertTrue(p.toString().endsWith("serial=" + Integer.toHexString(oldest + 1)));
    }

    @Test
    public void calibrationIsAcceptedThenReportedInProgress() throws Exception {
        GuralpDevice device = new GuralpDevice();
        DeviceServer server = device.serve("tcp", 0);
        short[] status = new short[2];
        // Two calibration requests go in, each on its own connection to the same device. The first
        // must be accepted with status 1, and the second, while the first still runs, must report
        // 2.
        for (int i = 0; i < 2; i++) {
            Socket s = new Socket("localhost", server.getPort());
            GuralpCalibration cali = new GuralpCalibration(s.getInputStream(), s.getOutputStream());
            cali.setCaliType(GuralpCalibration.SINEWAVE);
            cali.setUnitType(GuralpCalibration.HZ);
            cali.setMinute((short) 2);
            cali.setAmplitude((short) 40);
            cali.setHz((short) 5);
            status[i] = cali.calibration();
            s.close();
        }
        server.close();
        assertEquals(1, status[0]);
        assertEquals(2, status[1]);
        // This is the command text the device logged for the first request, built from amplitude,
        // minutes, channels, frequency and wave type.
        assertEquals("40 %AMPLITUDE 2 MINUTE ALL 5 HZ SINEWAVE", device.commands.get(0));
    }

    @Test
    public void pulseScheduleDueNowCalibratesEachHostOnce() throws Exception {
        GuralpDevice device = new GuralpDevice();
        DeviceServer server = device.serve("tcp", 0);
        // The path is relative to the working directory. The bean's amplitude, minutes and wave
        // type come from this file, as the expected command below shows.
        FileSystemXmlApplicationContext ctx = new FileSystemXmlApplicationContext("run/GuralpCalibrationClient.xml");
        GuralpPulseCalibrationClient pulse = (GuralpPulseCalibrationClient) ctx.getBean("guralpPulseCalibrationClient");
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Day and hour are set to now so the schedule is due at once.
        pulse.setDayOfMonth(now.get(java.util.Calendar.DAY_OF_MONTH));
        pulse.setHourOfDay(now.get(java.util.Calendar.HOUR_OF_DAY));
        pulse.setHostPort(new String[] {"localhost:" + server.getPort()});
        Thread t = new Thread(pulse);
        t.setDaemon(true);
        t.start();
        // Waits up to 100 × 50 ms = 5 s for the first command to arrive.
        for (int i = 0; i < 100 && device.commands.isEmpty(); i++)
            Thread.sleep(50);
        for (int i = 0; i < 10; i++) { // cuts the waits after the command; the hour is still due, the month is done
            t.interrupt();
            Thread.sleep(100);
        }
        server.close();
        // Exactly one command for the single host shows that the schedule did not fire again.
        assertEquals("[80 %AMPLITUDE 3 MINUTE ALL SQUAREWAVE]", device.commands.toString());
    }
}

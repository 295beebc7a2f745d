/*
 * Starts an AltusDevice on a free port and reads one miniSEED record through a ComServPort set to
 * the Altus type. It checks that the network, station and location come from the channel
 * description and that the samples match AltusDevice.sample.
 */
package cn.org.ralrivel.liss.port.altus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.org.ralrivel.liss.port.ComServPort;
import cn.org.ralrivel.liss.port.ComServPortInf;
import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

public class AltusTest {

    @Test
    public void comServPortEncodesAltusPacketsToMiniSeed() throws Exception {
        // Port 0 lets the device bind any free port, which is read back with getPort.
        AltusDevice device = new AltusDevice(0);
        device.start();
        ComServPort port = new ComServPort("localhost", device.getPort());
        port.setDataType(ComServPortInf.DATA_TYPE_ALTUS);
        port.setChannelDiscription(new String[] {"GD/TST/00/BHE:BHN:BHZ"});
        port.openComServPort();
        port.setMaxCompressSamples(100);
        GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(port.readMiniSeedFrame());
        port.close();
        device.close();
        String chan = r.getChannel();
        assertEquals("GD.TST.00", r.getNetwork() + "." + r.getStation() + "." + r.getLocID());
        // Maps the channel's last letter to a component index in E, N, Z order, so BHN gives 1.
        int c = "ENZ".indexOf(chan.charAt(2));
        int[] data = r.getUData();
        // The i % RATE index assumes the record starts on a whole second, since sample takes the
        // index within a second.
        for (int i = 0; i < data.length; i++)
            assertEquals(chan + " sample " + i, AltusDevice.sample(i % AltusDevice.RATE, c), data[i]);
    }
}

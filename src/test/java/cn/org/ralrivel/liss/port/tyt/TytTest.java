/*
 * Reads one record from a TytDevice through ComServPort set to the TYT type. It checks that the
 * record is BHZ, starts on a whole second, and carries TytDevice.sample values for component 0.
 */
package cn.org.ralrivel.liss.port.tyt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.org.ralrivel.liss.port.ComServPort;
import cn.org.ralrivel.liss.port.ComServPortInf;
import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

public class TytTest {

    @Test
    public void comServPortEncodesTytFramesToMiniSeed() throws Exception {
        TytDevice device = new TytDevice(0);
        device.start();
        ComServPort port = new ComServPort("localhost", device.getPort());
        port.setDataType(ComServPortInf.DATA_TYPE_TYT);
        port.setChannelDiscription(new String[] {"GD/TST/00/BHZ:BHN:BHE"});
        port.openComServPort();
        port.setMaxCompressSamples(100);
        GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(port.readMiniSeedFrame());
        port.close();
        device.close();
        assertEquals("GD.TST.00.BHZ", r.getNetwork() + "." + r.getStation() + "." + r.getLocID() + "." + r.getChannel());
        // The whole-second start is what makes i % RATE below the index within the device's
        // second.
        assertEquals(0, r.getStartTime().getTime() % 1000);
        int[] data = r.getUData();
        for (int i = 0; i < data.length; i++)
            assertEquals("sample " + i, TytDevice.sample(i % TytDevice.RATE, 0), data[i]);
    }
}

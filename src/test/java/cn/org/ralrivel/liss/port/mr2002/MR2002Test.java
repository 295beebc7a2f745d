/*
 * Starts an MR2002 device simulation on a free port and reads it two ways: through MR2002ServPort
 * as miniSEED, and through a generic ComServPort set to the MR2002 data type as raw data frames.
 * Both tests compare each sample with MR2002Device.sample.
 */
package cn.org.ralrivel.liss.port.mr2002;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.org.ralrivel.liss.port.ComServPort;
import cn.org.ralrivel.liss.port.ComServPortInf;
import cn.org.ralrivel.liss.port.DataFrame;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

public class MR2002Test {

    @Test
    public void servPortEncodesTheDeviceFramesToMiniSeed() throws Exception {
        MR2002Device device = new MR2002Device(0, "(PASSWORD)");
        device.start();
        MR2002ServPort port = new MR2002ServPort("localhost", device.getPort(), "(PASSWORD)");
        port.setChannelDiscription(new String[] {"GD/TST/00/BHE:BHN:BHZ"});
        port.openComServPort();
        GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(port.readMiniSeedFrame());
        port.close();
        device.close();
        assertEquals("GD.TST.00.BHE", r.getNetwork() + "." + r.getStation() + "." + r.getLocID() + "." + r.getChannel());
        assertEquals(100.0, r.getSampleRate(), 1e-9);
        // Start time in whole seconds; at 100 sps sample i lies i/100 seconds later, so sample 250
        // is second t+2, index 50 within it, channel 0 (BHE).
        long t = r.getStartTime().getTime() / 1000;
        int[] data = r.getUData();
        for (int i = 0; i < data.length; i++)
            assertEquals("sample " + i, MR2002Device.sample(t + i / 100, i % 100, 0), data[i]);
    }

    @Test
    public void comServPortReadsTheDeviceSamplesWithoutTheirChecksumNibble() throws Exception {
        MR2002Device device = new MR2002Device(0, "(PASSWORD)");
        device.start();
        ComServPort port = new ComServPort("localhost", device.getPort());
        port.setDataType(ComServPortInf.DATA_TYPE_MR2002);
        port.setChannelDiscription(new String[] {"GD/TST/00/BHE:BHN:BHZ"});
        port.openComServPort();
        DataFrame[] dfs = null;
        // readDataFrame can return null, so it is tried up to five times; dfs is then indexed 0 to
        // 2, one frame per channel in the order of the description.
        for (int i = 0; i < 5 && dfs == null; i++)
            dfs = port.readDataFrame();
        port.close();
        device.close();
        for (int c = 0; c < 3; c++)
            for (int i = 0; i < dfs[c].data.length; i++)
                assertEquals("sample " + i, MR2002Device.sample(dfs[c].time, i, c), dfs[c].data[i]);
    }
}

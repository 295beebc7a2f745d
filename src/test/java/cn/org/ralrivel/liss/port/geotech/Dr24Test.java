/*
 * Reads one record from a Dr24Device through ComServPort set to the DR24 type and checks its
 * naming and samples. It then feeds GeoTechInputStream a 600-byte buffer holding only two marker
 * bytes followed by zeros and expects a null frame.
 */
package cn.org.ralrivel.liss.port.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import cn.org.ralrivel.liss.port.ComServPort;
import cn.org.ralrivel.liss.port.ComServPortInf;
import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

public class Dr24Test {

    @Test
    public void comServPortEncodesDr24PacketsToMiniSeed() throws Exception {
        Dr24Device device = new Dr24Device(0);
        device.start();
        ComServPort port = new ComServPort("localhost", device.getPort());
        port.setDataType(ComServPortInf.DATA_TYPE_DR24);
        port.setChannelDiscription(new String[] {"GD/TST/00/BHZ:BHN:BHE"});
        port.openComServPort();
        // This is set after the port opens and caps the samples packed into one record at 100.
        port.setMaxCompressSamples(100);
        GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(port.readMiniSeedFrame());
        port.close();
        device.close();
        String chan = r.getChannel();
        assertEquals("GD.TST.00", r.getNetwork() + "." + r.getStation() + "." + r.getLocID());
        // The component index follows Z, N, E order, matching BHZ:BHN:BHE, so BHE gives 2.
        int c = "ZNE".indexOf(chan.charAt(2));
        int[] data = r.getUData();
        // The i % RATE index assumes the record starts on a whole second of the device signal.
        for (int i = 0; i < data.length; i++)
            assertEquals(chan + " sample " + i, Dr24Device.sample(i % Dr24Device.RATE, c), data[i]);

        // a SYNC right before EOF (line noise) is an empty packet, skipped
        byte[] noise = new byte[600];
        // Only the first two bytes are set, and the other 598 stay zero.
        noise[0] = (byte) 0xE3;
        noise[1] = (byte) 0xE5;
        assertNull(new GeoTechInputStream(new ByteArrayInputStream(noise), new ByteArrayOutputStream(), "x",
                new String[] {"GD/TST/00/BHZ:BHN:BHE"}).readDataFrame());
    }
}

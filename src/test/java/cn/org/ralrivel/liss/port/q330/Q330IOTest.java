/*
 * Connects Q330IO to an in-process Q330Device and checks the per-channel sample rates it reports.
 * It then opens the data port, reads one packet, and checks the acknowledgement, the packet time
 * and the Steim1-decoded samples of three channels.
 */
package cn.org.ralrivel.liss.port.q330;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import edu.iris.dmc.seedcodec.Steim1;

public class Q330IOTest {

    @Test
    public void logsInAndReadsTheDataOfEachChannel() throws Exception {
        Q330Device device = new Q330Device(new int[] {0, 0});
        Q330IO q330 = new Q330IO();
        q330.setQ330comm(device);
        q330.connect();
        assertEquals(100.0, q330.getSampleRate(5), 0);
        assertEquals(200.0, q330.getSampleRate(6), 0);
        q330.openDataPort();
        Q330IO.QDP qdp = q330.getData();
        // The device keeps the last acknowledged sequence, which must equal this packet's, so
        // getData has acked what it returned.
        assertEquals(qdp.header.seq.get(), device.acked);
        Q330IO.DT_DATA d = (Q330IO.DT_DATA) qdp.body;
        // dataRecordSeq plus SEC_2000 must be within one second of one second ago.
        assertEquals(System.currentTimeMillis() / 1000 - 1, Q330Device.SEC_2000 + d.dataRecordSeq.get(), 1);
        assertEquals(3, d.DT_1D_vec.size());
        for (int c = 0; c < 3; c++) {
            Q330IO.DT_1D blk = (Q330IO.DT_1D) d.DT_1D_vec.get(c);
            // Decodes RATE samples with the block's preSamp passed as the Steim1 bias value.
            int[] s = Steim1.decode(blk.data, Q330Device.RATE, false, blk.preSamp.get());
            for (int i = 0; i < s.length; i++)
                assertEquals("channel " + c + " sample " + i, Q330Device.sample(i, c), s[i]);
        }
    }
}

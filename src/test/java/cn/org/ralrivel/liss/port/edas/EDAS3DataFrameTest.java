/*
 * Round-trips three EDAS3 frames. It builds raw bytes from three DataFrames that share site and
 * time, decodes them with DataFrameInputStream, and checks the time, the samples and the channel
 * codes taken from the description.
 */
package cn.org.ralrivel.liss.port.edas;

import static org.junit.Assert.*;

import cn.org.ralrivel.liss.port.DataFrame;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class EDAS3DataFrameTest {

    /** A raw 0x55AA frame as EDAS3DataFrame builds it reads back through DataFrameInputStream. */
    @Test
    public void builtFrameDecodes() throws Exception {
        DataFrame[] dfs = new DataFrame[3];
        for (int i = 0; i < 3; i++) {
            dfs[i] = new EDAS3DataFrame();
            dfs[i].siteID = 1;
            dfs[i].time = 1700000000L;
            dfs[i].data = new int[50];
            // Channel 0 runs from -25000 to 24000 in steps of 1000, and channel 1 is twice that,
            // so a swapped or sign-flipped channel shows up.
            for (int j = 0; j < 50; j++)
                dfs[i].data[j] = (j - 25) * 1000 * (i + 1);
        }
        byte[] b = EDAS3DataFrame.buildRawEDAS3DataFrame(dfs);
        DataFrameInputStream in = new DataFrameInputStream(new ByteArrayInputStream(b), "test",
                new String[] { "TJ/ANK/00/SHZ:SHE:SHN" });
        DataFrame[] got = in.readDataFrame();
        assertEquals(3, got.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(1700000000L, got[i].time);
            assertArrayEquals(dfs[i].data, got[i].data);
        }
        // Index 1 takes the second code of the colon-separated list, SHE.
        assertEquals("SHE", got[1].getChannelLocator().getChanCode());
    }
}

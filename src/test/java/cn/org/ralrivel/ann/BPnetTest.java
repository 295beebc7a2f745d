/*
 * Writes a 2-2-1 network in the ASCII weight format, converts it to the serialized format and
 * reads it back into a second BPnet. The reloaded net must match a hand computation for input (1,
 * 2) and give exactly the ASCII net's output for another input.
 */
package cn.org.ralrivel.ann;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BPnetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void asciiWeightsConvertedAndReadBackGiveTheSameNet() throws Exception {
        File txt = tmp.newFile("net.txt"), ser = new File(tmp.getRoot(), "net.sr");
        // 2-2-1 net: hidden = logsig(W1 x + b1), out = logsig(W2 h + b2)
        try (FileWriter w = new FileWriter(txt)) {
            // Layer count 3, the sizes 2 2 1, the rows of W1, b1 one value per line, then W2 and
            // b2.
            w.write("3\n2 2 1\n1 -1\n0.5 2\n0\n-1\n3 -2\n0.5\n");
        }
        BPnet ascii = new BPnet();
        ascii.readAsciiBPWeight(txt.getPath());
        ascii.writeBPWeight(ser.getPath());
        BPnet net = new BPnet();
        net.readBPWeight(ser.getPath());
        // For x = (1, 2): h1 = logsig(1 - 2 + 0) and h2 = logsig(0.5 + 4 - 1).
        double h1 = TranFunc.logSig(1 * 1 - 1 * 2), h2 = TranFunc.logSig(0.5 * 1 + 2 * 2 - 1);
        assertEquals(TranFunc.logSig(3 * h1 - 2 * h2 + 0.5), net.sim(new double[] { 1, 2 })[0], 1e-12);
        // Delta 0: the serialized weights must reproduce the output bit for bit.
        assertEquals(ascii.sim(new double[] { -3, 0.25 })[0], net.sim(new double[] { -3, 0.25 })[0], 0);
    }
}

/*
 * Writes command frames as raw bytes to a serial connection's output stream; writeCmd is
 * synchronized, so concurrent calls on one instance don't interleave frames.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.liss.port.edas.GenericFrame;

import java.io.IOException;

public class CmdFrameOutputStream {
    private SerialConnection scon;

    private String comport;

    public CmdFrameOutputStream(SerialConnection scon, String comport) {
        this.scon = scon;
        this.comport = comport;
    }

    public synchronized void writeCmd(GenericFrame gframe) throws IOException {
        scon.getOutputStream().write(gframe.getBytes());
    }
}

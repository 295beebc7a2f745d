/*
 * Declares how QDP packets move over a link: send, separate data and command receives, and a
 * command call returning a QDP.
 */
package cn.org.ralrivel.liss.port.q330;

import java.io.IOException;

public interface Q330CommInf {

    public void send(Q330IO.QDP q) throws java.io.IOException;

    public Q330IO.QDP dataReceive() throws java.io.IOException;

    public Q330IO.QDP commandReceive() throws java.io.IOException;

    public Q330IO.QDP command(Q330IO.QDP c) throws java.io.IOException;
}

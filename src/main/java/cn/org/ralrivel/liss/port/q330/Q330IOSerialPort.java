/*
 * Implements every method of the Q330 link interface with no I/O: send does nothing, and each
 * receive or command call returns null.
 */
package cn.org.ralrivel.liss.port.q330;

import java.io.IOException;

public class Q330IOSerialPort implements Q330CommInf {

    public void send(Q330IO.QDP d) throws IOException {

    }

    public Q330IO.QDP dataReceive() throws IOException {
        return null;
    }

    public Q330IO.QDP commandReceive() throws IOException {
        return null;
    }

    public Q330IO.QDP command(Q330IO.QDP c) throws IOException {
        return null;
    }

}

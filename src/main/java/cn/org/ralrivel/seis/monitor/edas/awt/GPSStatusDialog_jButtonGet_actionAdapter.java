/*
 * Forwards Get clicks on GPSStatusDialog to jButtonGet_actionPerformed, which queries the device
 * again and refreshes the displayed GPS fields.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GPSStatusDialog_jButtonGet_actionAdapter implements ActionListener {
    private GPSStatusDialog adaptee;

    GPSStatusDialog_jButtonGet_actionAdapter(GPSStatusDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonGet_actionPerformed(e);
    }
}

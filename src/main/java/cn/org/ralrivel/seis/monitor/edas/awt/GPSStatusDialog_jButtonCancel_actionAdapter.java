/*
 * Forwards Cancel clicks on GPSStatusDialog to its jButtonCancel_actionPerformed handler, which
 * disposes the dialog; the adapter holds the dialog it serves.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GPSStatusDialog_jButtonCancel_actionAdapter implements ActionListener {
    private GPSStatusDialog adaptee;

    GPSStatusDialog_jButtonCancel_actionAdapter(GPSStatusDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonCancel_actionPerformed(e);
    }
}

/*
 * Passes each action event to the stored GPSStatusDialog's jButtonCancel_actionPerformed, which
 * disposes that dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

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

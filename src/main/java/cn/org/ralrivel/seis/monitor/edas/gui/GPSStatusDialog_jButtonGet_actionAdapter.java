/*
 * Passes each action event to the stored GPSStatusDialog's jButtonGet_actionPerformed, which
 * re-queries and refills its fields.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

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

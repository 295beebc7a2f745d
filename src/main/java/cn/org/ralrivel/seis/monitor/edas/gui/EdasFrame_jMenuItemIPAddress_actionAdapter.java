/*
 * Passes each Manager > Set IP Address click to the frame's jMenuItemIPAddress_actionPerformed,
 * which opens the modal IP configuration dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemIPAddress_actionAdapter implements ActionListener {
    private EdasFrame adaptee;
    EdasFrame_jMenuItemIPAddress_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemIPAddress_actionPerformed(e);
    }
}

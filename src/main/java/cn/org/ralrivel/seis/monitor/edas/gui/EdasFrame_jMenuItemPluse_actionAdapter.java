/*
 * Passes each Calibration Param > Pulse click to the frame's jMenuItemPluse_actionPerformed, which
 * opens the modal pulse parameter dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemPluse_actionAdapter implements ActionListener {
    private EdasFrame adaptee;
    EdasFrame_jMenuItemPluse_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemPluse_actionPerformed(e);
    }
}

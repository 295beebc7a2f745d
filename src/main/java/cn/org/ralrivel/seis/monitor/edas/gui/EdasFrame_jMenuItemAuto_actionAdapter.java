/*
 * Passes each Trigger > Auto menu click to the frame's jMenuItemAuto_actionPerformed, using the
 * frame given at construction.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemAuto_actionAdapter implements ActionListener {
    private EdasFrame adaptee;
    EdasFrame_jMenuItemAuto_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemAuto_actionPerformed(e);
    }
}

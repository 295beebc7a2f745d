/*
 * Passes each Trigger > Clock click to the frame's jMenuItemClock_actionPerformed, which opens the
 * modal clock trigger dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemClock_actionAdapter implements ActionListener {
    private EdasFrame adaptee;
    EdasFrame_jMenuItemClock_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemClock_actionPerformed(e);
    }
}

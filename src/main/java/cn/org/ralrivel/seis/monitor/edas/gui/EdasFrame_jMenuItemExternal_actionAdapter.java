/*
 * Passes each Trigger > External click to the frame's jMenuItemExternal_actionPerformed, which
 * opens the modal external trigger dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemExternal_actionAdapter implements ActionListener {
    private EdasFrame adaptee;
    EdasFrame_jMenuItemExternal_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemExternal_actionPerformed(e);
    }
}

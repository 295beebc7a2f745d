/*
 * Passes each action event straight to jMenuItemResetFactory_actionPerformed on the EdasFrame
 * stored at construction, leaving the event unchanged.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemResetFactory_actionAdapter implements ActionListener {
    private EdasFrame adaptee;

    EdasFrame_jMenuItemResetFactory_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemResetFactory_actionPerformed(e);
    }
}

/*
 * Passes each action event straight to jMenuItemStartRandom_actionPerformed on the EdasFrame
 * stored at construction, leaving the event unchanged.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemStartRandom_actionAdapter implements ActionListener {
    private EdasFrame adaptee;

    EdasFrame_jMenuItemStartRandom_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemStartRandom_actionPerformed(e);
    }
}

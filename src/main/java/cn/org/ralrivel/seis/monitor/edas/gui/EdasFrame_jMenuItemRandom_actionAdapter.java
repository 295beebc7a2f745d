/*
 * Forwards every action event it receives to the EdasFrame given at construction, through its
 * jMenuItemRandom_actionPerformed, passing the event unchanged.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemRandom_actionAdapter implements ActionListener {
    private EdasFrame adaptee;

    EdasFrame_jMenuItemRandom_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemRandom_actionPerformed(e);
    }
}

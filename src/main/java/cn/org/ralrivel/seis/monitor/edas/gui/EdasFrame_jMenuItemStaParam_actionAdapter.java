/*
 * Forwards every action event it receives to the stored EdasFrame by calling its
 * jMenuItemStaParam_actionPerformed with that same event.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemStaParam_actionAdapter implements ActionListener {
    private EdasFrame adaptee;

    EdasFrame_jMenuItemStaParam_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemStaParam_actionPerformed(e);
    }
}

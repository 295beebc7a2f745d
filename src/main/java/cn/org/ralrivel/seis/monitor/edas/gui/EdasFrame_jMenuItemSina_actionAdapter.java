/*
 * Forwards every action event it receives to the stored EdasFrame by calling its
 * jMenuItemSina_actionPerformed with that same event.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemSina_actionAdapter implements ActionListener {
    private EdasFrame adaptee;

    EdasFrame_jMenuItemSina_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemSina_actionPerformed(e);
    }
}

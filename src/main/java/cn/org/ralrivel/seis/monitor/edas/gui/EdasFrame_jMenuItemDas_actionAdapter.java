/*
 * Passes each Config > Das Config click to the frame's jMenuItemDas_actionPerformed, which opens
 * the modal DAS dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemDas_actionAdapter implements ActionListener {
    private EdasFrame adaptee;
    EdasFrame_jMenuItemDas_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemDas_actionPerformed(e);
    }
}

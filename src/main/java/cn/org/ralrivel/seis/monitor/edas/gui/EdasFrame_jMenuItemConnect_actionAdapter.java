/*
 * Passes each File > Connect click to the frame's jMenuItemConnect_actionPerformed, which opens
 * the modal connect dialog centred on the frame.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemConnect_actionAdapter implements ActionListener {
    private EdasFrame adaptee;
    EdasFrame_jMenuItemConnect_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemConnect_actionPerformed(e);
    }
}

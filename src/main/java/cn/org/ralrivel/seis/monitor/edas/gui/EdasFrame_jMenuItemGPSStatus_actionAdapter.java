/*
 * Passes each Config > GPS Status click to the frame's jMenuItemGPSStatus_actionPerformed, which
 * opens the modal GPS status dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemGPSStatus_actionAdapter implements ActionListener {
    private EdasFrame adaptee;
    EdasFrame_jMenuItemGPSStatus_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemGPSStatus_actionPerformed(e);
    }
}

/*
 * Passes each Config > Enviroment click to the frame's jMenuItemEnv_actionPerformed, which opens
 * the modal environment dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemEnv_actionAdapter implements ActionListener {
    private EdasFrame adaptee;
    EdasFrame_jMenuItemEnv_actionAdapter(EdasFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItemEnv_actionPerformed(e);
    }
}

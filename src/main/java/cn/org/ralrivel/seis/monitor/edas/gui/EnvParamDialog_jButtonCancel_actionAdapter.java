/*
 * Passes each action event to the stored EnvParamDialog's jButtonCancel_actionPerformed, which
 * disposes that dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnvParamDialog_jButtonCancel_actionAdapter implements ActionListener {
    private EnvParamDialog adaptee;

    EnvParamDialog_jButtonCancel_actionAdapter(EnvParamDialog adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonCancel_actionPerformed(e);
    }
}

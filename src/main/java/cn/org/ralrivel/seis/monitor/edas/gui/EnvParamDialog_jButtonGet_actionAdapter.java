/*
 * Passes each action event to the stored EnvParamDialog's jButtonGet_actionPerformed, which
 * re-reads the readings into its fields.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnvParamDialog_jButtonGet_actionAdapter implements ActionListener {
    private EnvParamDialog adaptee;

    EnvParamDialog_jButtonGet_actionAdapter(EnvParamDialog adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonGet_actionPerformed(e);
    }
}

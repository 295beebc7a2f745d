/*
 * Forwards each action event from SineParamDialog's Cancel button to
 * jButtonCancel_actionPerformed, which disposes the dialog; jbInit registers it.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SineParamDialog_jButtonCancel_actionAdapter implements ActionListener{
    private SineParamDialog adaptee;
    SineParamDialog_jButtonCancel_actionAdapter(SineParamDialog adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonCancel_actionPerformed(e);
    }
}

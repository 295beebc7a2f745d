/*
 * Forwards each action event from RandomParamDialog's Cancel button to
 * jButtonCancel_actionPerformed, which disposes the dialog; jbInit registers it.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RandomParamDialog_jButtonCancel_actionAdapter implements ActionListener{
    private RandomParamDialog adaptee;
    RandomParamDialog_jButtonCancel_actionAdapter(RandomParamDialog adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonCancel_actionPerformed(e);
    }
}

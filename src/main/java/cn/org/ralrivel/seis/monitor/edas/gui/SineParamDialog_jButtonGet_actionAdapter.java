/*
 * Forwards each action event from SineParamDialog's Get button to jButtonGet_actionPerformed,
 * which rereads the device; jbInit registers it.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SineParamDialog_jButtonGet_actionAdapter implements ActionListener{
    private SineParamDialog adaptee;
    SineParamDialog_jButtonGet_actionAdapter(SineParamDialog adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonGet_actionPerformed(e);
    }
}

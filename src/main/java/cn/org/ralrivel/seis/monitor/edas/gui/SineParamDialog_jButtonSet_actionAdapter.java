/*
 * Forwards each action event from SineParamDialog's Set button to jButtonSet_actionPerformed,
 * which sends the settings; jbInit registers it.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SineParamDialog_jButtonSet_actionAdapter implements ActionListener{
    private SineParamDialog adaptee;
    SineParamDialog_jButtonSet_actionAdapter(SineParamDialog adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonSet_actionPerformed(e);
    }
}

/*
 * Forwards Set clicks on IPConfigDialog to jButtonSet_actionPerformed, which confirms with the
 * user, may send the fields, then closes.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPConfigDialog_jButtonSet_actionAdapter implements ActionListener {
    private IPConfigDialog adaptee;

    IPConfigDialog_jButtonSet_actionAdapter(IPConfigDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonSet_actionPerformed(e);
    }
}

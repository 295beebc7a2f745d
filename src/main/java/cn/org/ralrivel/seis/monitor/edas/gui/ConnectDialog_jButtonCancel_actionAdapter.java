/*
 * Forwards the Cancel button's action events to the ConnectDialog it was built with, which
 * disposes the dialog without connecting.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectDialog_jButtonCancel_actionAdapter implements ActionListener {
	
    private ConnectDialog adaptee;
    
    ConnectDialog_jButtonCancel_actionAdapter(ConnectDialog adaptee) {
        this.adaptee = adaptee;
    }
    
    public void actionPerformed(ActionEvent e) {
    	adaptee.jButtonCancel_actionPerformed(e);
    }
}

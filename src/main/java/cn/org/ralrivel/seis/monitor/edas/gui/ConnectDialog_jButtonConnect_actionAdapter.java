/*
 * Forwards the Connect button's action events to the ConnectDialog it was built with, which
 * applies the settings, connects and disposes itself.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectDialog_jButtonConnect_actionAdapter implements ActionListener {
	
    private ConnectDialog adaptee;
  
    ConnectDialog_jButtonConnect_actionAdapter(ConnectDialog adaptee) {
        this.adaptee = adaptee;
    }
    
    public void actionPerformed(ActionEvent e) {
    	adaptee.jButtonConnect_actionPerformed(e);
    }
}

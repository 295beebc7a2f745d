/*
 * Forwards the Connect button's action events to ConnectDialog.jButtonConnect_actionPerformed,
 * which connects and then closes the dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectDialog_jButtonConnect_actionAdapter
    implements ActionListener {
  private ConnectDialog adaptee;
  ConnectDialog_jButtonConnect_actionAdapter(ConnectDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonConnect_actionPerformed(e);
  }
}

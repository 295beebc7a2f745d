/*
 * Forwards the Set button's action events to DasDialog.jButtonSet_actionPerformed, which writes
 * the chosen settings and closes the dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Das_jButtonSet_actionAdapter implements ActionListener {
  private DasDialog adaptee;
  Das_jButtonSet_actionAdapter(DasDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonSet_actionPerformed(e);
  }
}

/*
 * Forwards the Get button's action events to DasDialog.jButtonGet_actionPerformed, which reads the
 * unit's settings into the dialog again.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Das_jButtonGet_actionAdapter implements ActionListener {
  private DasDialog adaptee;
  Das_jButtonGet_actionAdapter(DasDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonGet_actionPerformed(e);
  }
}

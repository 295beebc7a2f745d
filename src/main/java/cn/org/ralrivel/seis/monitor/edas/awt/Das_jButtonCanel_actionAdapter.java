/*
 * Forwards the Cancel button's action events to DasDialog.jButtonCanel_actionPerformed, which
 * closes the dialog without writing settings.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Das_jButtonCanel_actionAdapter implements ActionListener{
  private DasDialog adaptee;
  Das_jButtonCanel_actionAdapter(DasDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCanel_actionPerformed(e);
  }
}

/*
 * Forwards the Cancel button's action events to jButtonCancel_actionPerformed on the
 * SineParamDialog passed at construction, which closes it.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SineParamDialog_jButtonCancel_actionAdapter implements ActionListener{
  private SineParamDialog adaptee;
  SineParamDialog_jButtonCancel_actionAdapter(SineParamDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCancel_actionPerformed(e);
  }
}

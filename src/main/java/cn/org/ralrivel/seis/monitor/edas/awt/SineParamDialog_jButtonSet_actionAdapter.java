/*
 * Forwards the Set button's action events to the dialog's jButtonSet_actionPerformed, which sends
 * the sine settings to the device.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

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

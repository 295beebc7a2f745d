/*
 * Forwards the Get button's action events to the dialog's jButtonGet_actionPerformed, which
 * reloads the sine settings from the device.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SineParamDialog_jButtonGet_actionAdapter implements ActionListener{
  private SineParamDialog adaptee;
  SineParamDialog_jButtonGet_actionAdapter(SineParamDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonGet_actionPerformed(e);
  }
}

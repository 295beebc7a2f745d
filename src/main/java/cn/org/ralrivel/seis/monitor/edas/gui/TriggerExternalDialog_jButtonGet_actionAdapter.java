/*
 * Forwards the Get button's action events to the dialog's jButtonGet_actionPerformed, which
 * reloads the trigger settings from the device.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerExternalDialog_jButtonGet_actionAdapter implements ActionListener {
  private TriggerExternalDialog adaptee;
  TriggerExternalDialog_jButtonGet_actionAdapter(TriggerExternalDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonGet_actionPerformed(e);
  }
}

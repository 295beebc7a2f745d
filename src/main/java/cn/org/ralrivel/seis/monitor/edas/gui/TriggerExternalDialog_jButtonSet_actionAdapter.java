/*
 * Forwards the Set button's action events to the dialog's jButtonSet_actionPerformed, which writes
 * the edited trigger settings to the device.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerExternalDialog_jButtonSet_actionAdapter implements ActionListener {
  private TriggerExternalDialog adaptee;
  TriggerExternalDialog_jButtonSet_actionAdapter(TriggerExternalDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonSet_actionPerformed(e);
  }
}

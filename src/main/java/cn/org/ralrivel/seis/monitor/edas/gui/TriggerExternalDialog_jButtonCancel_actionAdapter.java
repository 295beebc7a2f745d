/*
 * Forwards the Cancel button's action events to the dialog's jButtonCancel_actionPerformed, which
 * disposes the dialog without writing to the device.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerExternalDialog_jButtonCancel_actionAdapter implements ActionListener {
  private TriggerExternalDialog adaptee;
  TriggerExternalDialog_jButtonCancel_actionAdapter(TriggerExternalDialog
      adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCancel_actionPerformed(e);
  }
}

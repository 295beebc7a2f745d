/*
 * Forwards Get button clicks to TriggerClockDialog.jButtonGet_actionPerformed, which reloads the
 * clock trigger settings from the device.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerClockDialog_jButtonGet_actionAdapter implements ActionListener{
  private TriggerClockDialog adaptee;
  TriggerClockDialog_jButtonGet_actionAdapter(TriggerClockDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonGet_actionPerformed(e);
  }
}

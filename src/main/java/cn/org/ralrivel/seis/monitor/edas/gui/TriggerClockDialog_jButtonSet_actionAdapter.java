/*
 * Forwards Set button clicks to TriggerClockDialog.jButtonSet_actionPerformed, which parses the
 * controls and sends them through toModel.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerClockDialog_jButtonSet_actionAdapter implements ActionListener{
  private TriggerClockDialog adaptee;
  TriggerClockDialog_jButtonSet_actionAdapter(TriggerClockDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonSet_actionPerformed(e);
  }
}

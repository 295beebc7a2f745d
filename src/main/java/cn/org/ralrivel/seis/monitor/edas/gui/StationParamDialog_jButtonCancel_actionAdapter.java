/*
 * Forwards Cancel button clicks to StationParamDialog.jButtonCancel_actionPerformed, which
 * disposes the dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StationParamDialog_jButtonCancel_actionAdapter implements ActionListener{
  private StationParamDialog adaptee;
  StationParamDialog_jButtonCancel_actionAdapter(StationParamDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCancel_actionPerformed(e);
  }
}

/*
 * Forwards Get button clicks to StationParamDialog.jButtonGet_actionPerformed, which rereads the
 * station record from the device into the fields.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StationParamDialog_jButtonGet_actionAdapter implements ActionListener{
  private StationParamDialog adaptee;
  StationParamDialog_jButtonGet_actionAdapter(StationParamDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonGet_actionPerformed(e);
  }
}

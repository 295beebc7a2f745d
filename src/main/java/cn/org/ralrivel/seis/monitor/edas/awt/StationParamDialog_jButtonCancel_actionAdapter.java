/*
 * Forwards the Cancel button's action events to jButtonCancel_actionPerformed on the
 * StationParamDialog given at construction, which disposes it.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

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

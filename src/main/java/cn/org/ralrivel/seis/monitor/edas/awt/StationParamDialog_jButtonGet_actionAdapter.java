/*
 * Forwards the Get button's action events to StationParamDialog.jButtonGet_actionPerformed, which
 * reloads the station fields from the device.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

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

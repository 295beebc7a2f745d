/*
 * Forwards Set button clicks to StationParamDialog.jButtonSet_actionPerformed, which sends the
 * edited fields to the device through toModel.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StationParamDialog_jButtonSet_actionAdapter implements ActionListener{
  private StationParamDialog adaptee;
  StationParamDialog_jButtonSet_actionAdapter(StationParamDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonSet_actionPerformed(e);
  }
}

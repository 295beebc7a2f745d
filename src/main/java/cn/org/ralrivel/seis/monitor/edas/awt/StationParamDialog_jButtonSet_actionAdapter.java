/*
 * Forwards the Set button's action events to StationParamDialog.jButtonSet_actionPerformed, which
 * sends the station fields and then closes the dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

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

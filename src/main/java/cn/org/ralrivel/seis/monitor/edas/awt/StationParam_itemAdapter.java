/*
 * Passes item changes from the card chooser to StationParamDialog.stationParam_itemStateChanged,
 * which shows the card named by the item.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class StationParam_itemAdapter implements ItemListener{
  private StationParamDialog adaptee;
  StationParam_itemAdapter(StationParamDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent ie) {
    adaptee.stationParam_itemStateChanged(ie);
  }
}

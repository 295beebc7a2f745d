/*
 * Forwards Set button events to its DasDialog, which sends the controls' values to the hardware.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Das_jButtonSet_actionAdapter implements ActionListener {
	
  private DasDialog adaptee;
  
  Das_jButtonSet_actionAdapter(DasDialog adaptee) {
    this.adaptee = adaptee;
  }
  
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonSet_actionPerformed(e);
  }
  
}

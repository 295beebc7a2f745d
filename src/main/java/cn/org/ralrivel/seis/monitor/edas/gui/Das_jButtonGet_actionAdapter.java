/*
 * Forwards Get button events to its DasDialog, which reads the hardware settings back into the
 * controls.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Das_jButtonGet_actionAdapter implements ActionListener {
	
  private DasDialog adaptee;
  
  Das_jButtonGet_actionAdapter(DasDialog adaptee) {
    this.adaptee = adaptee;
  }
  
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonGet_actionPerformed(e);
  }
  
}

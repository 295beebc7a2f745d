/*
 * Forwards Cancel button events to its DasDialog, which disposes the dialog without sending
 * settings.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Das_jButtonCanel_actionAdapter implements ActionListener {
	
  private DasDialog adaptee;
  
  Das_jButtonCanel_actionAdapter(DasDialog adaptee) {
    this.adaptee = adaptee;
  }
  
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCanel_actionPerformed(e);
  }
  
}

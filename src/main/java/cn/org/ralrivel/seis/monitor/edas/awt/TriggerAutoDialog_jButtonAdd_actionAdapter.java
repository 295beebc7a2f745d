/*
 * Forwards the Add button's action to jButtonAdd_actionPerformed, which passes code 99 to toMode
 * and then disposes the dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerAutoDialog_jButtonAdd_actionAdapter implements ActionListener {
	private TriggerAutoDialog adaptee;
	TriggerAutoDialog_jButtonAdd_actionAdapter(TriggerAutoDialog adaptee) {
	    this.adaptee = adaptee;
	  }
	  public void actionPerformed(ActionEvent e) {
	    adaptee.jButtonAdd_actionPerformed(e);
	  }

	
}

/*
 * Forwards the Cancel button's action to jButtonCancel_actionPerformed, which disposes the dialog
 * without calling toMode or sending anything.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerAutoDialog_jButtonCancel_actionAdapter implements ActionListener {
	private TriggerAutoDialog adaptee;

	TriggerAutoDialog_jButtonCancel_actionAdapter(TriggerAutoDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonCancel_actionPerformed(e);
	}
}

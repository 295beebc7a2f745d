/*
 * Forwards the Delete button's action to jButtonDelete_actionPerformed, which passes the negated
 * 1-based list position to toMode, then disposes.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerAutoDialog_jButtonDelete_actionAdapter implements ActionListener {
	private TriggerAutoDialog adaptee;

	TriggerAutoDialog_jButtonDelete_actionAdapter(TriggerAutoDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonDelete_actionPerformed(e);
	}
}

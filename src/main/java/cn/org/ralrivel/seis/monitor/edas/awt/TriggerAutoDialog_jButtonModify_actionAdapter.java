/*
 * Forwards the Modify button's action to jButtonModify_actionPerformed, which passes the 1-based
 * selected list position to toMode, then disposes.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerAutoDialog_jButtonModify_actionAdapter implements ActionListener {
	private TriggerAutoDialog adaptee;

	TriggerAutoDialog_jButtonModify_actionAdapter(TriggerAutoDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonModify_actionPerformed(e);
	}
}

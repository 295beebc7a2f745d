/*
 * Routes the Cancel button's action events to TriggerExternalDialog.jButtonCancel_actionPerformed,
 * which disposes the dialog this adapter was constructed with.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerExternalDialog_jButtonCancel_actionAdapter implements
		ActionListener {
	private TriggerExternalDialog adaptee;

	TriggerExternalDialog_jButtonCancel_actionAdapter(
			TriggerExternalDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonCancel_actionPerformed(e);
	}
}

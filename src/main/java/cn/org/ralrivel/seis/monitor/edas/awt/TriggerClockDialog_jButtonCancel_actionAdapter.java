/*
 * Routes the Cancel button's action events to TriggerClockDialog.jButtonCancel_actionPerformed,
 * which disposes the dialog held by this adapter.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerClockDialog_jButtonCancel_actionAdapter implements
		ActionListener {
	private TriggerClockDialog adaptee;

	TriggerClockDialog_jButtonCancel_actionAdapter(TriggerClockDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonCancel_actionPerformed(e);
	}
}

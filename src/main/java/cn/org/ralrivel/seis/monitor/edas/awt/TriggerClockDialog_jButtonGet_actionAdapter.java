/*
 * Routes the Get button's action events to TriggerClockDialog.jButtonGet_actionPerformed, which
 * rereads the clock trigger settings into the dialog's fields.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerClockDialog_jButtonGet_actionAdapter implements
		ActionListener {
	private TriggerClockDialog adaptee;

	TriggerClockDialog_jButtonGet_actionAdapter(TriggerClockDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonGet_actionPerformed(e);
	}
}

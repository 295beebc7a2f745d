/*
 * Routes the Set button's action events to TriggerClockDialog.jButtonSet_actionPerformed, which
 * sends the fields to the device and then closes the dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerClockDialog_jButtonSet_actionAdapter implements
		ActionListener {
	private TriggerClockDialog adaptee;

	TriggerClockDialog_jButtonSet_actionAdapter(TriggerClockDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonSet_actionPerformed(e);
	}
}

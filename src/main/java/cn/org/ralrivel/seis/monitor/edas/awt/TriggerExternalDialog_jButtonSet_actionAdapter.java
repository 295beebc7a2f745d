/*
 * Routes the Set button's action events to TriggerExternalDialog.jButtonSet_actionPerformed, which
 * sends the fields to the device and then closes the dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerExternalDialog_jButtonSet_actionAdapter implements
		ActionListener {
	private TriggerExternalDialog adaptee;

	TriggerExternalDialog_jButtonSet_actionAdapter(TriggerExternalDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonSet_actionPerformed(e);
	}
}

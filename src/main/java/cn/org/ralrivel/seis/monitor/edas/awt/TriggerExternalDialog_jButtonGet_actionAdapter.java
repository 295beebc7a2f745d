/*
 * Routes the Get button's action events to TriggerExternalDialog.jButtonGet_actionPerformed, which
 * rereads the external trigger settings into the dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerExternalDialog_jButtonGet_actionAdapter implements
		ActionListener {
	private TriggerExternalDialog adaptee;

	TriggerExternalDialog_jButtonGet_actionAdapter(TriggerExternalDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonGet_actionPerformed(e);
	}
}

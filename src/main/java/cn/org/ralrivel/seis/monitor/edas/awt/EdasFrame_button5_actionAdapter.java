/*
 * Action listener that holds one EdasFrame and passes each ActionEvent, unchanged, to its
 * button5_actionPerformed method.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;

class EdasFrame_button5_actionAdapter implements java.awt.event.ActionListener{
	private EdasFrame adaptee;

	EdasFrame_button5_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.button5_actionPerformed(e);
	}
}

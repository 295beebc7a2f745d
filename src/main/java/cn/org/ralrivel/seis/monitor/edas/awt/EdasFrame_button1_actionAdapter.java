/*
 * Forwards clicks from the Ud V button to EdasFrame.button1_actionPerformed, which zooms
 * wavePaint[0] in.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_button1_actionAdapter implements ActionListener {
	private EdasFrame adaptee;

	EdasFrame_button1_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.button1_actionPerformed(e);
	}
}

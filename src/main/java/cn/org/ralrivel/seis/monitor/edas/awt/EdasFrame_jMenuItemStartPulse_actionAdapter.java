/*
 * Action listener bound to one EdasFrame; every ActionEvent it receives goes, unchanged, to that
 * frame's jMenuItemStartPulse_actionPerformed method.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;

class EdasFrame_jMenuItemStartPulse_actionAdapter implements java.awt.event.ActionListener{
	private EdasFrame adaptee;

	EdasFrame_jMenuItemStartPulse_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuItemStartPulse_actionPerformed(e);
	}
}

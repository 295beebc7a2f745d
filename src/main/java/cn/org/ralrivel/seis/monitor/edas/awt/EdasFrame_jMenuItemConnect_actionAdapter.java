/*
 * Action listener bound to one EdasFrame; every ActionEvent it receives goes, unchanged, to that
 * frame's jMenuItemConnect_actionPerformed method.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;

class EdasFrame_jMenuItemConnect_actionAdapter implements java.awt.event.ActionListener{
	private EdasFrame adaptee;

	EdasFrame_jMenuItemConnect_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuItemConnect_actionPerformed(e);
	}
}

/*
 * Action listener bound to one EdasFrame; every ActionEvent it receives goes, unchanged, to that
 * frame's jMenuItemExternal_actionPerformed method.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;

class EdasFrame_jMenuItemExternal_actionAdapter implements java.awt.event.ActionListener{
	private EdasFrame adaptee;

	EdasFrame_jMenuItemExternal_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuItemExternal_actionPerformed(e);
	}
}

/*
 * Action listener that holds one EdasFrame and hands each ActionEvent, unchanged, to that frame's
 * jMenuItemEnv_actionPerformed method.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;

class EdasFrame_jMenuItemEnv_actionAdapter implements java.awt.event.ActionListener{
	private EdasFrame adaptee;

	EdasFrame_jMenuItemEnv_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuItemEnv_actionPerformed(e);
	}
}

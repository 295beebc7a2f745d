/*
 * Action listener that holds one EdasFrame and hands each ActionEvent, unchanged, to that frame's
 * jMenuItemClock_actionPerformed method.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;

class EdasFrame_jMenuItemClock_actionAdapter implements java.awt.event.ActionListener{
	private EdasFrame adaptee;

	EdasFrame_jMenuItemClock_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuItemClock_actionPerformed(e);
	}
}

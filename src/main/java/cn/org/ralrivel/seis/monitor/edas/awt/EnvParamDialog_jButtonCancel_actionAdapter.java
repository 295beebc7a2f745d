/*
 * Action listener bound to one EnvParamDialog; every ActionEvent it receives goes, unchanged, to
 * that dialog's jButtonCancel_actionPerformed method.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;

class EnvParamDialog_jButtonCancel_actionAdapter implements java.awt.event.ActionListener {
	private EnvParamDialog adaptee;

	EnvParamDialog_jButtonCancel_actionAdapter(EnvParamDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonCancel_actionPerformed(e);
	}
}

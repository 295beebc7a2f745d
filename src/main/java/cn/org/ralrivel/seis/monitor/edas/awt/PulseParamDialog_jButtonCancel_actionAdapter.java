/*
 * Forwards clicks on the Cancel button to the PulseParamDialog it was built with, whose handler
 * simply closes the dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PulseParamDialog_jButtonCancel_actionAdapter implements ActionListener
{
	PulseParamDialog_jButtonCancel_actionAdapter(PulseParamDialog adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jButtonCancel_actionPerformed(e);
	}

	private PulseParamDialog adaptee;
}

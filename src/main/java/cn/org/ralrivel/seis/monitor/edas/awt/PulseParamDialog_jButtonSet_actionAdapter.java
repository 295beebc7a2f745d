/*
 * Forwards clicks on the Set button to its PulseParamDialog, whose handler sends the form values
 * to the device and closes the dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PulseParamDialog_jButtonSet_actionAdapter implements ActionListener
{
	PulseParamDialog_jButtonSet_actionAdapter(PulseParamDialog adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jButtonSet_actionPerformed(e);
	}

	private PulseParamDialog adaptee;
}

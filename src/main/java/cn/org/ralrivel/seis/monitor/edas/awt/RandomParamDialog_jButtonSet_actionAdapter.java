/*
 * Forwards clicks on the Set button to its RandomParamDialog, whose handler sends the form values
 * to the device and closes the dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RandomParamDialog_jButtonSet_actionAdapter implements ActionListener
{
	RandomParamDialog_jButtonSet_actionAdapter(RandomParamDialog adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jButtonSet_actionPerformed(e);
	}

	private RandomParamDialog adaptee;
}

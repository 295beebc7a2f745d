/*
 * Forwards clicks on the Get button to its RandomParamDialog, whose handler queries the device
 * again and refreshes every form field.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RandomParamDialog_jButtonGet_actionAdapter implements ActionListener
{
	RandomParamDialog_jButtonGet_actionAdapter(RandomParamDialog adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jButtonGet_actionPerformed(e);
	}

	private RandomParamDialog adaptee;
}

/*
 * Forwards each click of the PulseParamDialog Cancel button to jButtonCancel_actionPerformed,
 * which disposes the dialog and discards any edits not yet sent.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PulseParamDialog_jButtonCancel_actionAdapter implements ActionListener 
{
	private PulseParamDialog adaptee;

	PulseParamDialog_jButtonCancel_actionAdapter(PulseParamDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) 
	{
		adaptee.jButtonCancel_actionPerformed(e);
	}
}

/*
 * Forwards each Set click to PulseParamDialog.jButtonSet_actionPerformed, which converts the form
 * into a new calibration record and sends it to the device.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PulseParamDialog_jButtonSet_actionAdapter implements ActionListener 
{
	private PulseParamDialog adaptee;

	PulseParamDialog_jButtonSet_actionAdapter(PulseParamDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) 
	{
		adaptee.jButtonSet_actionPerformed(e);
	}
}

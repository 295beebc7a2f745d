/*
 * Forwards each Get click to PulseParamDialog.jButtonGet_actionPerformed, which reloads the
 * calibration record from the device and refreshes the switch, time, amplitude and width.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PulseParamDialog_jButtonGet_actionAdapter implements ActionListener 
{
	private PulseParamDialog adaptee;

	PulseParamDialog_jButtonGet_actionAdapter(PulseParamDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) 
	{
		adaptee.jButtonGet_actionPerformed(e);
	}
}

/*
 * Forwards each Get button click to IPConfigDialog.jButtonGet_actionPerformed, which re-reads the
 * address, netmask and gateway from the device into the fields.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPConfigDialog_jButtonGet_actionAdapter implements ActionListener 
{
	private IPConfigDialog adaptee;

	IPConfigDialog_jButtonGet_actionAdapter(IPConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) 
	{
		adaptee.jButtonGet_actionPerformed(e);
	}
}

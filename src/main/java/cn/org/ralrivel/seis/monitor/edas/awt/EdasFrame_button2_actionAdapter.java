/*
 * Forwards clicks from the Ud ^ button to EdasFrame.button2_actionPerformed, which zooms
 * wavePaint[0] out.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_button2_actionAdapter implements ActionListener{
	private EdasFrame adaptee;
	EdasFrame_button2_actionAdapter (EdasFrame adaptee){
		this.adaptee=adaptee;
	}
	public void actionPerformed(ActionEvent e){
		adaptee.button2_actionPerformed(e);
	}
}

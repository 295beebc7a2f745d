/*
 * Forwards clicks from the Ew ^ button to EdasFrame.button4_actionPerformed, which zooms
 * wavePaint[1] out.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_button4_actionAdapter implements ActionListener{
	private EdasFrame adaptee;
	EdasFrame_button4_actionAdapter(EdasFrame adaptee){
		this.adaptee=adaptee;
	}
	public void actionPerformed(ActionEvent e){
		adaptee.button4_actionPerformed(e);
	}
}

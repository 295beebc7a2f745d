/*
 * Forwards clicks from the Ew V button to EdasFrame.button3_actionPerformed, which zooms
 * wavePaint[1] in.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_button3_actionAdapter implements ActionListener{
	private EdasFrame adaptee;
	EdasFrame_button3_actionAdapter (EdasFrame adaptee){
		this.adaptee=adaptee;
	}
	public void actionPerformed(ActionEvent e){
		adaptee.button3_actionPerformed(e);
	}
}

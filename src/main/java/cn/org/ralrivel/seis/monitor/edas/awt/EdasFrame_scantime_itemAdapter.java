/*
 * Item listener that holds one EdasFrame and passes each ItemEvent, unchanged, to its
 * scantime_itemStateChanged method.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;

class EdasFrame_scantime_itemAdapter implements java.awt.event.ItemListener {
	private EdasFrame adaptee;
	EdasFrame_scantime_itemAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}
	public void itemStateChanged(ItemEvent ie) {
		adaptee.scantime_itemStateChanged(ie);
	}

}

/*
 * Forwards each item state change from the control it is registered on to
 * TriggerAutoDialog.trigMeth_itemStateChanged, keeping the dialog as its only state.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TriggerAutoDialog_trigMeth_itemAdapter implements
		ItemListener {
	private TriggerAutoDialog adaptee;

	TriggerAutoDialog_trigMeth_itemAdapter(TriggerAutoDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void itemStateChanged(ItemEvent ie) {
		adaptee.trigMeth_itemStateChanged(ie);
	}
}

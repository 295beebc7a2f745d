/*
 * Relays item state changes to TriggerAutoDialog.TriggerAutoParam_itemStateChanged, passing the
 * event unchanged to the dialog given at construction.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TriggerAuto_itemAdapter implements ItemListener {
	private TriggerAutoDialog adaptee;

	TriggerAuto_itemAdapter(TriggerAutoDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void itemStateChanged(ItemEvent ie) {
		adaptee.TriggerAutoParam_itemStateChanged(ie);
	}
}

/*
 * Forwards trigger-list selection changes to listTrigger_itemStateChanged, which refills both
 * parameter cards from the record at that index.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TriggerAutoDialog_listTrigger_itemAdapter implements ItemListener {
	private TriggerAutoDialog adaptee;

	TriggerAutoDialog_listTrigger_itemAdapter(TriggerAutoDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void itemStateChanged(ItemEvent ie) {
		adaptee.listTrigger_itemStateChanged(ie);
	}
}

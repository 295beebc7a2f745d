/*
 * Forwards item events from the detect-level choice to detectLevel_itemStateChanged, which writes
 * that preset's values into the parameter fields.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TriggerAutoDialog_detectLevel_itemAdapter implements ItemListener {
	private TriggerAutoDialog adaptee;

	TriggerAutoDialog_detectLevel_itemAdapter(TriggerAutoDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void itemStateChanged(ItemEvent ie) {
		adaptee.detectLevel_itemStateChanged(ie);
	}
}

/*
 * Bounded first-in first-out queue over a LinkedList. addBack appends, drops the oldest element
 * once the size exceeds maxQueueSize, then sends each registered QueueAddElementEventListener an
 * event that carries queueID and the added object. addBackNoNotify is the same append without the
 * event. popFront, getFront and getBack act on the list directly, so on an empty queue they throw
 * NoSuchElementException, while at returns null for an out-of-range index.
 */
package cn.org.ralrivel.util;

import java.util.LinkedList;

import javax.swing.event.EventListenerList;

/**
 * Queue capped at maxQueueSize: adding to a full queue drops the front element.
 */
public class FixQueue {
	protected EventListenerList listenerList = new EventListenerList();
	private LinkedList list = new LinkedList();
	private int maxQueueSize;
	protected String queueID = "";

	public FixQueue(int newMaxQueueSize, String queueID) {
		maxQueueSize = newMaxQueueSize;
		this.queueID = queueID;
	}

	public synchronized void addQueueAddElementEventListener(QueueAddElementEventListener l) {
		listenerList.add(QueueAddElementEventListener.class, l);
	}

	public synchronized void removeQueueAddElementEventListener(QueueAddElementEventListener l) {
		listenerList.remove(QueueAddElementEventListener.class, l);
	}

	protected void fireQueueAddElementEventListener(QueueAddElementEvent e) {
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList keeps class and listener pairs in one array, so the loop steps by two
		// from the end and calls the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == QueueAddElementEventListener.class) {
				((QueueAddElementEventListener) listeners[i + 1]).QueueAddElementHandler(e);
			}
		}
	}

	/** Appends, drops the front when over capacity, then notifies listeners. */
	public void addBack(Object obj) {
		addBackNoNotify(obj);
		fireQueueAddElementEventListener(new QueueAddElementEvent(this, queueID, obj));
	}

	protected void addBackNoNotify(Object obj) {
		list.addLast(obj);
		// Only one element is dropped per add, so with maxQueueSize 0 the queue is empty after
		// each addBack, although listeners still receive the added object.
		if (list.size() > maxQueueSize) list.removeFirst();
	}

	public void popFront() {
		list.removeFirst();
	}

	public void removeAll() {
		list.clear();
	}

	public Object getFront() {
		return list.getFirst();
	}

	public Object getBack() {
		return list.getLast();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	/** Null when index is out of range. */
	public Object at(int index) {
		if (index < 0 || index >= list.size()) return null;
		return list.get(index);
	}

	public int getSize() {
		return list.size();
	}
}

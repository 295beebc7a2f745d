/*
 * Bounded queue of key/value pairs kept twice: a linked list of entries for order and a hashtable
 * for lookup by key. insert places a Comparable value in ascending order and skips equal values;
 * addBack appends in arrival order and notifies registered QueueAddElementEventListener objects,
 * while addBackNoNotify appends silently. After any add, the front entry leaves both structures
 * once the size passes maxQueueSize.
 */
package cn.org.ralrivel.util;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

public class FixHashQueue  {
   	protected EventListenerList listenerList =
       new EventListenerList();
private LinkedList list ;
    private Hashtable hashtable = new Hashtable();
    private int maxQueueSize;
	protected String queueID="";
	static Logger logger = Logger.getLogger(FixHashQueue.class.getName());

    public FixHashQueue(int newMaxQueueSize,String queueID) {
		maxQueueSize=newMaxQueueSize;
        list=new LinkedList();
		this.queueID=queueID;
    }
public synchronized int getListenerCount(){
		return listenerList.getListenerCount();
	}
public synchronized void addQueueAddElementEventListener(QueueAddElementEventListener l) {
	listenerList.add(QueueAddElementEventListener.class, l);
}
public synchronized void removeQueueAddElementEventListener(QueueAddElementEventListener l) {
	listenerList.remove(QueueAddElementEventListener.class, l);
}
protected void fireQueueAddElementEventListener(QueueAddElementEvent e){
	Object[] listeners = listenerList.getListenerList();
	// The listener array holds class/listener pairs, hence the step of 2; walking from the end
	// reaches the latest-registered listener first.
	for (int i = listeners.length-2; i>=0; i-=2) {
		if (listeners[i]==QueueAddElementEventListener.class) {
			((QueueAddElementEventListener)listeners[i+1]).QueueAddElementHandler(e);
		}
	}
}


	/**
	 * Returns the slot that keeps values ascending, or -1 for an equal value. With 10,20,30 and
	 * 25: 30 is larger, 10 smaller, and the backward scan stops at 20, giving 2.
	 */
	private int getIndex(Object obj){
		Comparable gmsr=(Comparable)obj;
		int index=list.size();
		if (index == 0) return 0;
		Comparable msr=null;
		msr=(Comparable)at0(index-1);		
		int r=gmsr.compareTo(msr);
		if (r>0) return index;
		if(r==0) {
				logger.debug("shit 1");
				return -1;
		}
	
		msr=(Comparable)at0(0);		
		r=gmsr.compareTo(msr);
		if (r<0) return 0;
		if (r==0) return -1;

		//r>0
		for(index--;index>-1;index--){			
			msr=(Comparable)at0(index);
			r=gmsr.compareTo(msr);
			if(r>0)  return index +1;
			if(r<0) continue;
			return -1;
		}
		logger.debug("shit");
		return index;
	}
    public void insert(Object key, Object value) {
		int index=-1;
		try{
			index=getIndex(value);
		}catch(Exception ex){
			logger.warn(ex.getMessage(),ex);
		}
		// -1 covers both an equal value and a failed comparison, such as a value that is not
		// Comparable; nothing is stored then.
		if(index<0) return ;
        hashtable.put(key,value);
		list.add(index,new Entry(key,value));

		// A value smaller than everything in a full queue goes to slot 0 and is dropped at once.
		if(list.size()>maxQueueSize) popFront0();
    }

    
    public void remove(Object key) {
        Object value=hashtable.get(key);
        hashtable.remove(key);
		list.remove(new Entry(key,value));
    }
     public void addBack(Object key,Object value){
        hashtable.put(key,value);
		list.addLast(new Entry(key,value));
		if(list.size()>maxQueueSize) popFront0();
		fireQueueAddElementEventListener(new QueueAddElementEvent(this,queueID,value));
    }
	protected void addBackNoNotify(Object key,Object value){
        hashtable.put(key,value);
		list.addLast(new Entry(key,value));
		if(list.size()>maxQueueSize) popFront0();		
    }

	public Object getFront(){	 
		 // getFirst throws NoSuchElementException on an empty queue, as do getBack and popFront.
		 Entry entry=(Entry)list.getFirst();
		 return  entry.value;
	 }
	 public  Object getBack(){		
		 Entry entry=(Entry)list.getLast();
		 return entry.value;
	 }
	 public boolean isEmpty() {
		 return list.isEmpty();
	 }

		public void popFront(){

				popFront0();
		}
		private void popFront0(){
			Entry entry=(Entry)list.getFirst();
			 // The key leaves the hashtable too, keeping lookups by key in step with the list.
			 hashtable.remove(entry.key);
			 list.removeFirst();
		}
		public Object at(int index){
			if(index<0 || index>=list.size()) return null;
			Entry entry=(Entry)list.get(index);
			return entry.getValue();
		}
		private Object at0(int index){
			if(index<0 || index>=list.size()) return null;
			Entry entry=(Entry)list.get(index);
			return entry.getValue();
		}
		public Object at(Object key){
			return hashtable.get(key);
		}
		

	public int getSize(){
				return list.size();
	}
	public int getMaxQueueSize(){
		return maxQueueSize;
	}
}

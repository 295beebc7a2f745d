/*
 * Event that FixHashQueue passes to listeners when addBack appends a value, carrying the queue's
 * ID and that value, with the queue as source.
 */
package cn.org.ralrivel.util;

import java.util.EventObject;

public class QueueAddElementEvent extends EventObject {
	private String queueID;
	private Object value;

	/**
	 * Constructor for QueueAddElementEvent
	 * @param source
	 */
	public QueueAddElementEvent(Object source,String queueID,Object value) {
		super(source);
		this.queueID=queueID;
		this.value=value;		
	}
	public String getQueueID(){
        return queueID;
    }
	public Object getValue(){
		return value;
	}

}

/*
 * Callback FixHashQueue calls on each registered listener per addBack.
 */
package cn.org.ralrivel.util;

import java.util.EventListener;

public interface QueueAddElementEventListener  extends EventListener{


       public abstract void QueueAddElementHandler(QueueAddElementEvent e);
}

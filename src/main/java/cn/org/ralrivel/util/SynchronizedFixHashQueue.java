/*
 * Wraps each FixHashQueue operation in a per-instance reader/writer controller so that multiple
 * threads can share one queue. Mutating calls (remove, insert, addBack, popFront) take the write
 * side, and queries (getFront, getBack, isEmpty, at, getSize) take the read side. addBack does its
 * insert under the write lock but raises the add-element event only after the lock is released.
 */
package cn.org.ralrivel.util;

import cn.org.ralrivel.semaphore.MultiReadOneWrite;

public class SynchronizedFixHashQueue extends FixHashQueue {

  /**
   * One controller per queue instance; it guards every overridden call below, so locking is never
   * shared across queues.
   */
  private MultiReadOneWrite controler = new MultiReadOneWrite();

  public SynchronizedFixHashQueue(int newMaxQueueSize, String queueID) {
    super(newMaxQueueSize, queueID);
  }

  public void remove(Object key) {
    controler.enterWrite();
    super.remove(key);
    controler.leaveWrite();
  }

  public void insert(Object key, Object value) {
    controler.enterWrite();
    super.insert(key, value);
    controler.leaveWrite();
  }

  public void addBack(Object key, Object value) {
    controler.enterWrite();
    super.addBackNoNotify(key, value);
    controler.leaveWrite();

    // Fired after leaveWrite, so listeners run without this queue's write lock held and can call
    // the read methods above.
    fireQueueAddElementEventListener(new QueueAddElementEvent(this, queueID,
        value));
  }

  public Object getFront() {
    Object obj;
    controler.enterRead();
    obj = super.getFront();
    controler.leaveRead();
    return obj;
  }

  public Object getBack() {
    Object obj;
    controler.enterRead();
    obj = super.getBack();
    controler.leaveRead();
    return obj;
  }

  public boolean isEmpty() {
    boolean bEmpty;
    controler.enterRead();
    bEmpty = super.isEmpty();
    controler.leaveRead();
    return bEmpty;
  }

  public void popFront() {
    controler.enterWrite();
    super.popFront();
    controler.leaveWrite();
  }

  public Object at(int index) {
    Object obj;
    controler.enterRead();
    obj = super.at(index);
    controler.leaveRead();
    return obj;
  }

  public Object at(Object key) {
    Object obj;
    controler.enterRead();
    obj = super.at(key);
    controler.leaveRead();
    return obj;
  }

  public int getSize() {
    int size;
    controler.enterRead();
    size = super.getSize();
    controler.leaveRead();
    return size;
  }

}

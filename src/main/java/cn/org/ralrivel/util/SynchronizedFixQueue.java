/*
 * Gives FixQueue the same reader/writer locking as the hash variant: addBack, popFront and
 * removeAll take the write side, while the getters, isEmpty, at and getSize take the read side.
 * Each instance owns its own controller.
 */
package cn.org.ralrivel.util;

import cn.org.ralrivel.semaphore.MultiReadOneWrite;

public class SynchronizedFixQueue extends FixQueue {

  private MultiReadOneWrite controler = new MultiReadOneWrite();

  public SynchronizedFixQueue(int newMaxQueueSize, String queueID) {
    super(newMaxQueueSize, queueID);
  }

  /**
   * Appends under the write lock using the non-notifying parent call, then raises the add-element
   * event with the appended object.
   */
  public void addBack(Object obj) {
    controler.enterWrite();
    super.addBackNoNotify(obj);
    controler.leaveWrite();

    // Raised outside the lock so a listener reacting to the new element does not run while the
    // write lock is held.
    fireQueueAddElementEventListener(new QueueAddElementEvent(this, queueID,
        obj));

  }

  public void popFront() {
    controler.enterWrite();
    super.popFront();
    controler.leaveWrite();
  }

  public void removeAll() {
    controler.enterWrite();
    super.removeAll();
    controler.leaveWrite();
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

  public Object at(int index) {
    Object obj;
    controler.enterRead();
    obj = super.at(index);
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

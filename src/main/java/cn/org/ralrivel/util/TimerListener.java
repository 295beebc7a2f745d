/*
 * Callback that Timer invokes once per cycle with the object given to its constructor, or with
 * null.
 */
package cn.org.ralrivel.util;

public interface TimerListener {
    public void TimerEvent(Object object);
}

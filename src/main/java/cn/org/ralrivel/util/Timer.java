/*
 * Runs a repeating callback on its own thread inside a shared "Timer" thread group. Each loop
 * sleeps for the cycle in seconds, then passes the stored object to the listener, and it keeps
 * looping until quit is called. The quit flag is read and written only through synchronized
 * methods, so run sees a flag set from another thread.
 */
package cn.org.ralrivel.util;

public class Timer extends Thread {

  private static ThreadGroup tGroup;
  TimerListener m_timerListener;
  // 周期，单位为秒
  int m_cycle;
  Object m_object;
  private boolean bQuit = false;

  static{
    tGroup = new ThreadGroup("Timer");
  }

  public Timer(TimerListener timerListener, int cycle) {
    super(tGroup,"TimerThread");
    m_timerListener = timerListener;
    m_cycle = cycle;
    m_object = null;
  }
  public Timer(TimerListener timerListener, int cycle, Object object) {
    super(tGroup,"TimerThread");
    m_timerListener = timerListener;
    m_cycle = cycle;
    m_object = object;
  }

  public void run(){
    this.setName("TimerThread");
    // quit takes effect only at this check, after the current sleep and callback have finished.
    while(!isQuit())
    {
      try {
        // The cycle is in seconds, so a cycle of 5 sleeps 5000 ms. An interrupt cuts the sleep
        // short, but the listener is still called in that pass.
        Thread.sleep(m_cycle*1000);
      } catch (InterruptedException ex) {
      }
      if (m_timerListener != null) {
        m_timerListener.TimerEvent(m_object);
      }
    }
  }

  public synchronized void quit(){
    bQuit = true;
  }

  public synchronized boolean isQuit(){
    return bQuit;
  }
}

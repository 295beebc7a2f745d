// Stand-in for com.haibo.thread.ThreadBase from the maker's haiboutil.jar (not published): a worker thread with a stop flag.
package com.haibo.thread;

public class ThreadBase extends Thread {
    protected volatile boolean bTerminal = false;
    private volatile long lastAlive = System.currentTimeMillis();

    public ThreadBase() {
    }

    public ThreadBase(Runnable target) {
        super(target);
    }

    public ThreadBase(Runnable target, String name) {
        super(target, name);
    }

    public ThreadBase(String name) {
        super(name);
    }

    public ThreadBase(ThreadGroup group, Runnable target) {
        super(group, target);
    }

    public ThreadBase(ThreadGroup group, Runnable target, String name) {
        super(group, target, name);
    }

    public ThreadBase(ThreadGroup group, String name) {
        super(group, name);
    }

    /** Asks the thread to end: sets bTerminal and wakes it from a sleep. */
    public void stop(int reason) {
        bTerminal = true;
        interrupt();
    }

    /** Heartbeat: the thread says it is still working. */
    protected void alive() {
        lastAlive = System.currentTimeMillis();
    }
}

// Stand-in for com.alteto.meip.util.lang.ThreadBase from the maker's utility library (not published): the same worker
// thread as com.haibo.thread.ThreadBase, so Server.stopThread stops these too.
package com.alteto.meip.util.lang;

public class ThreadBase extends com.haibo.thread.ThreadBase {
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

    public boolean isStop() {
        return bTerminal;
    }
}

package cn.org.ralrivel.semaphore;

/**
 * This class implements a semaphore counter.  A semaphore shouldn't
 * usually be used directly.  Use instead, a reader/writer lock or a
 * mutual exclusion lock (mutex).
 */
public class Semaphore {
    /**
     * Credits available; the default of 1 makes this a mutex.
     */
    private int value;


    /**
     * Create a semaphore with an initial value of 1.
     */
    public Semaphore() {
        this(1);
    }

    /**
     * Create a semaphore with an initial value of initial.
     */
    public Semaphore(int initial) {
        value = initial;
    }

    /**
     * down() tries to grab one "credit".
     */
    public void down() {
        down(1);
    }

    /**
     * down(int) tries to grab multiple "credits".
     */
    public synchronized void down(int amount) {
        // A loop, not a single check: a woken thread must recheck, since the value may still be
        // below its amount. Interrupts are swallowed, so down returns only after taking the
        // credits.
        while (value < amount) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        value -= amount;
    }

    /**
     * up() releases one "credit".
     */
    public void up() {
        up(1);
    }

    /**
     * up(int) returns multiple "credits".
     */
    public synchronized void up(int amount) {
        value += amount;
        // Wakes every waiting thread; each rechecks its own amount.
        notifyAll();
    }
}

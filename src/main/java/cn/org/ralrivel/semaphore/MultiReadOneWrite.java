package cn.org.ralrivel.semaphore;

/**
 * 读写控制器,一个读写器控制器允许多个读线程同时进行但是写线程无论什么时候只能有一个.
 */
public class MultiReadOneWrite {
    /**
     * Held either by one writer alone or by the readers as a group: the first reader takes it and
     * the last reader returns it.
     */
    private Semaphore db;   /* synchronize access to shared db */
    private int readers;    /* count of readers */

    /*
    ** Create a reader/writer with no current readers or writers, and no
    ** pending readers or writers.
    */
    public MultiReadOneWrite() {
        db = new Semaphore();
        readers = 0;
    }

    /*
    ** Request read permission.
    */
    public synchronized void enterRead() {
        readers++;
        /*
        ** grab db to exclude writers, and since this method is synchronized
        ** when any subsequent readers come through while we're waiting we
        ** will not be able to update the readers count until we've grabbed
        ** db successfully
        */
        if (readers == 1) {
            db.down();
        }
    }

    /*
    ** Release read permission.
    */
    public synchronized void leaveRead() {
        // Each leaveRead must follow a matching enterRead; an extra call makes the count negative,
        // and db then stays out of step with the readers.
        readers--;
        /* if there are no more readers release db */
        if (readers == 0) {
            db.up();
        }
    }

    /*
    ** Request write permission.
    */
    public void enterWrite() {
        // Not synchronized, so a writer blocked here never holds this object's monitor.
        db.down();
    }

    /*
    ** Release write permission.
    */
    public void leaveWrite() {
        db.up();
    }

}

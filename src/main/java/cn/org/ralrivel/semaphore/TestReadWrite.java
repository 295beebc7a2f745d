/*
 * Runs five threads against one shared MultiReadOneWrite and prints a line of per-thread states
 * each time a thread starts or stops reading or writing. Each thread loops forever, mostly
 * reading, and records its state in a static array slot chosen at construction. showStates prints
 * the slots of all created threads under one lock.
 */
package cn.org.ralrivel.semaphore;

public class TestReadWrite implements Runnable {
    public static final int IDLE = 0;
    public static final int READING = 1;
    public static final int WRITING = 2;

    /**
     * Handed out in the constructor; all five objects are built on the main thread before any
     * thread starts, so the slots are 0 to 4 and each printed line has five characters.
     */
    private static int nextIdx = 0;        // 下一可用状态下标索引
    private static Object lock = new Object();    // 输出机制的同步锁
    private int stateIdx;                // 这个线程的状态下标索引
    private static int[] states = new int[6];    // 所有线程的状态
    private MultiReadOneWrite controller;

    public static void main(String[] args) {
        MultiReadOneWrite that = new MultiReadOneWrite();

        Thread t1 = new Thread(new TestReadWrite(that));
        Thread t2 = new Thread(new TestReadWrite(that));
        Thread t3 = new Thread(new TestReadWrite(that));
        Thread t4 = new Thread(new TestReadWrite(that));
        Thread t5 = new Thread(new TestReadWrite(that));

        t1.start();
        t2.start();
        t3.start();
        t4.start();
        t5.start();
    }

    public TestReadWrite(MultiReadOneWrite c) {
        controller = c;
        stateIdx = nextIdx++;
    }

    public void run() {
        while (true) {
            // Math.random() is in [0,1), so about nine loops in ten read and one in ten writes.
            if (Math.random() > 0.1) {
                controller.enterRead();   // Math.random() 返回[0,1)之间的一个随机值
                states[stateIdx] = READING;
                showStates();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // The slot is cleared while access is still held, and only then is read access
                // released.
                states[stateIdx] = IDLE;
                controller.leaveRead();
                showStates();
            } else {
                controller.enterWrite();
                states[stateIdx] = WRITING;
                showStates();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                states[stateIdx] = IDLE;
                controller.leaveWrite();
                showStates();
            }
        }
    }

    /*
    ** 对当前状态按下标索引次序输出字符串*@表示空闲，R表示读取，W表示写入
    */
    private void showStates() {
        // 这个类将十分活跃，所以我们不会满足于仅仅同步的去改变状态，
        // 我们也将同步输出到屏幕
        // 注意有一个后果是：一个线程在屏幕上可能看不出来确已获得了一个读/写访问权限，
        // 当他的状态被改变且被屏幕分离时
        synchronized (lock) {   // 每次输出前sleep 1S钟便于观察
            // The sleep runs while holding lock, so prints are serialized and each takes at least
            // a second.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            for (int i = 0; i < nextIdx; i++) {
                System.out.print(
                        (states[i] == IDLE ? "@" : (states[i] == READING ? "R" : "W")));
            }
            System.out.println();
        }
    }
}

/*
 * Background thread that wakes every 5 seconds, or earlier when a client thread notifies it, and
 * removes finished or over-age clients from the server's connections vector.
 */
package cn.org.ralrivel.seis.sntp;

import java.util.Calendar;

/**
 * collect no used client connection
 */

class Scavenger extends Thread {
    private NtpServer ntpServer;
    static final String scavenger = "Scavenger";

    Scavenger(NtpServer ntpServer) {
        super(ntpServer.threadGroup, scavenger);

        this.ntpServer = ntpServer;
        start();
    }


    /**
     * run is synchronized because wait needs the monitor; wait releases it, which lets
     * NtpClientThread enter and call notify on this object.
     */
    public synchronized void run() {
        while (true) {
            try {
                wait(5000);
            } catch (InterruptedException interruptedexception) {
            }
            synchronized (ntpServer.connections) {
                NtpClientThread client;
                for (int i = 0; i < ntpServer.connections.size(); i++) {
                    client = ntpServer.connections.elementAt(i);
                    if (!client.isAlive() || client.isOverAge(Calendar.getInstance())) {
                        // i is decremented after a removal so that the element shifted down into
                        // slot i is still checked.
                        ntpServer.connections.removeElementAt(i);
                        i--;
                    }
                }
            }
        }
    }
}

// Stand-in for com.alteto.meip.util.system.RuntimeManager from the maker's utility library (not published): calls onTerminal at JVM exit.
package com.alteto.meip.util.system;

public class RuntimeManager {
    public static void addDaemon(final Daemon d) {
        Runtime.getRuntime().addShutdownHook(new Thread("daemon-exit") {
            public void run() {
                d.onTerminal();
            }
        });
    }
}

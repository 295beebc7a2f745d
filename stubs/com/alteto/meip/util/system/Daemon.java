// Stand-in for com.alteto.meip.util.system.Daemon from the maker's utility library (not published).
package com.alteto.meip.util.system;

public interface Daemon {
    void onTerminal();
}

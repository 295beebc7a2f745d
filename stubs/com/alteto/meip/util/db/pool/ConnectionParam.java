// Stand-in for com.alteto.meip.util.db.pool.ConnectionParam from the maker's utility library (not published).
package com.alteto.meip.util.db.pool;

public class ConnectionParam {
    String driver, url, user, password, dbType;
    int waitTime, timeoutValue, minConnection, maxConnection, lockWaitTime;
    boolean coding;

    public void setDriver(String v) { driver = v; }
    public void setUrl(String v) { url = v; }
    public void setUser(String v) { user = v; }
    public void setPassword(String v) { password = v; }
    public void setWaitTime(int v) { waitTime = v; }
    public void setTimeoutValue(int v) { timeoutValue = v; }
    public void setMinConnection(int v) { minConnection = v; }
    public void setMaxConnection(int v) { maxConnection = v; }
    public void setLockWaitTime(int v) { lockWaitTime = v; }
    public void setCoding(boolean v) { coding = v; }
    public void setDbType(String v) { dbType = v; }
}

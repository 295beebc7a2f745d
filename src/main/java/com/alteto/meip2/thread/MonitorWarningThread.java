/*
 * Collects MonitorWarningInterface objects registered through addMonitorObj into a shared list.
 */
package com.alteto.meip2.thread;

import com.alteto.meip2.main.MonitorWarningInterface;
import com.haibo.thread.ThreadBase;

import java.util.ArrayList;
import java.util.Collection;

public class MonitorWarningThread extends ThreadBase
{

    Collection monitorCollection = new ArrayList();
    private int hartBeat = 5000;

    public MonitorWarningThread()
    {
    }

    public void addMonitorObj(MonitorWarningInterface obj)
    {
        // Registration locks the collection itself, so other threads can add objects concurrently.
        synchronized(monitorCollection)
        {
            monitorCollection.add(obj);
        }
    }

    public void run()
    {
    }
}

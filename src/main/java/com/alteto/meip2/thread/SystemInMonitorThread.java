/*
 * Watches standard input and shuts the whole JVM down with System.exit(0) once a line starting
 * with 'q' or 'Q' is read. The same exit follows when bTerminal is set or the half-second sleep
 * throws, since every way out of the loop leads to it.
 */
package com.alteto.meip2.thread;

import com.haibo.log.TraceFactory;
import com.haibo.thread.ThreadBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemInMonitorThread extends ThreadBase
{

    public SystemInMonitorThread()
    {
    }

    public SystemInMonitorThread(Runnable target)
    {
        super(target);
    }

    public SystemInMonitorThread(Runnable target, String name)
    {
        super(target, name);
    }

    public SystemInMonitorThread(String name)
    {
        super(name);
    }

    public SystemInMonitorThread(ThreadGroup group, Runnable target)
    {
        super(group, target);
    }

    public SystemInMonitorThread(ThreadGroup group, Runnable target, String name)
    {
        super(group, target, name);
    }

    public SystemInMonitorThread(ThreadGroup group, String name)
    {
        super(group, name);
    }

    public void run()
    {
        String line = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        do
        {
            if(bTerminal)
            {
                break;
            }
            try
            {
                line = in.readLine();
                // Empty lines are ignored. At end of input readLine returns null; the resulting
                // NullPointerException is swallowed below, and the loop keeps polling every half
                // second.
                if(!line.equals(""))
                {
                    char qchar = line.charAt(0);
                    if(qchar == 'q' || qchar == 'Q')
                    {
                    	TraceFactory.getTrace().trace("SystemInMonitorThread Begin to stop all threads ... ", 2);
                        break;
                    }
                }
            }
            catch(IOException ie)
            {
            }
            catch(Exception e)
            {
            }
            try
            {
                sleep(500, 500);
            }
            catch(Exception exception)
            {
                break;
            }
            TraceFactory.getTrace().trace("SystemInMonitorThread readed. ", 1);
        } while(true);
        System.exit(0);
    }

    /**
     * Returns the static PassSuccess flag, which starts false and is shared by all instances.
     */
    public static boolean getPassSuccess()
    {
        return PassSuccess;
    }

    /**
     * Sets the static insertPass flag shared by all instances.
     */
    public static void setPassInsert(boolean b)
    {
        insertPass = b;
    }

    private static boolean insertPass = false;
    private static boolean PassSuccess = false;

    
}

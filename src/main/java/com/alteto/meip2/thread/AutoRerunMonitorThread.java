/*
 * Watches a static flag and ends the whole process once it is raised: run polls every 500 ms until
 * setPassInsert(true) is called, as DownloadMonitorThread does after an update, or the inherited
 * bTerminal flag is set, and either way then calls System.exit(0).
 */
package com.alteto.meip2.thread;

import com.alteto.meip.util.lang.ThreadBase;
import com.haibo.log.TraceFactory;

public class AutoRerunMonitorThread extends ThreadBase
{

    private static boolean insertPass = false;

    public void run()
    {
        do
        {
            if (bTerminal)
                break;
            try
            {
                if (insertPass)
                {                	
                    TraceFactory.getTrace().trace("AutoRerunMonitorThread Begin to stop all threads ... ", 2);
                    break;
                }
            }
            catch (Exception e) { }
            try
            {
                if (!bTerminal)
                {
                    Thread.sleep(500L);
                    continue;
                }
            }
            catch (Exception e) { }
            break;
        } while (true);
        System.exit(0);
    }

    public static void setPassInsert(boolean b)
    {
    	insertPass = b;
    }
}

/*
 * Periodically polls the database for sent short messages and logs how many were found under the
 * current server eid. The loop ends when the inherited bTerminal flag is set, the sleep is
 * interrupted, or the QUERY_SMSTATUS_ENABLE setting reads false. Each pass sleeps first, then
 * calls SmNewDatabase.listSmsSent(1). A MEIP connection is requested once at start, and a failure
 * there is only logged.
 */
package com.alteto.meip2.thread;

import com.alteto.meip2.Server;
import com.alteto.meip2.client.MeipClientException;
import com.alteto.meip2.client.MeipConnectionFactory;
import com.alteto.meip2.client.MeipInfoProxyAxis;
import com.alteto.meip2.db.SmNewDatabase;
import com.alteto.meip2.main.Main;
import com.haibo.log.TraceFactory;
import com.haibo.thread.ThreadBase;

public class QuerySmsStatusThread extends ThreadBase
{

    public QuerySmsStatusThread()
    {
    }

    public QuerySmsStatusThread(Runnable target)
    {
        super(target);
    }

    public QuerySmsStatusThread(Runnable target, String name)
    {
        super(target, name);
    }

    public QuerySmsStatusThread(String name)
    {
        super(name);
    }

    public QuerySmsStatusThread(ThreadGroup group, Runnable target)
    {
        super(group, target);
    }

    public QuerySmsStatusThread(ThreadGroup group, Runnable target, String name)
    {
        super(group, target, name);
    }

    public QuerySmsStatusThread(ThreadGroup group, String name)
    {
        super(group, name);
    }

    public void run()
    {
        MeipInfoProxyAxis meipConn = null;
        try
        {
            meipConn = MeipConnectionFactory.getConnection(Main.getCfg().readString("COMMUNICATION_METHOD"));
        }
        catch(MeipClientException e)
        {
            TraceFactory.getTrace().trace((new StringBuffer("QuerySmsStatusThread ")).append(e).toString(), 8);
            TraceFactory.getTrace().trace(e, 8);
        }
        String eid = null;
        String rev[] = null;
        com.alteto.meip2.beans.MessageBean msns[] = null;
        do
        {
            // Both the stop flag and the enable setting are read before every pass, so turning the
            // setting off while running ends the loop at the next pass.
            if(bTerminal || !Main.getCfg().readBoolean("QUERY_SMSTATUS_ENABLE"))
                break;
            try
            {
                // The configured interval is multiplied by 30. With the default 60000 this gives
                // 1,800,000 ms, so a pass runs about every 30 minutes.
                int time = Main.getCfg().readInt("QUERY_SMSTATUS_INTERVAL", 60000) * 30;
                // Long waits are cut into one-second sleeps so a stop request is noticed within
                // about a second; the default wait takes 1800 such steps.
                if(time > 1000)
                {
                    int i = 0;
                    while(i < time)
                    {
                        if(bTerminal)
                            break;
                        Thread.sleep(1000L);
                        i += 1000;
                    }
                } else
                {
                    Thread.sleep(time);
                }
            }
            catch(InterruptedException e)
            {
                break;
            }
            // Reset so that a failed query leaves null here rather than the previous pass's array.
            msns = null;
            try
            {
                msns = SmNewDatabase.listSmsSent(1);
            }
            catch(Exception e)
            {
            	TraceFactory.getTrace().trace((new StringBuffer("QuerySmsStatusThread Exception")).append(e).toString(), 8);
            	TraceFactory.getTrace().trace(e, 8);
            }
            eid = Server.getEid();
            // Nothing is logged on a pass unless the array holds at least one element.
            if(msns == null || msns.length <= 0) {
            	continue;
            }
            TraceFactory.getTrace().trace((new StringBuffer("QuerySmsStatus[")).append(eid).append("] query ").append(msns.length).append(" short message!").toString(), 2);
        } while(true);
        TraceFactory.getTrace().trace((new StringBuffer("QuerySmsStatus[")).append(Server.getEid()).append("] abnormal exit ************************").toString(), 2);
    }
}

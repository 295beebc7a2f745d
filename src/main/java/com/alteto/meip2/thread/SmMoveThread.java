/*
 * Every ten minutes moves processed short messages between database tables through SmDatabase.
 * Server's sent and received counters let a pass skip a move when nothing is new. The sent move
 * runs whenever the sent counter is positive. The received move also needs MOVE_SMSENT_ENABLE,
 * which is reread each pass. The loop ends on the inherited bTerminal flag or an interrupt during
 * the wait.
 */
package com.alteto.meip2.thread;

import com.alteto.meip2.Server;
import com.alteto.meip2.db.SmDatabase;
import com.alteto.meip2.main.Main;
import com.haibo.log.TraceFactory;
import com.haibo.thread.ThreadBase;

public class SmMoveThread extends ThreadBase
{

    public SmMoveThread()
    {
    }

    public SmMoveThread(Runnable target)
    {
        super(target);
    }

    public SmMoveThread(Runnable target, String name)
    {
        super(target, name);
    }

    public SmMoveThread(String name)
    {
        super(name);
    }

    public SmMoveThread(ThreadGroup group, Runnable target)
    {
        super(group, target);
    }

    public SmMoveThread(ThreadGroup group, Runnable target, String name)
    {
        super(group, target, name);
    }

    public SmMoveThread(ThreadGroup group, String name)
    {
        super(group, name);
    }

    public void run()
    {
        do
        {
            if(bTerminal) {
            	break;
            }
            try
            {
                // 600000 ms is the ten-minute wait between passes.
                sleep(600000, 1000);
            }
            catch(InterruptedException e)
            {
                break;
            }
            if(Server.GetSmSentCount() > 0)
            {
                try
                {
                    int mc = SmDatabase.MoveSmSent();
                    // The counter is reset only after MoveSmSent returns normally, so a failed
                    // move is tried again next pass. SendMsgThread.send is what increments this
                    // counter.
                    Server.ResetSmSentCount(0);
                    if(mc > 0)
                    {
                        TraceFactory.getTrace().trace((new StringBuffer("SmMoveThread move ")).append(mc).append(" sms sent from dfsdl to yfsdl").toString());
                    }
                }
                catch(Exception e)
                {
                	TraceFactory.getTrace().trace((new StringBuffer("SmMoveThread.MoveSmSent ")).append(e).toString(), 8);
                    TraceFactory.getTrace().trace(e, 8);
                }
                catch(Error e)
                {
                	// Errors are caught too, so neither move can end the thread; for an Error only
                	// its message is logged, without the trace.
                	TraceFactory.getTrace().trace((new StringBuffer("SmMoveThread.MoveSmSent ")).append(e).toString(), 8);
                }
            }
            // The received move is additionally gated by MOVE_SMSENT_ENABLE, and like the sent
            // move it resets its counter only on success.
            if(Server.GetSmReceCount() > 0 && Main.getCfg().readBoolean("MOVE_SMSENT_ENABLE"))
            {
                try
                {
                    int mc = SmDatabase.MoveSmReceived();
                    Server.ResetSmReceCount(0);
                    if(mc > 0)
                    {
                        TraceFactory.getTrace().trace((new StringBuffer("SmMoveThread move ")).append(mc).append(" sms received from jsdl to jsdl2").toString());
                    }
                }
                catch(Exception e)
                {
                    TraceFactory.getTrace().trace((new StringBuffer("SmMoveThread.MoveSmReceived ")).append(e).toString(), 8);
                    TraceFactory.getTrace().trace(e, 8);
                }
                catch(Error e)
                {
                    TraceFactory.getTrace().trace((new StringBuffer("SmMoveThread.MoveSmReceived ")).append(e).toString(), 8);
                }
            }
        } while(true);
        TraceFactory.getTrace().trace("SmMoveThread abnormal exit **********************", 2);
    }
}

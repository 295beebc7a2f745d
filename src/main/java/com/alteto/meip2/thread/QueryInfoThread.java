/*
 * Processes stored incoming messages in rounds: each round opens a connection through SmDatabase,
 * lists received messages with status 0, passes each to the handler from SmsManager and writes the
 * handler's result code back as that message's status, then commits and closes the connection.
 * Between rounds it waits SMS_HANDLE_INTERVAL milliseconds; it stops when bTerminal is set,
 * QUERY_SMS_ENABLE reads false or the wait is interrupted.
 */
package com.alteto.meip2.thread;

import com.alteto.meip2.Server;
import com.alteto.meip2.beans.SmReceived;
import com.alteto.meip2.db.NoDataException;
import com.alteto.meip2.db.SmDatabase;
import com.alteto.meip2.main.Main;
import com.alteto.meip2.sms.HandleException;
import com.alteto.meip2.sms.ISmsHandle;
import com.alteto.meip2.sms.SmsManager;
import com.haibo.log.TraceFactory;
import com.haibo.thread.ThreadBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public class QueryInfoThread extends ThreadBase {

    public QueryInfoThread() {
    }

    public QueryInfoThread(Runnable target) {
        super(target);
    }

    public QueryInfoThread(Runnable target, String name) {
        super(target, name);
    }

    public QueryInfoThread(String name) {
        super(name);
    }

    public QueryInfoThread(ThreadGroup group, Runnable target) {
        super(group, target);
    }

    public QueryInfoThread(ThreadGroup group, Runnable target, String name) {
        super(group, target, name);
    }

    public QueryInfoThread(ThreadGroup group, String name) {
        super(group, name);
    }

    public void run() {
        Vector sms = null;
        Class cls = null;
        ISmsHandle ism = null;
        int handleResult = 1;
        long lastAccess = System.currentTimeMillis();
        Connection conn = null;
        // QUERY_SMS_ENABLE is read before every round, so it can stop the thread while it runs.
        while (!bTerminal && Main.getCfg().readBoolean("QUERY_SMS_ENABLE")) {
            try {
            	if(conn==null||conn.isClosed())
            		conn = SmDatabase.getConnection();
            	sms = SmDatabase.ListSmReceived(conn, 0);
                
                // An empty list jumps straight to the commit and close in finally without logging
                // anything.
                if (sms == null || sms.size() == 0)
                    throw new NoDataException();
                lastAccess = System.currentTimeMillis();
                // bTerminal is checked per message, so a stop request ends the batch early.
                for (int i = 0; i < sms.size() && !bTerminal; i++) {
                    SmReceived sm = (SmReceived) sms.get(i);
                    if (sm != null) {
                        TraceFactory.getTrace().trace(new StringBuffer(
                                "QueryInfoThread read sm '").append(sm.content)
                                .append("' from ").append(sm.mobile).append("[")
                                .append(sm.eid).append("]").toString(), 2);
                        try {
                            // 消息处理
                            if (cls == null || ism == null) {
                            	ism = SmsManager.getInstance();
                            	
                            }

                            // Reset to 1 before each call, so a RuntimeException from the handler
                            // stores 1 rather than the previous message's code.
                            handleResult = 1;
                            handleResult = ism.handle(sm);
                            //record report information on Server's accessory information.
                            Server.IncSmReceCount();
                        	
                        } catch (HandleException e) {
                            TraceFactory.getTrace().trace(new StringBuffer(
                                    "QueryInfoThread ").append(e).toString(), 8);
                            TraceFactory.getTrace().trace(e, 8);
                            // A HandleException supplies its own code, which then becomes the
                            // stored status.
                            handleResult = e.getCode();
                        } catch (RuntimeException e) {
                            TraceFactory.getTrace().trace(new StringBuffer(
                                    "QueryInfoThread ").append(e).toString(), 8);
                            TraceFactory.getTrace().trace(e, 8);
                        } finally {
                        	try{
	                            // Runs for every non-null message whether the handler succeeded or
	                            // failed; a failure here is only logged and the loop goes on.
	                            SmDatabase.SetSmStatus(conn, SmDatabase.RECEIVED, sm.id,
	                                    handleResult);
                            }catch (SQLException e) {
	                            TraceFactory.getTrace().trace(new StringBuffer(
	                                    "QueryInfoThread ").append(e).toString(), 8);
	                            TraceFactory.getTrace().trace(e, 8);
                        	}
                        }
                    }
                }

            } catch (NoDataException e) {
            } catch (SQLException e) {
                TraceFactory.getTrace().trace(new StringBuffer(
                        "QueryInfoThread ").append(e).toString(), 8);
                TraceFactory.getTrace().trace(e, 8);
            } catch (Exception e) {
            	
                TraceFactory.getTrace().trace(new StringBuffer(
                        "QueryInfoThread ").append(e).toString(), 8);
                TraceFactory.getTrace().trace(e, 8);
            } finally {
            	
            	// Commit runs on every path, including after an error, before the connection is
            	// closed.
            	try{
            		if(conn!=null)
            			conn.commit();
            		
            	}catch(Exception e){}
            	try{
            		if(conn!=null&&!conn.isClosed())
            			conn.close();
            	}catch(Exception e){}
            	// Clearing conn makes the next round fetch a new connection.
            	conn = null;
            }

            try {
                // Default 60000 ms. Above one second the wait is split into one-second sleeps that
                // check bTerminal, so 60000 gives 60 sleeps and 1500 gives 2, rounding the wait up
                // to whole seconds.
                int time = Main.getCfg().readInt("SMS_HANDLE_INTERVAL", 60000);
                //if time is more then 1s, then devide the time
                if (time > 1000) {
                    for (int i = 0; i < time && !bTerminal; i += 1000) {
                        Thread.sleep(1000);
                    }
                } else {
                    Thread.sleep(time);
                }

            } catch (InterruptedException ee) {
                // An interrupt ends the thread instead of only cutting the wait short.
                break;
            }
        }
        TraceFactory.getTrace().trace(
                "QueryInfoThread abnormal exit *************************", 2);
    }
}

/*
 * Sends queued short messages through the MEIP service and records each outcome in SmDatabase. run
 * waits ten seconds and loads SMS_MAX_SEND and IsSingleUser into the static fields. It then
 * repeatedly fetches the to-be-sent list, passes it to mSend, and sleeps for SEND_SMS_INTERVAL
 * until bTerminal is set or the wait is interrupted. mSend resolves each message's session, sends
 * it through send and marks it 1 via SetSmStatus; messages whose session lookup fails are marked
 * -1 via SetSmErrorStatus. send also bumps Server's sent counter, which SmMoveThread reads.
 */
package com.alteto.meip2.thread;

import com.alteto.meip2.Server;
import com.alteto.meip2.beans.SessionBean;
import com.alteto.meip2.beans.SmToBeSent;
import com.alteto.meip2.client.MeipClientException;
import com.alteto.meip2.client.MeipConnectionFactory;
import com.alteto.meip2.client.MeipException;
import com.alteto.meip2.client.MeipInfoProxyAxis;
import com.alteto.meip2.db.SmDatabase;
import com.alteto.meip2.main.Main;
import com.haibo.log.TraceFactory;
import com.haibo.thread.ThreadBase;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class SendMsgThread extends ThreadBase
{

    public SendMsgThread()
    {
    }

    public SendMsgThread(Runnable target)
    {
        super(target);
    }

    public SendMsgThread(Runnable target, String name)
    {
        super(target, name);
    }

    public SendMsgThread(String name)
    {
        super(name);
    }

    public SendMsgThread(ThreadGroup group, Runnable target)
    {
        super(group, target);
    }

    public SendMsgThread(ThreadGroup group, Runnable target, String name)
    {
        super(group, target, name);
    }

    public SendMsgThread(ThreadGroup group, String name)
    {
        super(group, name);
    }

    public void run()
    {
        try
        {
            // Initial ten-second delay before the first fetch; any failure here is ignored.
            sleep(10000, 1000);
        }
        catch(Exception exception) { }
        
        maxSend = Main.getCfg().readInt("SMS_MAX_SEND", 100);
        String mode = Main.getCfg().readString("IsSingleUser", "yes");
        // Only a case-insensitive "yes", which is also the default, sets isSingleUser to true.
        isSingleUser = mode.equalsIgnoreCase("yes");
        
        MeipInfoProxyAxis meipConn  = null;
        try
        {
            // A failed connection is swallowed, leaving meipConn null. Each later send then throws
            // from mconn.send, is caught in mSend, and shows up as an SQLException in run's log.
            meipConn  = MeipConnectionFactory.getConnection(Main.getCfg().readString("COMMUNICATION_METHOD"));
        }
        catch(MeipClientException e) { }
        long ltime = 0;
        Collection smsCollection = null;
        int time = 200;
        do
        {
            if(bTerminal)
            {
                break;
            }
            try
            {
                if(smsCollection != null) 
                {
                	// Clearing first means the size check below always reloads, so each pass works
                	// on a fresh ListSmToBeSent(0) result.
                	smsCollection.clear();
                }
                if(smsCollection == null || smsCollection.size() <= 0)
                {
                    smsCollection = SmDatabase.ListSmToBeSent(0);
                }
                if(smsCollection != null && smsCollection.size() > 0)
                {
                    TraceFactory.getTrace().trace((new StringBuffer("[SendMsgThread] ")).append(smsCollection.size()).append(" messages to be sent.").toString(), 2);
                    //根据返回的ID，将应实时数据库中的status设置为1
                    mSend(smsCollection, meipConn);
                }
            }
            catch(Exception e)
            {
                TraceFactory.getTrace().trace((new StringBuffer("SendMsgThread 发送错误：")).append(e).toString(), 8);
                TraceFactory.getTrace().trace(e, 8);
            }
            try
            {
                // The interval is reread every pass. Values above 1000 ms are slept in one-second
                // steps that stop early on bTerminal and round up: 3500 gives steps at i = 0,
                // 1000, 2000 and 3000, so four seconds in all.
                time = Main.getCfg().readInt("SEND_SMS_INTERVAL", 200);
                if(time > 1000)
                {
                    int i = 0;
                    do
                    {
                        if(i >= time)
                        {
                            break;
                        }
                        if(bTerminal)
                        {
                            break;
                        }
                        Thread.sleep(1000L);
                        i += 1000;
                    } while(true);
                } else
                {
                    Thread.sleep(time);
                }
            }
            catch(InterruptedException interruptedexception)
            {
                break;
            }
        } while(true);
        TraceFactory.getTrace().trace("SendMsgThread abnormal exit ***************************", 2);
    }
    /**
     * Marks every message in v with status 1 under SmDatabase.TOBESENT and returns how many
     * updates succeeded. Each attempt is preceded by a 50 ms pause. A failed attempt is logged and
     * retried after 200 ms, giving up once uc reaches 101, so one stuck row can hold the thread
     * for about 101 × 250 ms ≈ 25 seconds.
     */
    private int SetSmStatus(Vector v)
    {
        int successCount = 0;
        int i = 0;
        do
        {
            if(i >= v.size())
            {
                break;
            }
            SmToBeSent stbs = (SmToBeSent)v.get(i);
            int uc = 0;
            do
            {
                try
                {
                    Thread.sleep(50L);
                }
                catch(Exception exception1) { }
                try
                {
                    SmDatabase.SetSmStatus(SmDatabase.TOBESENT, stbs.id, 1);
                    uc = 0;
                    break;
                }
                catch(Exception e)
                {
                    uc++;
                    TraceFactory.getTrace().trace((new StringBuffer("SmDatabase.SetSmStatus Failed[")).append(uc).append("] ").append(e).toString(), 8);
                    TraceFactory.getTrace().trace(e, 8);
                    if(uc > 100)
                    {
                        break;
                    }
                    try
                    {
                        Thread.sleep(200L);
                    }
                    catch(Exception exception2) { }
                }
            } while(true);
            // uc is zero only after a successful update, so it doubles as the success test.
            if(uc == 0)
            {
                successCount++;
            }
            i++;
        } while(true);
        return successCount;
    }

    /**
     * Uses the same retry scheme as SetSmStatus but writes status -1; mSend uses it for messages
     * whose session lookup returned null.
     */
    private int SetSmErrorStatus(Vector v)
    {
        int successCount = 0;
        int i = 0;
        do
        {
            if(i >= v.size())
            {
                break;
            }
            SmToBeSent stbs = (SmToBeSent)v.get(i);
            int uc = 0;
            do
            {
                try
                {
                    Thread.sleep(50L);
                }
                catch(Exception exception) { }
                try
                {
                    SmDatabase.SetSmStatus(SmDatabase.TOBESENT, stbs.id, -1);
                    uc = 0;
                    break;
                }
                catch(Exception e)
                {
                    uc++;
                    TraceFactory.getTrace().trace((new StringBuffer("SmDatabase.SetSmStatus Failed[")).append(uc).append("] ").append(e).toString(), 8);
                    TraceFactory.getTrace().trace(e, 8);
                    if(uc > 100)
                    {
                        break;
                    }
                    try
                    {
                        Thread.sleep(200L);
                    }
                    catch(Exception exception1) { }
                }
            } while(true);
            if(uc == 0)
            {
                successCount++;
            }
            i++;
        } while(true);
        return successCount;
    }

    /**
     * Sends each message and marks it as sent; messages without a session are marked as failed.
     */
    private void mSend(Collection smsCollection, MeipInfoProxyAxis mConn) throws SQLException {
        int oneSent;
        if(smsCollection == null || smsCollection.size() <= 0) {
        	oneSent = 0;
        } else{
            String content = null;
            String mobileStr = "";
            String oldContent = null;
            int size = smsCollection.size();
            SmToBeSent sm = null;
            MeipException excp = null;
            SessionBean sb = null;
            int number = 0;
            oneSent = 0;
            Exception ep = null;
            Vector v = new Vector();
            Vector userPasswordErrorV = new Vector();
            String sessionId = null;
            int i = 0;
            Iterator iterator = smsCollection.iterator();
            do
            {
                if(!iterator.hasNext()) {
                	break;
                }
                i++;
                ep = null;
                sm = (SmToBeSent)iterator.next();
                // Null entries are skipped and never get a status.
                if(sm == null) { 
                	continue;
                }
                content = sm.content;
                //根据用户名，找sessionId
                sessionId = Server.getSessionIdByUid(sm.eid,sm.userid, sm.password);
                // When getSessionIdByUid returns null for this eid, userid and password, the
                // message is set aside for -1 marking after the loop, and nothing is sent.
                if(sessionId == null)
                {
                    userPasswordErrorV.addElement(sm);
                    continue;
                }
                // Blank content is skipped without sending or any status change, so the row is
                // left as it was.
                if(content == null || content.trim().length() <= 0)
                {
                    continue;
                }
                try
                {
                    // mobileStr and v are reset on every iteration, so mobileStr always holds
                    // exactly one mobile number followed by '#', and v holds only the current
                    // message.
                    mobileStr = (new StringBuffer(String.valueOf(mobileStr))).append(sm.mobile).append("#").toString();
                    v.add(sm);
                    // The token returned by Server.getNewLineTab() is turned into a real "\n"
                    // before sending.
                    content = Server.replaceAllString(content, Server.getNewLineTab(), "\n");
                    if(sessionId != null)
                    {
                        send(mConn, sb, content, mobileStr, sessionId);
                    }
                    // The status is set only after send returns normally. A message whose send
                    // threw is removed from v without being marked.
                    number += SetSmStatus(v);
                    v.clear();
                }
                catch(Exception e)
                {
                    v.clear();
                    // A failed message only records its exception in ep, where later failures
                    // overwrite earlier ones, and processing moves on to the next message.
                    ep = e;
                    TraceFactory.getTrace().trace((new StringBuffer("SendMsgThread.mSend Exception: ")).append(e).toString(), 8);
                    TraceFactory.getTrace().trace(e, 8);
                }
                finally
                {
                    content = "";
                    mobileStr = "";
                    oneSent = 0;
                }
                oneSent++;
            } while(true);
            // Marking happens after all sends. For example, three messages where one lacks a
            // session and one throws leave number at 1 (if its update succeeded), errorCount at 1,
            // and an SQLException at the end.
            int errorCount = SetSmErrorStatus(userPasswordErrorV);
            if(errorCount > 0)
            {
                TraceFactory.getTrace().trace((new StringBuffer("SendMsgThread.mSend 用户密码错误数: ")).append(errorCount).toString(), 2);
            }
            if(size > 0)
            {
                // The caller's collection is emptied here, so run's own clear at the next pass
                // finds it already empty.
                smsCollection.clear();
                TraceFactory.getTrace().trace((new StringBuffer("[SendMsgThread] ")).append(number).append(" messages have been sent.").toString(), 2);
            }
            if(ep != null)
            {
                TraceFactory.getTrace().trace(ep, 2);
                // Rethrown as an SQLException carrying only the last failure's message, so run
                // logs one error per pass even if several sends failed.
                throw new SQLException(ep.getMessage());
            }
        }
		
	}

    /**
     * Performs one MEIP send for the given session, content and '#'-separated recipients, and
     * returns the task id, which mSend discards. Server's sent counter is incremented only when
     * mconn.send returns normally.
     */
    private String send(MeipInfoProxyAxis mconn, SessionBean sbean, String cont, String mobilestr, String sessionId)
    throws Exception
    {
        String taskId = null;
        Exception ep = null;
        try{
        	taskId = mconn.send(sessionId, cont, mobilestr, null);
        	Server.IncSmSentCount();
        	return taskId;
        }catch(MeipException e) {
        	// Error text "602" or "601" triggers a five-second pause and Server.login before the
        	// exception is rethrown; the message itself is not resent here. Other MeipException
        	// texts are logged with the recipients and content.
        	if(e.toString().trim().equals(String.valueOf(602)) || e.toString().trim().equals(String.valueOf(601)))
            {
                try
                {
                    sleep(5000, 1000);
                }
                catch(InterruptedException interruptedexception) { }
                Server.login();
            } else
            {
                TraceFactory.getTrace().trace((new StringBuffer("SendMsgThread.send() Exception：")).append(e.toString()).append("。 接收者：").append(mobilestr).append(",发送内容：").append(cont).toString(), 8);
            }
            throw e;
        }catch(RemoteException e){
        	  TraceFactory.getTrace().trace((new StringBuffer("SendMsgThread.send() Exception：")).append(e).append("。 接收者：").append(mobilestr).append(",发送内容：").append(cont).toString(), 8);
              TraceFactory.getTrace().trace(e, 8);
              throw e;
        }
        
    }

    /**
     * Copies a Vector of Strings into an array of the same size. A null input gives null, and a
     * non-String element raises ClassCastException.
     */
    private String[] parseString(Vector v)
    {
        if(v == null)
        {
            return null;
        }
        int size = v.size();
        String recvs[] = new String[size];
        for(int i = 0; i < size; i++)
        {
            recvs[i] = (String)v.get(i);
        }

        return recvs;
    }

    /**
     * Both statics are overwritten from configuration each time run starts.
     */
    public static int maxSend = 100;
    public static boolean isSingleUser = true;

}

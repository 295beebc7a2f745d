/*
 * Polls the messaging service for messages whose sending failed and stores them. run obtains one
 * connection from MeipConnectionFactory, then every RECEIVE_SENDFAILDSMS_INTERVAL minutes calls
 * receive, which queries each session id known to Server, parses each returned line into a
 * SendFailedMsgBean and hands the raw lines to saveToFile and/or the beans to saveToDB according
 * to RECEIVE_SENDFAILDSMS_STORE_TYPE. The thread returns at once when RECEIVE_SENDFAILDSMS_ENABLE
 * is false and stops when bTerminal is set or its sleep is interrupted.
 */
package com.alteto.meip2.thread;

import com.alteto.meip.util.lang.ThreadBase;
import com.alteto.meip2.Server;
import com.alteto.meip2.beans.SendFailedMsgBean;
import com.alteto.meip2.client.MeipClientException;
import com.alteto.meip2.client.MeipConnectionFactory;
import com.alteto.meip2.client.MeipException;
import com.alteto.meip2.client.MeipInfoProxyAxis;
import com.alteto.meip2.db.SmDatabase;
import com.alteto.meip2.main.Main;
import com.haibo.log.TraceFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FetchSendFailedMsgThread extends ThreadBase
{

    public FetchSendFailedMsgThread()
    {
    }

    public FetchSendFailedMsgThread(Runnable target)
    {
        super(target);
    }

    public FetchSendFailedMsgThread(Runnable target, String name)
    {
        super(target, name);
    }

    public FetchSendFailedMsgThread(String name)
    {
        super(name);
    }

    public FetchSendFailedMsgThread(ThreadGroup group, Runnable target)
    {
        super(group, target);
    }

    public FetchSendFailedMsgThread(ThreadGroup group, Runnable target, String name)
    {
        super(group, target, name);
    }

    public FetchSendFailedMsgThread(ThreadGroup group, String name)
    {
        super(group, name);
    }

    public void run()
    {
        MeipInfoProxyAxis meipConn = null;
        try
        {
            // If the factory throws, the error is only logged and meipConn stays null; whatever is
            // obtained here is reused for every later round.
            meipConn = MeipConnectionFactory.getConnection(Main.getCfg().readString("COMMUNICATION_METHOD"));
        }
        catch(MeipClientException e)
        {
            TraceFactory.getTrace().trace((new StringBuffer("FetchSendFailedMsgThread ")).append(e).toString());
        }
        String eid = null;
        if(!Main.getCfg().readBoolean("RECEIVE_SENDFAILDSMS_ENABLE"))
            return;
        // Minutes with a default of 15, converted to milliseconds: 15 gives 900,000.
        int mtime = Main.getCfg().readInt("RECEIVE_SENDFAILDSMS_INTERVAL", 15);
        int time = mtime * 60 * 1000;
        do
        {
            if(bTerminal)
                break;
            try
            {
                // The wait comes before the fetch, so nothing is received until one full interval
                // has passed.
                sleep(time, 10000);
            }
            catch(InterruptedException e)
            {
                // An interrupt ends the thread rather than shortening the wait.
                break;
            }
            // The eid is read again each round and is used only in log text.
            eid = Server.getEid();
            System.out.println((new StringBuffer("[FetchSendFailedMsgThread] eid==")).append(eid).toString());
            TraceFactory.getTrace().trace("[FetchSendFailedMsgThread] 收取发送失败短信...", 2);
            receive(meipConn, eid);
        } while(true);
        TraceFactory.getTrace().trace("FetchSendFailedMsgThread abnormal exit ************************", 2);
    }

    /**
     * Collects failed messages for all sessions into one list before parsing, so an exception on
     * any session ends the round before anything is saved.
     */
    private void receive(MeipInfoProxyAxis conn, String eid)
    {
        Vector vtsms = null;
        Vector vtsms2 = null;
        String msg[] = null;
        String msgPreSid[] = null;
        List msgList = new ArrayList();
        try
        {
            String sessionId = null;
            List sidList = Server.getAllSessionId();
            // A null or empty session list leaves msg null, and the store step then gets empty
            // vectors and writes nothing.
            if(sidList != null && !sidList.isEmpty())
            {
                for(int t = 0; t < sidList.size(); t++)
                {
                    sessionId = (String)sidList.get(t);
                    if(sessionId != null)
                    {
                        // A null reply means that session has nothing pending; otherwise every
                        // returned line is appended.
                        msgPreSid = conn.receiverSendFailed(sessionId, null);
                        if(msgPreSid != null)
                        {
                            TraceFactory.getTrace().trace((new StringBuffer("[FetchSendFailedMsgThread] [receive] sessionID:")).append(sessionId).append(".接收到发送失败短信.").toString(), 2);
                            for(int i = 0; i < msgPreSid.length; i++)
                                msgList.add(msgPreSid[i]);

                        } else
                        {
                            TraceFactory.getTrace().trace((new StringBuffer("[FetchSendFailedMsgThread] [receive] sessionID:")).append(sessionId).append(".暂时没有发送失败短信.").toString(), 2);
                        }
                    }
                }

                sidList.clear();
                sidList = null;
            }
            if(msgList != null && !msgList.isEmpty())
            {
                msg = new String[msgList.size()];
                for(int s = 0; s < msgList.size(); s++)
                    msg[s] = (String)msgList.get(s);

                msgList.clear();
            }
            if(vtsms == null)
                vtsms = new Vector();
            else
                vtsms.clear();
            if(vtsms2 == null)
                vtsms2 = new Vector();
            else
                vtsms2.clear();
            if(msg != null)
            {
                SendFailedMsgBean sfmb = null;
                for(int i = 0; i < msg.length; i++)
                {
                    sfmb = new SendFailedMsgBean();
                    String rtncontent = msg[i];
                    System.out.println((new StringBuffer("recieve.content==")).append(rtncontent).toString());
                    // Lines are read as mobile|content|sendtime|state; for m|c|t|3 the bars sit at
                    // 1, 3 and 5, giving mobile m, content c, sendtime t and state 3. A line with
                    // no bar or starting with a bar is dropped; fewer than three bars or a
                    // non-numeric state throws into the Exception catch, and nothing from this
                    // round is stored.
                    if(rtncontent.indexOf("|") > 0)
                    {
                        int pos = rtncontent.indexOf("|");
                        int pos2 = rtncontent.indexOf("|", pos + 1);
                        int pos3 = rtncontent.indexOf("|", pos2 + 1);
                        sfmb.setMobile(rtncontent.substring(0, pos));
                        sfmb.setContent(rtncontent.substring(pos + 1, pos2));
                        sfmb.setSendtime(rtncontent.substring(pos2 + 1, pos3));
                        sfmb.setState(Integer.parseInt(rtncontent.substring(pos3 + 1)));
                        vtsms.addElement(sfmb);
                        // The raw line goes into a parallel vector, so the file copy holds exactly
                        // what the service returned.
                        vtsms2.addElement(rtncontent);
                    }
                }
            }
            // Default usefile; the match ignores case, and any value other than usefile, usedb or
            // useall stores nothing.
            String storeType = Main.getCfg().readString("RECEIVE_SENDFAILDSMS_STORE_TYPE", "usefile");
            if(storeType.equalsIgnoreCase("usefile"))
                saveToFile(vtsms2);
            else
            if(storeType.equalsIgnoreCase("usedb"))
                saveToDB(vtsms);
            else
            if(storeType.equalsIgnoreCase("useall"))
            {
                saveToFile(vtsms2);
                saveToDB(vtsms);
            }
        }
        catch(MeipException e)
        {
            // Codes 601 and 602 are compared as strings, with only 601 trimmed first; either one
            // waits five seconds and logs in again through Server, and this round's messages are
            // not fetched again until the next interval.
            if(e.toString().equals(String.valueOf(602)) || e.toString().trim().equals(String.valueOf(601)))
            {
                try
                {
                    Thread.sleep(5000L);
                }
                catch(InterruptedException e1) { }
                Server.getSessionBean();
                Server.login();
            } else
            {
                TraceFactory.getTrace().trace((new StringBuffer("ReceiveFailedSms[")).append(eid).append("] Exception：").append(e.toString()).toString(), 8);
                TraceFactory.getTrace().trace(e, 8);
            }
        }
        catch(RemoteException e)
        {
            TraceFactory.getTrace().trace((new StringBuffer("ReceiveFailedSms[")).append(eid).append("] Exception：").append(e).toString(), 8);
            TraceFactory.getTrace().trace(e, 8);
        }
        catch(Exception e)
        {
            TraceFactory.getTrace().trace((new StringBuffer("ReceiveFailedSms[")).append(eid).append("] ，Exception：").append(e).toString(), 8);
            TraceFactory.getTrace().trace(e, 8);
        }
    }

    /**
     * Writes one raw line per message to sendfailed/current-millis.txt relative to the working
     * directory; an empty vector creates no file.
     */
    private void saveToFile(Vector vtsms)
    {
        if(vtsms != null && vtsms.size() > 0)
        {
            String filePath = "sendfailed";
            File fileDir = new File(filePath);
            if(!fileDir.exists())
                fileDir.mkdirs();
            // A millisecond name gives each round its own file, since FileWriter would overwrite a
            // file with the same name.
            String fileName = (new StringBuffer(String.valueOf(System.currentTimeMillis()))).append(".txt").toString();
            File file = new File((new StringBuffer(String.valueOf(filePath))).append("/").append(fileName).toString());
            PrintWriter pw = null;
            try
            {
                if(!file.exists())
                    file.createNewFile();
                pw = new PrintWriter(new FileWriter(file));
                if(vtsms != null && vtsms.size() > 0)
                {
                    for(int i = 0; i < vtsms.size(); i++)
                        pw.println((String)vtsms.get(i));

                }
            }
            catch(IOException e)
            {
                // Write errors are printed to standard error rather than sent through
                // TraceFactory.
                e.printStackTrace();
            }
            finally
            {
                if(pw != null)
                    pw.close();
                pw = null;
                file = null;
            }
        }
    }

    /**
     * Passes the beans to SmDatabase only when there is at least one.
     */
    private void saveToDB(Vector vtsms)
    {
        if(vtsms != null && vtsms.size() > 0)
            SmDatabase.saveSendFailedMsg(vtsms);
    }
}

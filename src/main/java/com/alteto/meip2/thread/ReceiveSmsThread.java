/*
 * Polls the MEIP service for incoming short messages on every session Server reports, parses each
 * into an SmReceived record, hands the batch to ExtentManager and stores it through SmDatabase.
 * run fetches the connection once and checks RECEIVE_SMS_ENABLE only at start. It then loops,
 * sleeping and calling receive, until the inherited bTerminal flag is set. receive merges the raw
 * strings from all sessions, parses them and logs the count. Errors whose text is 601 or 602
 * trigger a pause and a fresh login.
 */
package com.alteto.meip2.thread;

import com.alteto.meip2.Server;
import com.alteto.meip2.beans.SmReceived;
import com.alteto.meip2.client.MeipClientException;
import com.alteto.meip2.client.MeipConnectionFactory;
import com.alteto.meip2.client.MeipException;
import com.alteto.meip2.client.MeipInfoProxyAxis;
import com.alteto.meip2.db.SmDatabase;
import com.alteto.meip2.extent.ExtentManager;
import com.alteto.meip2.main.Main;
import com.haibo.log.TraceFactory;
import com.haibo.thread.ThreadBase;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class ReceiveSmsThread  extends ThreadBase  {

    public ReceiveSmsThread()
    {
       
    }

    public ReceiveSmsThread(Runnable target)
    {
        super(target);
    }

    public ReceiveSmsThread(ThreadGroup group, Runnable target)
    {
        super(group, target);
    }

    public void run()
    {
    	
    	MeipInfoProxyAxis meipConn  = null;
        try
        {
            // If this throws, meipConn stays null and the failure is only logged. receive then
            // fails inside its own catch whenever there is a session to query.
            meipConn  = (MeipConnectionFactory.getConnection(Main.getCfg().readString("COMMUNICATION_METHOD")));
        }
        catch(MeipClientException e)
        {
            TraceFactory.getTrace().trace((new StringBuffer("ReceiveSmsThread ")).append(e).toString());
        }
        
        String eid = null;
        "thread".equalsIgnoreCase(System.getProperty("receive"));
        // Read only once: unlike the stop flag, changing this setting later has no effect on a
        // running thread.
        if(!Main.getCfg().readBoolean("RECEIVE_SMS_ENABLE")) {
        	return;
        }
        int time = Main.getCfg().readInt("READ_SMS_INTERVAL", 5000);
        do
        {
            if(bTerminal) {
            	break;
            }
            try
            {
            	// Intervals below 5000 ms are raised to 5000; for example, a configured 2000
            	// becomes 5000.
            	if(time < 5000) {
            		time = 5000;
            	}
            	sleep(time, 1000);
            }
            catch(InterruptedException e)
            {
                // An interrupted sleep is logged and the loop still goes on to receive; only
                // bTerminal ends it.
                TraceFactory.getTrace().trace((new StringBuffer("ReceiveSms sleep Exception:")).append(e.getMessage()).toString(), 8);
                TraceFactory.getTrace().trace(e, 8);
            }
            eid = Server.getEid();
            try
            {
                receive(meipConn , eid);
            }
            catch(Exception e)
            {
                TraceFactory.getTrace().trace((new StringBuffer("ReceiveSms receive Exception:")).append(e.getMessage()).toString(), 8);
                TraceFactory.getTrace().trace(e, 8);
            }
        } while(true);
        TraceFactory.getTrace().trace("ReceiveSms abnormal exit ************************",2);
    }
    public static  int READ_SM_COUNT=100;
    /**
     * 读取短信处理部分
     * @param eid
     */
    private void receive(MeipInfoProxyAxis conn,String eid) {
        Vector vtsms = null;
        String msg[] = null;
        String msgPreSid[] =null;
        List msgList =  new 	ArrayList() ;
        try
        {
        		String sessionId = null;
        		// Every non-null session id is queried with the RECEIVE_SMS_FILTER value (default
        		// "*"), and all returned strings are merged into msgList in session order.
        		List sidList  = Server.getAllSessionId();
        		if(sidList != null && !sidList.isEmpty()) {
        			for(int t=0;t<sidList.size();t++){
        				sessionId = (String)sidList.get(t);
        				if(sessionId!=null){
		            		msgPreSid = conn.receive(sessionId , Main.getCfg().readString("RECEIVE_SMS_FILTER", "*"));
		            		if(msgPreSid!= null){
		            			for(int i = 0;i<msgPreSid.length;i++){
		            				msgList.add(msgPreSid[i]);
		            			}
		            		}
		            	}
        			}
        			sidList.clear();
        			sidList = null;
        		}
            	if(msgList != null && !msgList.isEmpty()) {
            		// The merged list is copied into msg. msg stays null when no session returned
            		// anything, which skips the parsing below.
            		msg = new String[msgList.size()];
            		for(int s = 0;s<msgList.size();s++){
            			msg[s] =(String) msgList.get(s);
            		}
            		msgList.clear();
            	}
            	if(vtsms == null) {
            		vtsms = new Vector();
            	} else {
            		vtsms.clear();
            	}
            	if(msg != null)
            	{
	                SmReceived smrd = null;
	                for(int i = 0; i < msg.length; i++)
	                {
	                    smrd = new SmReceived();
	                    if(smrd != null)
	                    {
	                    String rtncontent = msg[i];
	                    System.out.println((new StringBuffer("recieve.content=====")).append(rtncontent).toString());
	                    // expected format: mobile#...#content
	                    if(rtncontent.indexOf("#") > 0)
	                    {
	                    // Strings with no '#' or starting with '#' are skipped. The mobile is the
	                    // text before the first '#', and the content starts after the second; for
	                    // example, "123#ab#hi#" gives pos 3, pos2 6, mobile "123" and content
	                    // substring(7, 9) = "hi".
	                    int pos = rtncontent.indexOf("#");
	                    int pos2 = rtncontent.indexOf("#", pos + 1);
	                    smrd.mobile = rtncontent.substring(0, pos);
	                    // A trailing "##" means empty content, and a single trailing '#' is cut
	                    // off. With only one '#', pos2 is -1, so the content starts at index 0 and
	                    // holds the whole string: "123#hi" stays "123#hi", and "123#" becomes
	                    // "123".
	                    if(rtncontent.endsWith("##"))
	                    {
	                        smrd.content = "";
	                    } else if(rtncontent.endsWith("#"))
	                    {
	                        smrd.content = rtncontent.substring(pos2 + 1, rtncontent.length() - 1);
	                    } else if(rtncontent.indexOf("##") > 0)
	                    {
	                        smrd.content = rtncontent.substring(pos2 + 1);
	                    } else
	                    {
	                        smrd.content = rtncontent.substring(pos2 + 1);
	                    }
	                    // The receive time is taken when the message is parsed here, not read from
	                    // the string.
	                    Calendar cal = Calendar.getInstance();
	                    smrd.recetime = cal;
	                    smrd.eid = eid;
	                    vtsms.addElement(smrd);
	                    }
	                    }
	                }
            	}
                
                if(vtsms != null && vtsms.size() > 0)
                {
                    System.out.println((new StringBuffer("vtsms.size():")).append(vtsms.size()).toString());
                    // ExtentManager gets a shallow clone of the vector and is called before the
                    // database insert, so if AddSmReceived then throws, the batch has already been
                    // passed on.
                    ExtentManager.getInstance().receiveSms((Vector)vtsms.clone());
                    SmDatabase.AddSmReceived(vtsms);
                    TraceFactory.getTrace().trace((new StringBuffer("ReceiveSms[")).append(eid).append("] received ").append(vtsms.size()).append(" short message!").toString(), 2);
                }
            }
            catch(SQLException e)
            {
            	TraceFactory.getTrace().trace((new StringBuffer("ReceiveSms[")).append(eid).append("] ，Exception：").append(e).toString(), 8);
                TraceFactory.getTrace().trace(e, 8);
            }
            catch(MeipException e)
            {
               // Only "602", or "601" after trimming, takes the relogin path. It pauses five
               // seconds, then calls Server.getSessionBean and Server.login. The failed batch is
               // not retried within this call.
               if(e.toString().equals(String.valueOf(602)) || e.toString().trim().equals(String.valueOf(601)))
                {
                    try
                    {
                        Thread.sleep(5000L);
                    }
                    catch(InterruptedException interruptedexception) { }
                    Server.getSessionBean();
                    Server.login();
                } else
                {
                	TraceFactory.getTrace().trace((new StringBuffer("ReceiveSms[")).append(eid).append("] Exception：").append(e.toString()).toString(), 8);
                    TraceFactory.getTrace().trace(e, 8);
                }
            }
            catch(RemoteException e)
            {
            	TraceFactory.getTrace().trace((new StringBuffer("ReceiveSms[")).append(eid).append("] Exception：").append(e).toString(), 8);
                TraceFactory.getTrace().trace(e, 8);
            }
            catch(Exception e)
            {
            	TraceFactory.getTrace().trace((new StringBuffer("ReceiveSms[")).append(eid).append("] ，Exception：").append(e).toString(), 8);
                TraceFactory.getTrace().trace(e, 8);
            }
        
    }
}

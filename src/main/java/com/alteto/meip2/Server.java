/*
 * Drives the main service: it reads settings from Main.getCfg(), logs every configured client
 * account in to the remote service, initialises the database, and then starts the worker threads
 * whose flags are on. All state is static and shared by every caller. sessionMap maps each session
 * id returned at login to its SessionBean. beanList holds the accounts read from client.0 to
 * client.100. sb is a single current bean that several methods overwrite. login() must succeed
 * before startThread(true); stopThread(false) suspends workers that startThread(false) later
 * resumes, while onTerminal() stops them, logs out and releases the database.
 */
package com.alteto.meip2;

import com.alteto.meip2.beans.SessionBean;
import com.alteto.meip2.client.MeipClientException;
import com.alteto.meip2.client.MeipConnectionFactory;
import com.alteto.meip2.client.MeipInfoProxyAxis;
import com.alteto.meip2.thread.AutoRerunMonitorThread;
import com.alteto.meip2.thread.DownloadMonitorThread;
import com.alteto.meip2.thread.FetchSendFailedMsgThread;
import com.alteto.meip2.thread.QueryInfoThread;
import com.alteto.meip2.thread.QuerySmsStatusThread;
import com.alteto.meip2.thread.ReceiveSmsThread;
import com.alteto.meip2.thread.SendMsgThread;
import com.alteto.meip2.thread.SmMoveThread;
import com.alteto.meip2.thread.SystemInMonitorThread;
import com.alteto.meip2.thread.TZCheckingThread;
import com.alteto.meip2.thread.URLCheckingThread;
import com.haibo.app.server.AppServerManager;
import com.haibo.app.server.IAppServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


/**
 * Every field is static, so all Server instances share the same threads, sessions and counters.
 * Each worker thread object is created once, and a Java thread can be started only once, which is
 * why startThread(false) resumes live threads instead of starting them again.
 */
public class Server implements java.lang.Runnable, com.alteto.meip.util.system.Daemon
{

    /**
     * Message counters; the sent counter is changed only through synchronized methods, the
     * received one is not.
     */
    private static int sm_sent_count = 0;
    private static int sm_receive_count = 0;


    public static boolean bExitNow = false;
    /**
     * getLoginId overwrites this on each attempt, with an empty string on failure, and login()
     * returns it while the last successful login is under a minute old.
     */
    private static String sessionId = "session";
    private static final Object sessionLock = new Object();
    private static String eid;
    private static String connection_method = null;

    private static final String PN = "[SERVER]";

    /**
     * Set by init from IsSingleUser; at startup the receive thread is started only in single mode.
     */
    public static boolean isSingleMode=true;
    private static ReceiveSmsThread rst = new ReceiveSmsThread();


    private static QuerySmsStatusThread qsst = new QuerySmsStatusThread();

    private static QueryInfoThread qit = new QueryInfoThread();

    private static TZCheckingThread tzct =new TZCheckingThread();

    private static URLCheckingThread rulct = new URLCheckingThread();

    private static SmMoveThread smovet = new SmMoveThread();

    private static SendMsgThread     smt = new SendMsgThread();

    private static SystemInMonitorThread simt = new SystemInMonitorThread();

    private static DownloadMonitorThread download = new DownloadMonitorThread();
    private static AutoRerunMonitorThread autorerun = new AutoRerunMonitorThread();
    private static FetchSendFailedMsgThread fsfmt = new FetchSendFailedMsgThread();
    private static boolean isRerun = false;
    /**
     * Current account bean; readConfig, loginToServer, logout and setSessionBean all overwrite it,
     * so it holds whichever bean was handled last.
     */
    private static SessionBean sb=null;
    /**
     * Maps each session id from a successful login to its SessionBean; logout removes entries as
     * sessions end.
     */
    private static Map sessionMap = new HashMap();
	/**
	 * Accounts read by readConfig; null means the configuration must be read again, which
	 * onTerminal arranges by setting it back to null.
	 */
	private static List beanList = null;

    /**
     * Line-break marker read from newline_tag, with "/" as the default.
     */
    private static String newLineTab = "/";

    public Server()
    {
    }

    public void run()
    {
        init();
        try{
            // MAIN_THREAD_CYC is in minutes with a default of 5, so the wait is 5 × 60000 = 300000
            // ms before run() returns; an interrupt ends the wait early.
            Thread.sleep(com.alteto.meip2.main.Main.getCfg().readInt("MAIN_THREAD_CYC",5)*60000);
        }
        catch(InterruptedException e){}
    }



    public void init()
    {
    	newLineTab = com.alteto.meip2.main.Main.getCfg().readString("newline_tag", "/");
    	// Only "yes", in any letter case, selects single mode; any other value turns it off.
    	String mode = com.alteto.meip2.main.Main.getCfg().readString("IsSingleUser","yes");
    	if(mode.equalsIgnoreCase("yes")){
    		isSingleMode = true;
    	}else{
    		isSingleMode = false;
    	}
        // login() returns null when no configured account could log in; logout ends any partial
        // sessions before the process exits with -1.
        if (login()==null)
        {
            logout();
            System.exit(-1);
        }
        // The enterprise id always comes from the client.1 slot, although readConfig also accepts
        // an account in client.0.
        this.setEid(com.alteto.meip2.main.Main.getCfg().readString("client." + "1" + ".EnterpriseID"));
        boolean initDataBase = false;
        // keep retrying until the database driver loads
        while (true)
        {
            try
            {
                // Sets the maximum time, 300 seconds, that drivers wait when a connection attempt
                // is made through DriverManager.
                java.sql.DriverManager.setLoginTimeout(300);
                com.alteto.meip2.db.DatabaseManager.init();
                initDataBase = true;
                break;
            }
            catch (Exception e)
            {
                // Each failure is logged and the loop tries again at once, with no pause between
                // attempts.
                com.haibo.log.TraceFactory.getTrace().trace(new StringBuffer(PN).append("加载数据库驱动程序：").append(e.toString()).toString(), 8);
                com.haibo.log.TraceFactory.getTrace().trace(e, 1);
            }
            if (initDataBase != false)
                break;
        }
        if (initDataBase == false)
        {
            com.haibo.log.TraceFactory.getTrace().trace(PN + "加载数据库驱动失败！！！", 1);
            System.exit(-3);
        }

        startThread(true);

    }
    /**
     * With true, this is the first start after init: it starts the app-server handler named by
     * DEFAULT_CUSTOM_SERVER_HANDLER, starts smt and simt unconditionally, and starts each other
     * worker only when its flag is true. With false, it resumes workers suspended by
     * stopThread(false) and starts those that are not alive. Any exception or NoClassDefFoundError
     * ends the process with -1.
     */
    public void startThread(boolean bStart)
    {
        try
        {
            if (bStart)
            {
                IAppServer iapp =  AppServerManager.getHandle();
                iapp.setAppClassName(com.alteto.meip2.main.Main.getCfg().readString("DEFAULT_CUSTOM_SERVER_HANDLER"));
                // startup() runs before any worker starts, and started() runs only after all of
                // them have been launched.
                iapp.startup();
                com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动短信发送线程 ...", 2);
                smt.start();
                simt.start();
                // In multi-user mode the receive thread is skipped here, though the resume branch
                // below checks only RECEIVE_SMS_ENABLE.
                if (isSingleMode && com.alteto.meip2.main.Main.getCfg().readBoolean("RECEIVE_SMS_ENABLE"))
                {
                    com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动短信接收线程 ...", 2);
                    rst.start();
                }
                if (com.alteto.meip2.main.Main.getCfg().readBoolean("QUERY_SMSTATUS_ENABLE"))
                {
                    com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动短信发送状态查询线程 ...", 2);
                    qsst.start();
                }
                if (com.alteto.meip2.main.Main.getCfg().readBoolean("QUERY_SMS_ENABLE"))
                {
                    com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动信息查询线程 ...", 2);
                    qit.start();
                }
                if (com.alteto.meip2.main.Main.getCfg().readBoolean("GB_CHECKING_ENABLE"))
                {
                    com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动通知检查线程 ...", 2);
                    tzct.start();
                }

                if (com.alteto.meip2.main.Main.getCfg().readBoolean("DOWNLOAD_ENABLE"))
                {
                    com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动自动下载线程 ...", 2);
                    // The download and auto-rerun threads share one flag and are always started
                    // together.
                    download.start();
                    autorerun.start();
                }

                if (com.alteto.meip2.main.Main.getCfg().readBoolean("URL_CHECKING_ENABLE"))
                {
                    com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动页面监视线程 ...");
                    rulct.start();
                }

                if (com.alteto.meip2.main.Main.getCfg().readBoolean("MOVE_SMSENT_ENABLE"))
                {
                    com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动数据迁移线程 ...");
                    smovet.start();
                }

                if (com.alteto.meip2.main.Main.getCfg().readBoolean("RECEIVE_SENDFAILDSMS_ENABLE"))
                {
                    com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动获取发送失败短信线程 ...");
                    fsfmt.start();
                }

                com.haibo.log.TraceFactory.getTrace().trace("-> " + "主服务启动成功！", 2);
                iapp.started();
            }
            else
            {

              // smt is only resumed here because startup always started it; simt is left alone
              // because stopThread(false) does not suspend it.
              smt.resume();
              if (com.alteto.meip2.main.Main.getCfg().readBoolean("RECEIVE_SMS_ENABLE"))
              {
              com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动短信接收线程 ...", 2);
              if (rst.isAlive())
                  rst.resume();
              else
                  rst.start();
              }
              if (com.alteto.meip2.main.Main.getCfg().readBoolean("QUERY_SMSTATUS_ENABLE"))
              {
              com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动短信发送状态查询线程 ...", 2);
              // Unlike the other workers, qsst is only resumed when alive and is not started here
              // when it is dead.
              if (qsst.isAlive())
                  qsst.resume();
              }
              if (com.alteto.meip2.main.Main.getCfg().readBoolean("QUERY_SMS_ENABLE"))
              {
              com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动信息查询线程 ...", 2);
              if (qit.isAlive())
                  qit.resume();
              else
                  qit.start();
              }
              if (com.alteto.meip2.main.Main.getCfg().readBoolean("GB_CHECKING_ENABLE"))
              {
              com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动通知检查线程 ...", 2);
              if (tzct.isAlive())
                  tzct.resume();
              else
                  tzct.start();
              }

                if (com.alteto.meip2.main.Main.getCfg().readBoolean("DOWNLOAD_ENABLE"))
                {
                    com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动自动下载线程 ...", 2);
                    // The liveness of download alone decides whether both it and autorerun are
                    // resumed or started.
                    if(download.isAlive())
                    {
                        download.resume();
                        autorerun.resume();
                    }
                    else
                    {
                        download.start();
                        autorerun.start();
                    }

                }
                if (com.alteto.meip2.main.Main.getCfg().readBoolean("URL_CHECKING_ENABLE"))
                {
                    com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动页面监视线程 ...");
                    if(rulct.isAlive())
                        rulct.resume();
                    else
                        rulct.start();
                }

                if (com.alteto.meip2.main.Main.getCfg().readBoolean("MOVE_SMSENT_ENABLE"))
                {
                    com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动数据迁移线程 ...");
                    if (smovet.isAlive())
                        smovet.resume();
                    else
                        smovet.start();
                }

                if (com.alteto.meip2.main.Main.getCfg().readBoolean("RECEIVE_SENDFAILDSMS_ENABLE"))
                {
                    com.haibo.log.TraceFactory.getTrace().trace("-> " + "正在启动获取发送失败短信线程 ...");
                    if (fsfmt.isAlive())
                        fsfmt.resume();
                    else
                        fsfmt.start();
                }
            }
        }
        catch(NoClassDefFoundError  e)
        {
            com.haibo.log.TraceFactory.getTrace().trace(new StringBuffer(PN).append(" startThread error").append(e).toString(), 8);
            System.exit(-1);
        }
        catch (Exception e)
        {
            com.haibo.log.TraceFactory.getTrace().trace(new StringBuffer(PN).append(" startThread error").append(e).toString(), 8);
            System.exit(-1);
        }
    }

    /**
     * With true, it stops the app-server handler and every ThreadBase thread for shutdown; with
     * false, it only suspends the ten worker threads so startThread(false) can resume them.
     */
    public void stopThread(boolean bFinal) throws ClassNotFoundException, InstantiationException, IllegalAccessException,InterruptedException
    {

        if(bFinal){
            com.haibo.app.server.AppServerManager.getHandle().stop();

            // Thread.enumerate copies the live threads of the current thread group and its
            // subgroups into the array; any beyond 20 are left out, so they get no stop(1) call
            // and are not waited on.
            java.lang.Thread[] ts = new java.lang.Thread[ 20 ];
            int tc = java.lang.Thread.enumerate( ts );
            for( int i = 0; i < tc; i ++ )
            {
                if( ( ts[ i ] instanceof com.haibo.thread.ThreadBase ) )
                    ( ( com.haibo.thread.ThreadBase )ts[ i ] ).stop( 1 );
            }
            // wait up to about 6 seconds for the worker threads to finish
            int sc = 0;
            int i = 0;
            int activeThread = 0;
            // Each round sleeps 200 ms and recounts the live ThreadBase entries in the snapshot,
            // ending once one or none remains; for example, a third round that finds one live
            // thread ends the wait after 600 ms.
            while( sc < 30 )
            {
                sc ++;
                activeThread = 0;
                java.lang.Thread.sleep( 200 );
                for( i = 0; i < tc; i ++ )
                    if( ( ts[ i ] instanceof com.haibo.thread.ThreadBase ) && ts[ i ].isAlive() )
                        activeThread ++;

                if( activeThread <= 1 )
                    break;
            }
            ts = null;


            return;
        }



        // simt is not suspended here, so it keeps running between stopThread(false) and
        // startThread(false).
        rst.suspend();
        qsst.suspend();
        qit.suspend();
        tzct.suspend();
        download.suspend();
        autorerun.suspend();
        rulct.suspend();
        smovet.suspend();
        smt.suspend();
        fsfmt.suspend();

    }

    /**
     * Ends every session in sessionMap through one connection built from COMMUNICATION_METHOD; if
     * no connection can be made, it returns and leaves the sessions untouched.
     */
    public static void logout()
    {
        MeipInfoProxyAxis meipConn = null;
        try
        {
            meipConn = MeipConnectionFactory.getConnection(com.alteto.meip2.main.Main.getCfg().readString("COMMUNICATION_METHOD"));
        }catch (MeipClientException e)
        {
            com.haibo.log.TraceFactory.getTrace().trace(new StringBuffer(PN).append("<E> ").append(e).toString(), 8);
        }

        if(meipConn ==null)
        {
            return;
        }

        String sessionId = null;

        // The loop runs over a copy of the keys, so removing entries from sessionMap inside it
        // does not disturb the iteration.
        List sessionIdList = getAllSessionId();

        if(sessionIdList ==null||sessionIdList.isEmpty())
        {
            return;
        }

        for(int i=0;i<sessionIdList.size();i++)
        {
            sessionId =(String)sessionIdList.get(i);
            if (sessionId != null)
            {
                System.out.println("sessionId="+sessionId);
                // This also overwrites the shared sb with this session's bean, which the forced
                // logout and the cleanup below use.
                sb=(SessionBean)sessionMap.get(sessionId);

                try
                {
                    meipConn.logout(sessionId);
                    sessionMap.remove(sessionId);
                    com.haibo.log.TraceFactory.getTrace().trace(PN + "<E> 正常退出......成功", 2);
                }
                catch (com.alteto.meip2.client.MeipException e)
                {
                    // A refused logout falls back to forceLogout with the bean's eid, user id and
                    // password; the entry is removed from sessionMap whether or not that call
                    // succeeds.
                    com.haibo.log.TraceFactory.getTrace().trace("客户端注销失败，进行强行退出......", 2);

                    try
                    {
                        if(sb!=null)
                            meipConn.forceLogout(sb.getEid(),sb.getUid(),sb.getPassword());
                    }catch (com.alteto.meip2.client.MeipException _e)
		        {
		            com.haibo.log.TraceFactory.getTrace().trace(new StringBuffer(PN).append("<E> 强行退出......失败:").append(_e).toString(), 8);
		        }
		        catch(java.rmi.RemoteException _e)
		        {
		            com.haibo.log.TraceFactory.getTrace().trace(new StringBuffer(PN).append("<E>  RemoteException :").append(_e).toString(), 8);
		        }
		        sessionMap.remove(sessionId);
		        com.haibo.log.TraceFactory.getTrace().trace(PN + "<E> 强行退出......成功", 2);
		    }
		    catch (java.rmi.RemoteException e)
		    {
		        // A RemoteException from the normal logout leaves the session in sessionMap.
		        com.haibo.log.TraceFactory.getTrace().trace(new StringBuffer(PN).append("<E>  RemoteException :").append(e).toString(), 8);
		    }
                    try
                    {
                      // Unless the bean remembers its password, SessionDealUtil.delete() runs
                      // after each session; runtime errors from it are ignored.
                      if(sb!=null &&!sb.isRemenberPass())
                      {
                          com.haibo.util.common.SessionDealUtil.delete();
                      }
                    }catch(RuntimeException re){}
            }
        }


    sessionIdList.clear();
    sessionIdList=null;

}


    /**
     * Time in ms of the last successful login; its start value of 0 makes the first login() call
     * always contact the server.
     */
    private static long lastLogin = 0L;
    private static boolean changeUser = false;
    /**
     * Calls are serialised by sessionLock. A fresh login first logs out every session and then
     * logs in all configured accounts; its result is the count of logged-in accounts as a string,
     * such as "2", not a session id. Within a minute of a success, and with no user change
     * pending, it returns the shared sessionId instead. lastLogin and changeUser change only on
     * success, so a failed login is retried on the next call.
     */
    public static java.lang.String login()
    {
        String sId = null;
        synchronized (sessionLock)
        {
            // log in again when the user changed or the last login is older than one minute
            if (changeUser || System.currentTimeMillis() - lastLogin > 60000)
            {
                logout();
                sId = loginToServer();
                if (sId != null && sId.trim().length() > 0)
                {
                    lastLogin = System.currentTimeMillis();
                    changeUser = false;
                }
            }else{
                sId = sessionId;
            }
        }
        return sId;
    }
    
    /**
     * Overwrites the shared current bean in place, creating it if null, with remember-password
     * off; it does not add the account to beanList or sessionMap.
     */
    public static void setSessionBean(String eid,String userId,String password)
	{
		if(sb==null)
		{
			sb = new SessionBean();
		}
		sb.setUid(userId);
		sb.setEid(eid);
		sb.setPassword(password);
		sb.setRemenberPass(false);
	}
	/**
	 * Forces the next login() to log out and log in again, regardless of the one-minute window.
	 */
	public static void setChangeUser()
	{
	  changeUser=true;
	}
    /**
     * Rebuilds beanList from the slots client.0 to client.100, skipping any slot whose
     * EnterpriseID, UserID or Password is null or blank.
     */
    private static void readConfig()
    {
    	if(beanList==null)
    	{
    		beanList=new ArrayList();
    	}
    	else {
    		beanList.clear();
    	}
    	boolean rememberPass=false;
    	String eid = null;
    	String uid = null;
		String pass = null;
		String from = null;
		String lerver=null;
		String to = null;
    	String en ="";
    	String un ="";
    	String pn ="";
		String fn ="";
		String tn ="";
		String ln ="";
		for (int i = 0; i < 101; i++)
		{
			en = new StringBuffer("client.").append(i).append(".EnterpriseID").toString();
			un = new StringBuffer("client.").append(i).append(".UserID").toString();
			pn = new StringBuffer("client.").append(i).append(".Password").toString();
			fn = new StringBuffer("client.").append(i).append(".FILE_FROM_DIRECTORY").toString();
			tn = new StringBuffer("client.").append(i).append(".FILE_TO_BACKUP_DIRECTORY").toString();
			ln = new StringBuffer("client.").append(i).append(".BACKUP_DIRECTORY_LEVEL").toString();

			eid = com.alteto.meip2.main.Main.getCfg().readString(en);
			uid = com.alteto.meip2.main.Main.getCfg().readString(un);
			pass = com.alteto.meip2.main.Main.getCfg().readString(pn);
			from = com.alteto.meip2.main.Main.getCfg().readString(fn);
			to = com.alteto.meip2.main.Main.getCfg().readString(tn);
			lerver = com.alteto.meip2.main.Main.getCfg().readString(ln);

			if(eid==null||"".equals(eid.trim())||uid==null||"".equals(uid.trim())
					||pass==null||"".equals(pass.trim()))
				continue;

			sb = new SessionBean();
			sb.setUid(uid);
			sb.setEid(eid);
			sb.setPassword(pass);
			// Missing source and backup folders default to eid_uid; for example, eid E1 and user
			// u2 give "E1_u2".
			if(to==null || to.trim().equals(""))
			{
				to = new StringBuffer(eid).append("_").append(uid).toString();
			}
			if(from==null || from.trim().equals(""))
			{
				from = new StringBuffer(eid).append("_").append(uid).toString();
			}
			sb.setFileFrom(from);
			sb.setFileTo(to);
			sb.setRemenberPass(rememberPass);
			// Only a null level becomes "month"; a blank string is kept as it is.
			if(lerver==null)
			{
				lerver="month";
			}
			sb.setFileLever(lerver);
			beanList.add(sb);
    	}
    }
    
    /**
     * Last parsed login error code; it is shared across calls and accounts because getLoginId
     * reads it before updating it.
     */
    public static int errorCode = 0;
    /**
     * Logs in every account in beanList, reading the configuration only when beanList is null.
     * Accounts that fail all attempts are removed from beanList, and each success is stored in
     * sessionMap under its session id. With three accounts of which one fails, beanList shrinks to
     * two and the result is "2"; null means none succeeded.
     */
    private static String loginToServer()
    {
        java.io.FileInputStream fis = null;
        java.util.Properties prop = null;
        String ip = null;
        String eid = null;
        String uid = null;
        String password = null;
        boolean rememberPass=false;
        Exception excp = null;
        if(beanList==null)
        {
        	readConfig();
        }
        // The communication method is read once and then cached for all later logins.
        if (connection_method == null)
        	connection_method = com.alteto.meip2.main.Main.getCfg().readString("COMMUNICATION_METHOD");

        java.lang.String rtnId = null;
        int uNum = 0;
        if(beanList==null||beanList.isEmpty())
        {	
            return null;        	
        }
        for(int i=0;i<beanList.size();i++)
        {
        	sb=(SessionBean) beanList.get(i);
		if(sb!=null)
		{
			rtnId = getLoginId(sb);
			if (rtnId == null)
			{
				beanList.remove(sb);
				// Stepping back keeps the loop on the element that shifted into the removed slot.
				i--;
			}else{
				uNum++;
				sessionMap.put(rtnId,sb);
			}
		}	
        }

	    if(uNum ==0)
	    	return null;      
        return String.valueOf(uNum);
    }

    /**
     * Tries up to three times to get a session id for the bean, writing each result to the shared
     * sessionId field. An error code of 801 waits 30 s and retries at once, while other failures
     * wait 3 s. The 502 check reads the code saved by the previous failure, so after a 502 the
     * next failure stops the loop early. It returns null once the attempts run out.
     */
    public static String getLoginId(SessionBean sb)
    {
    	if(sb==null)
    	{
    		return null;
    	}
    	int loginCount = 0;
        while(loginCount < 3)
        {
            loginCount++;
            String line = null;
            String method = "RMI";
            if(sb !=null)
            {
		        try
                {
                    sessionId = com.alteto.meip2.client.MeipUserHandle.getSessionId(sb.getEid(), sb.getUid(), sb.getPassword(), connection_method);
                }
                catch (com.alteto.meip2.client.MeipException _e)
                {
                  sessionId = "";
                  if (errorCode == 502)
                  {
                    com.haibo.log.TraceFactory.getTrace().trace(new StringBuffer("登录失败！EID:").append(sb.getEid()).append("UserID:").append(sb.getUid()).toString(), 4);
                    break;
                  }
                  errorCode = com.haibo.exception.MeipExceptionEcode.getErrorCode(_e.getMessage());
                  if(errorCode ==801)
                  {
                    try
                    {
                      Thread.sleep(30000);
                    }catch(Exception be)
                    {
                    }
                    // continue skips the success check and the 3 s pause, but it still uses up one
                    // of the three attempts.
                    continue;
                  }
                }
            }

            // A blank id counts as a failure, just as an exception does.
            if (sb != null && sessionId != null && sessionId.trim().length() > 0)
            {
                 com.haibo.log.TraceFactory.getTrace().trace(new StringBuffer("登录成功！UserID:").append(sb.getUid()).toString(), 2);
                 return sessionId;
            }
            com.haibo.log.TraceFactory.getTrace().trace(new StringBuffer("用户：").append(sb.getUid()).append(" 登录失败，等待重试中...").toString(), 2);
            try
            {
              Thread.sleep(3000);
            }
            catch (Exception e) {
            }
        }
        com.haibo.log.TraceFactory.getTrace().trace(new StringBuffer("用户：").append(sb.getUid()).append(" 登录3次失败！").toString(), 2);
        return null;
    }

    /**
     * Returns a new list of the current session ids, which is empty rather than null when there
     * are none.
     */
    public static List getAllSessionId()
    {
        List list =new ArrayList();
        if(sessionMap ==null||sessionMap.isEmpty())
        {
            return list;
        }
        Iterator it = sessionMap.keySet().iterator();
        while(it.hasNext())
        {
            list.add(it.next());
        }
        return list;
    }
    
    /**
     * Returns three parallel lists of source folders, backup folders and backup levels, where
     * index i in each list belongs to the same session; the order follows the HashMap iteration.
     */
    public static List[] getSendMsgDir()
    {
    	List[] list={new ArrayList(),new ArrayList(),new ArrayList()};
        String key = "";
        SessionBean sb=null;
        if(sessionMap ==null||sessionMap.isEmpty())
        {
            return list;
        }
        Iterator it = sessionMap.keySet().iterator();
        while(it.hasNext())
        {
            key =(String)it.next();

			sb=(SessionBean) sessionMap.get(key);
			if(sb!=null)
			{
			list[0].add(sb.getFileFrom());
			list[1].add(sb.getFileTo());
			list[2].add(sb.getFileLever());
			}
		 }
        return list;
    }

    public static int GetSmReceCount()
    {
    	return sm_receive_count;
    }

    public static int GetSmSentCount()
    {
    	return sm_sent_count;
    }

    public static int IncSmReceCount()
    {
    	return ++sm_receive_count;
    }

    /**
     * Changes to the sent count synchronize on Server.class; the receive-count methods do not.
     */
    public synchronized static int IncSmSentCount()
    {
    	return ++sm_sent_count;
    }

    public static void main(String[] args)
    {
    }
    public static void ResetSmReceCount(int value)
    {
    	sm_receive_count = value;
    }
    public synchronized static void ResetSmSentCount(int value)
    {
    	sm_sent_count = value;
    }

    public static java.lang.String getEid()
    {
        return eid;
    }

    /**
     * Reads the id under sessionLock when it is non-null, so it blocks while a login() call holds
     * the lock.
     */
    public static java.lang.String getSessionId()
    {
        if (sessionId != null)
        {
            synchronized(sessionLock)
            {
                return sessionId;
            }
        }
        return null;
    }

    public static void setEid(java.lang.String Eid)
    {
        eid = Eid;
    }

    public static void setSessionId(java.lang.String seid)
    {
        synchronized(sessionLock)
        {
          sessionId = seid;
        }
    }

    /**
     * Shuts down in order: it stops the workers and the app-server handler, ends the sessions,
     * releases the database, then clears sessionMap and drops beanList so a later login rereads
     * the configuration. The checked exceptions from stopThread are ignored. When rerun is set, it
     * then launches runs.bat through the Windows command shell.
     */
    public void onTerminal()
    {
        try
        {
            stopThread(true);
            logout();
            com.alteto.meip2.db.DatabaseManager.onTerminal();
            if(sessionMap!=null)
            {
            	sessionMap.clear();
            }
            if(beanList!=null)
            {
            	beanList.clear();
            	beanList=null;
            }
        }
        catch (java.lang.ClassNotFoundException ex)
        {
        }
        catch (java.lang.InstantiationException ex)
        {
        }
        catch (java.lang.IllegalAccessException ex)
        {
        }
        catch (java.lang.InterruptedException ex)
        {
        }

        if (isRerun)
        {
            try
            {
                java.lang.Runtime rt = java.lang.Runtime.getRuntime();
                rt.exec("cmd /c start runs.bat ");
            }
            catch (Exception e)
            {
            }
        }
    }
    public static void setRerun(boolean isRerun)
    {
        Server.isRerun = isRerun;
    }

    public static SessionBean getSessionBean()
    {
	    return sb;
    }

    public static List getAllSessionBean()
    {
    	return beanList;
    }

	/**
	 * Searches sessionMap one entry at a time for the bean whose eid, user id and password all
	 * match, and returns that session id or null.
	 */
	public static String getSessionIdByUid(String eid,String uid,String password)
	{
		if(eid==null||uid==null)
			return null;
        String key = "";
        SessionBean sb =null;
        if(sessionMap ==null||sessionMap.isEmpty())
        {
            return null;
        }
        Iterator it = sessionMap.keySet().iterator();
        while(it.hasNext())
        {
            key =(java.lang.String)it.next();

			sb=(SessionBean) sessionMap.get(key);
			if(sb!=null)
			{
				if(sb.getEid().equals(eid)&&sb.getUid().equals(uid)
						&&sb.getPassword().equals(password))
				{
					return key;
				}
			}
		 }
		return null;
	}

	/**
	 * Builds a quoted, comma-separated list of users from beanList; for example, users a and b
	 * give 'a','b'. The result is an empty string when there are none.
	 */
	public static String getAllUidString()
	{
        String sUid = "";
        SessionBean sb=null;
        if(beanList !=null&&!beanList.isEmpty())
        {
			for(int i=0;i<beanList.size();i++)
			{
            	sb=(SessionBean)beanList.get(i);
				if(sb!=null)
				{
					sUid += "'"+sb.getUid()+"',";
				}
			}
		}
		if(sUid.trim().length()>0)
		{
			// Drops the trailing comma left by the loop.
			sUid = sUid.substring(0,sUid.length()-1);
		}
		return sUid;
	}
	public static String getNewLineTab(){
		return newLineTab;
	}
	/**
	 * Uses String.replaceAll, so from is a regular expression and a dollar sign or backslash in to
	 * is treated specially; null content gives null.
	 */
	public static String replaceAllString(String content, String from, String to)
	{
		if(content==null)return null;
		String s = null;
		s = content.replaceAll(from,to);

		return s;
	}
}

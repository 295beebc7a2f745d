/*
 * Gets a login session id for a set of credentials and recovers when that login is already held.
 * The string-method variant maps "RMI" or "HTTP" to a factory connection and logs in. On code 501
 * it forces a logout through logout, waits half a second and retries through the connection-taking
 * variant, which repeats the same steps on each further 501. Code 502 is traced and flags
 * AutoRerunMonitorThread. Other codes and any RemoteException reach the caller as a MeipException.
 */
package com.alteto.meip2.client;

import com.alteto.meip2.thread.AutoRerunMonitorThread;
import com.haibo.log.TraceFactory;

import java.rmi.RemoteException;

public class MeipUserHandle
{

    public static String getSessionId(String eid, String uid, String password,
                                      String s_method) throws MeipException
    {
        String sid = null;

        int method = 0;
        // The comparison ignores case. Any other value, including empty, leaves method at 0, and
        // that 0 is handed to the factory. A null s_method throws NullPointerException here.
        if (s_method.equalsIgnoreCase("RMI"))
        {
            method = MeipConnectionFactory.RMI;
        }
        else if (s_method.equalsIgnoreCase("HTTP"))
        {
            method = MeipConnectionFactory.HTTP;
        }

        MeipException mexcp = null;

        MeipInfoProxyAxis maxis = null;

        // A factory MeipClientException is rewrapped with its message, so callers only handle
        // MeipException.
        try
        {
            maxis = MeipConnectionFactory.getConnection(method);
        } catch (MeipClientException e)
        {
            throw new MeipException(e.getMessage());
        }
        try
        {
            sid = maxis.login(eid, uid, password);
        } catch (MeipException e)
        {
            // 501: already logged in elsewhere, force a logout and retry
            if ( (e.toString().trim()).equals(String.valueOf(501)))
            {

                try
                {
                    logout(maxis, eid, uid, password);
                } catch (MeipException f)
                {
                    throw f;
                }

                try
                {
                    // Half-second pause between the forced logout and the next login attempt; an
                    // interrupt is ignored, and the retry still runs.
                    Thread.sleep( 500);
                } catch (InterruptedException f)
                {
                }

                try
                {
                    // The retry goes through the other overload, which meets a further 501 with
                    // another logout, pause and login. The chain therefore continues for as long
                    // as the server keeps answering 501.
                    sid = getSessionId(maxis, eid, uid, password);
                } catch (MeipException g)
                {
                    throw g;
                }
            }
            else if ( (e.toString().trim()).equals(String.valueOf(502)))
            {

                TraceFactory.getTrace().
                    trace("登录失败，Exception代码："+e.toString()+"，二次接口程序退出",8);
                TraceFactory.getTrace().trace(e,8);
                // Code 502 flags the auto-rerun monitor thread, which ends the process, before
                // the error is rethrown to the caller.
                AutoRerunMonitorThread.setPassInsert(true);
                mexcp = e;
            }
            else
            {
                mexcp = e;
            }
        } catch (RemoteException e)
        {
            // Keeps the RemoteException's full string form after the "RemoteException " prefix;
            // the other overload keeps only its message.
            mexcp = new MeipException("RemoteException " + e);
        }

        if (mexcp != null)
        {
            throw mexcp;
        }
        else
        {
            return sid;
        }
    }

    public static String getSessionId(MeipInfoProxyAxis meip,
                                      String eid,
                                      String uid, String password) throws
        MeipException
    {
        MeipException mexcp = null;
        String sid = null;
        try
        {
            sid = meip.login(eid, uid, password);
        } catch (MeipException e)
        {
            // Same code checks as the first overload, made on the trimmed string form of the
            // exception.
            if ( (e.toString().trim()).equals(String.valueOf(501)))
            {

                try
                {
                    logout(meip, eid, uid, password);
                } catch (MeipException f)
                {
                    throw f;
                }

                try
                {
                    Thread.sleep( 500);
                } catch (InterruptedException f)
                {
                }

                try
                {
                    sid = getSessionId(meip, eid, uid, password);
                } catch (MeipException g)
                {
                    throw g;
                }
            }
            else if ( (e.toString().trim()).equals(String.valueOf(502)))
            {

                TraceFactory.getTrace().
                    trace("登录失败，Exception代码："+e.toString()+"，二次接口程序退出",8);
                TraceFactory.getTrace().trace(e,8);
                AutoRerunMonitorThread.setPassInsert(true);
            }
            else
            {
                mexcp = e;
            }
        } catch (RemoteException e)
        {
            mexcp = new MeipException(e.getMessage());
        }

        if (mexcp != null)
        {
            throw mexcp;
        }
        else
        {
            return sid;
        }
    }

    /**
     * A null connection returns 0 without making any call. Otherwise the login is ended through
     * forceLogout with the same credentials. A RemoteException is rewrapped with its message,
     * while a MeipException from forceLogout passes straight through.
     */
    public static int logout(MeipInfoProxyAxis meip,
                             String eid, String uid, String password) throws
        MeipException
    {
        if (meip == null)
        {
            return 0;
        }

        int result = 0;

        try
        {
            result = meip.forceLogout(eid, uid, password);
        } catch (RemoteException e)
        {
            throw new MeipException(e.getMessage());
        }

        return result;
    }

}

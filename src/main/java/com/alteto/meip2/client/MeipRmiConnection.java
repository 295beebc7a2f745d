/*
 * Package-private RMI implementation of MeipConnection that follows the same pattern as
 * MeipRmiAxisConnection but declares plain Exception. Each method gets the remote Imeip2poise stub
 * from GetSmServer and forwards its arguments. A server MeipMsgException becomes a MeipException
 * with the same message. Any other failure becomes MeipException "302" after the cached stub is
 * cleared. The stub lives in this class's own static field and is looked up from the APP_HOST,
 * APP_PORT and APP_NAME settings on first use or after a failure.
 */
package com.alteto.meip2.client;

import com.alteto.meip2.main.Main;
import com.alteto.meip2.rmi.exception.MeipMsgException;
import com.alteto.meip2.rmi.server.Imeip2poise;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

class MeipRmiConnection implements MeipConnection
{

    public MeipRmiConnection()
    {
    }

    /**
     * 用户登录
     */
    public String login(String eid, String uid, String password) throws Exception
    {
        String result = null;
        MeipException mexcp = null;

        InetAddress in;

        // An UnknownHostException from the local address lookup is rethrown unchanged rather than
        // wrapped, and the login request is never sent.
        try
        {
            in = InetAddress.getLocalHost();
        } catch (UnknownHostException e)
        {
            throw e;
        }
        String host = in.getHostAddress();

        // The local IP text goes first, ahead of the caller's credentials.
        try
        {
            result = GetSmServer().login(host, eid, uid, password);
        } catch (MeipMsgException e)
        {
            mexcp = new MeipException(e.getMessage());
        } catch (Exception e)
        {
            mexcp = new MeipException("302");
            poise = null;
        }
        if (mexcp != null)
        {
            throw mexcp;
        }
        else
        {
            return result;
        }
    }

    /**
     * This interface method has no reserve argument, so null is passed in that position of the
     * remote send.
     */
    public String send(String sessionId, String content, String receivers) throws
        Exception
    {
        String result = null;
        MeipException mexcp = null;
        try
        {
            result = GetSmServer().send(sessionId, content, receivers, null);
        } catch (MeipMsgException e)
        {
            mexcp = new MeipException(e.getMessage());
        } catch (Exception e)
        {
            mexcp = new MeipException("302");
            poise = null;
        }
        if (mexcp != null)
        {
            throw mexcp;
        }
        else
        {
            return result;
        }
    }

    /**
     * The result array is returned exactly as the server sent it.
     */
    public String[] receive(String sessionId, String prefix) throws Exception
    {
        String[] result = null;
        MeipException mexcp = null;
        try
        {
            result = GetSmServer().receive(sessionId, prefix);
        } catch (MeipMsgException e)
        {
            mexcp = new MeipException(e.getMessage());
        } catch (Exception e)
        {
            mexcp = new MeipException("302");
            poise = null;
        }
        if (mexcp != null)
        {
            throw mexcp;
        }
        else
        {
            return result;
        }
    }

    public String[] receResponse(String sessionId, String taskId, String mobiles)
        throws Exception
    {
        String[] result = null;
        MeipException mexcp = null;
        try
        {
            result = GetSmServer().receResponse(sessionId, taskId, mobiles);
        } catch (MeipMsgException e)
        {
            mexcp = new MeipException(e.getMessage());
        } catch (Exception e)
        {
            // The cached stub is dropped on this failure, as in login, send, receive and the logout
            // calls.
            mexcp = new MeipException("302");
            poise = null;
        }
        if (mexcp != null)
        {
            throw mexcp;
        }
        else
        {
            return result;
        }
    }

    /**
     * Session-and-task form of receResponse, with no mobiles argument.
     */
    public String[] receResponse(String sessionId, String taskId) throws
        Exception
    {
        String[] result = null;
        MeipException mexcp = null;
        try
        {
            result = GetSmServer().receResponse(sessionId, taskId);
        } catch (MeipMsgException e)
        {
            mexcp = new MeipException(e.getMessage());
        } catch (Exception e)
        {
            mexcp = new MeipException("302");
            poise = null;
        }
        if (mexcp != null)
        {
            throw mexcp;
        }
        else
        {
            return result;
        }
    }

    /**
     * Only a MeipMsgException keeps its own message; every other failure collapses to 302.
     */
    public String[] query(String sessionId, String taskId, String mobiles) throws
        Exception
    {
        String[] result = null;
        MeipException mexcp = null;
        try
        {
            result = GetSmServer().query(sessionId, taskId, mobiles);
        } catch (MeipMsgException e)
        {
            mexcp = new MeipException(e.getMessage());
        } catch (Exception e)
        {
            mexcp = new MeipException("302");
            poise = null;
        }
        if (mexcp != null)
        {
            throw mexcp;
        }
        else
        {
            return result;
        }
    }

    public String[] query(String sessionId, String taskId) throws Exception
    {
        String[] result = null;
        MeipException mexcp = null;
        try
        {
            result = GetSmServer().query(sessionId, taskId);
        } catch (MeipMsgException e)
        {
            mexcp = new MeipException(e.getMessage());
        } catch (Exception e)
        {
            mexcp = new MeipException("302");
            poise = null;
        }
        if (mexcp != null)
        {
            throw mexcp;
        }
        else
        {
            return result;
        }
    }

    /**
     * Returns the server's int; the initial 0 never escapes, because any failure throws instead.
     */
    public int logout(String sessionId) throws Exception
    {
        int result = 0;
        MeipException mexcp = null;
        try
        {
            result = GetSmServer().logout(sessionId);
        } catch (MeipMsgException e)
        {
            mexcp = new MeipException(e.getMessage());
        } catch (Exception e)
        {
            mexcp = new MeipException("302");
            poise = null;
        }
        if (mexcp != null)
        {
            throw mexcp;
        }
        else
        {
            return result;
        }
    }

    /**
     * Ends a login by credentials rather than by session id.
     */
    public int forceLogout(String eid, String uid, String password) throws
        Exception
    {
        int result = 0;
        MeipException mexcp = null;
        try
        {
            result = GetSmServer().forceLogout(eid, uid, password);
        } catch (MeipMsgException e)
        {
            mexcp = new MeipException(e.getMessage());
        } catch (Exception e)
        {
            mexcp = new MeipException("302");
            poise = null;
        }
        if (mexcp != null)
        {
            throw mexcp;
        }
        else
        {
            return result;
        }
    }

    /**
     * Shared by all instances and kept apart from MeipRmiAxisConnection's cache, so a failure here
     * does not reset that one.
     */
    private static Imeip2poise poise = null;

    /**
     * The first call, or the first call after any failure, asks the RMI registry at
     * //APP_HOST:APP_PORT/APP_NAME. Later calls reuse the cached stub without contacting the
     * registry.
     */
    private Imeip2poise GetSmServer() throws RemoteException, NotBoundException,
        MalformedURLException
    {

        if (poise != null)
        {
            return poise;
        }

        poise = (Imeip2poise) Naming.lookup(
            "//" + Main.getCfg().readString("APP_HOST") + ":" +
            Main.getCfg().readString("APP_PORT") + "/" +
            Main.getCfg().readString("APP_NAME"));
        return poise;

    }

}

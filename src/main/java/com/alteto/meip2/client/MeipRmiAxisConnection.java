/*
 * Client side of the message service over Java RMI: each public call gets a remote Imeip2poise
 * stub through GetSmServer and forwards its arguments to the matching server call. Every instance
 * shares one static stub, which is looked up from the APP_HOST, APP_PORT and APP_NAME settings and
 * reused until a call fails. A MeipMsgException reported by the server becomes a MeipException
 * with the same message. Any other failure, including the lookup itself, becomes MeipException
 * "302" and clears the stub, so the next call looks it up again. Each exception is built in its
 * catch and thrown only after the try, so a call either returns the server's result or throws.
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

public class MeipRmiAxisConnection implements MeipInfoProxyAxis
{

    public MeipRmiAxisConnection()
    {
    }

    /**
     * 用户登录
     */
    public String login(String eid, String uid, String password) throws
        RemoteException, MeipException
    {
        String result = null;
        MeipException mexcp = null;

        InetAddress in;

        // The caller's own IP address is sent as the first login argument. If the local host
        // lookup fails, the login is never sent, and the error text becomes the MeipException
        // message.
        try
        {
            in = InetAddress.getLocalHost();
        } catch (UnknownHostException e)
        {
            throw new MeipException(e.toString());
        }
        String host = in.getHostAddress();

        // This catch covers Exception, so a RemoteException from the call, or a NotBoundException
        // or MalformedURLException from the lookup, reaches the caller only as code 302.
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
     * reserve is passed through as given; MeipRmiConnection.send puts null in this position.
     */
    public String send(String sessionId, String content, String receivers,
                       String reserve) throws RemoteException, MeipException
    {
        String result = null;
        MeipException mexcp = null;
        try
        {
            result = GetSmServer().send(sessionId, content, receivers, reserve);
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
     * The server's array is returned as is; the local null is returned only if the server itself
     * returns null.
     */
    public String[] receive(String sessionId, String prefix) throws
        RemoteException, MeipException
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

    /**
     * Forwards to the server's receive call, with remark in the prefix position, and applies the
     * same error mapping as receive.
     */
    public String[] receiverSendFailed(String sessionID, String remark) throws
        RemoteException, MeipException
    {
       String[] result = null;
       MeipException mexcp = null;
       try {
         result = GetSmServer().receive(sessionID,remark);
       }catch (MeipMsgException e) {
        mexcp=new MeipException(e.getMessage());
       }catch(Exception e){
    	   mexcp=new MeipException("302");
       	   poise=null;
       }
       if(mexcp!=null)  throw mexcp;
       return result;
    }

    /**
     * Passes mobiles as a third argument to the server's receResponse; the overload below sends
     * only the session and task.
     */
    public String[] receResponse(String sessionId, String taskId, String mobiles)
        throws RemoteException, MeipException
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
            // Here the cached stub is dropped after a "302" failure, so the next call does a fresh
            // lookup.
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

    public String[] receResponse(String sessionId, String taskId) throws
        RemoteException, MeipException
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
            // As above, poise is cleared on this failure.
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
     * Same shape as receResponse: this form adds mobiles, and the two-argument overload below
     * omits it.
     */
    public String[] query(String sessionId, String taskId, String mobiles) throws
        RemoteException, MeipException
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
            // poise is cleared on failure in either query overload.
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

    public String[] query(String sessionId, String taskId) throws
        RemoteException, MeipException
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
     * result starts at 0 but is returned only when the call succeeds, so a returned 0 came from
     * the server.
     */
    public int logout(String sessionId) throws RemoteException, MeipException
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
     * Takes credentials rather than a session id; MeipUserHandle.logout calls it when a login
     * answers 501.
     */
    public int forceLogout(String eid, String uid, String password)throws
        RemoteException, MeipException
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
     * Static, so the stub is shared by every instance of this class and kept between calls. It is
     * separate from the stub cached in MeipRmiConnection, and any failing call here resets it to
     * null.
     */
    private static Imeip2poise poise = null;

    private  Imeip2poise GetSmServer() throws RemoteException, NotBoundException,
        MalformedURLException
    {
        if (poise != null)
        {
            return poise;
        }

        // readString is called on each new lookup, not at class load. Lookup errors propagate to
        // the calling method, whose generic catch turns them into code 302.
        poise = (Imeip2poise) Naming.lookup(
            "//" + Main.getCfg().readString("APP_HOST") + ":" +
            Main.getCfg().readString("APP_PORT") + "/" +
            Main.getCfg().readString("APP_NAME"));
        return poise;

    }

}

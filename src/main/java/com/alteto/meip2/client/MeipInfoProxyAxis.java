/*
 * Remote interface for the server proxy, implemented by the HTTP and RMI classes the factory
 * returns. Each call can throw RemoteException, as java.rmi Remote methods do, and MeipException.
 * Unlike MeipConnection, send takes an extra reserve string, and receiverSendFailed takes a
 * session id and a remark.
 */
package com.alteto.meip2.client;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The interface of the proxy
 * for accessing the meip server.
 * 
 */
public interface MeipInfoProxyAxis extends Remote{
	public String login(String eid, String uid, String pwd) throws RemoteException,MeipException;
	public String send( String sessionid,String content,String receivers,String reserve ) throws RemoteException,MeipException;
    public String[] receive(String sessionid,String prefix) throws RemoteException ,MeipException;
	public int logout( String sessionid ) throws RemoteException, MeipException;
	public int forceLogout(String eid ,String uid, String pwd ) throws RemoteException,MeipException;
	public String[] receiverSendFailed(final String sessionID, final String remark) throws RemoteException , MeipException;
}

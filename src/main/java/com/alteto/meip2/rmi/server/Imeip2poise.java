/*
 * RMI remote interface of the MEIP platform, where every call can throw RemoteException or
 * MeipMsgException. login takes the host, eid, uid and pwd and returns a String. send, receive,
 * receResponse, query and logout take a sessionid as their first argument. forceLogout takes eid,
 * uid and pwd in place of a session.
 */
package com.alteto.meip2.rmi.server;

import com.alteto.meip2.rmi.exception.MeipMsgException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The MEIP platform's remote interface, looked up as //APP_HOST:APP_PORT/APP_NAME.
 */
public interface Imeip2poise extends Remote {
	public String login(String host, String eid, String uid, String pwd) throws RemoteException, MeipMsgException;
	public String send(String sessionid, String content, String receivers, String reserve) throws RemoteException, MeipMsgException;
	public String[] receive(String sessionid, String prefix) throws RemoteException, MeipMsgException;
	public String[] receResponse(String sessionid, String taskId) throws RemoteException, MeipMsgException;
	/**
	 * This overload, like the second query, adds a mobiles argument to the taskId-only form.
	 */
	public String[] receResponse(String sessionid, String taskId, String mobiles) throws RemoteException, MeipMsgException;
	public String[] query(String sessionid, String taskId) throws RemoteException, MeipMsgException;
	public String[] query(String sessionid, String taskId, String mobiles) throws RemoteException, MeipMsgException;
	public int logout(String sessionid) throws RemoteException, MeipMsgException;
	public int forceLogout(String eid, String uid, String pwd) throws RemoteException, MeipMsgException;
}

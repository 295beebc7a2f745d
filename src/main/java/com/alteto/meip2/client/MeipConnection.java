/*
 * Client contract: login returns a string, send, receive and logout take a sessionid, and
 * forceLogout takes the credentials instead.
 */
package com.alteto.meip2.client;

public interface MeipConnection {
    public String login(String eid, String uid, String pwd) throws Exception;
    public String send(String sessionid, String content, String receivers) throws Exception;
    public String[] receive(String sessionid, String funcList) throws Exception;
    public int logout(String sessionid) throws Exception;
    public int forceLogout(String eid, String uid, String pwd) throws Exception;
}

/*
 * Sends a text to each number separately over MeipHttpConnection, built from gateway, port and
 * appname. send logs in, then reuses one connection to submit the message once per number with '#'
 * appended. It counts the submissions that raised no exception and logs out with the same session
 * id. A failed login is only logged: the session id is then empty or null, and sending still goes
 * ahead.
 */
package cn.org.ralrivel.sms;

import com.alteto.meip2.client.MeipException;
import com.alteto.meip2.client.MeipInfoProxyAxis;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class MeipGW implements SendSMSByGW {
	
    static Logger logger = Logger.getLogger(MeipGW.class);
	private String gateway = "203.0.113.20";
	private int port = 80;
	
	private String eid = "YOUR_EID";
	private String uid = "YOUR_UID";
	private String password = "YOUR_PASSWORD";
	private static String appname = "SMSServlet";	
	/**
	 * Returns an empty string when the login call throws, and otherwise whatever the server
	 * returned; success is logged only for a non-blank id.
	 */
	private String login() {

		String sessionId = null;
		try {
			MeipInfoProxyAxis meipConn = new MeipHttpConnection(gateway, port, appname);
			sessionId = meipConn.login(eid, uid, password);
		} catch (Exception ex) {
			sessionId = "";
			logger.info("EID:"+eid+", UserID:"+uid);
		}

		if (sessionId != null && sessionId.trim().length() > 0) {
			logger.info("登录成功！UserID:" + uid);
		} else {
			logger.info("用户:" + uid + " 登录不成功");
		}
		return sessionId;	
	}
	
	private void logout(String sessionId){
		try {
			MeipInfoProxyAxis meipConn = new MeipHttpConnection(gateway, port, appname);
			meipConn.logout(sessionId);
		} catch (Exception e) {
			logger.warn(e.getMessage(),e);
		}
	}

	private String send(MeipInfoProxyAxis mconn,String cont, String mobilestr,String sessionId) throws Exception {
		String taskId = null;
		try 
		{
			taskId = mconn.send(sessionId, cont, mobilestr, null);	
			
		} catch (MeipException e) {
			// Errors whose trimmed text is exactly 601 or 602 are not logged but wait about 5
			// seconds (5000 ms plus 1000 ns) before rethrowing; an interrupt during the wait is
			// swallowed.
			if (!e.toString().trim().equals(String.valueOf(602)) && !e.toString().trim().equals(String.valueOf(601))) {
				logger.info("SendMsgThread.send() Exception："+e.toString()+"。 接收者："+mobilestr+",发送内容："+cont);
			} else {
				// 601/602: wait before the caller moves on
				try {
					Thread.sleep(5000, 1000);
				} catch (InterruptedException ie) {
				}
			}
			// Both branches rethrow, so the public send does not count this number.
			throw e;
		} catch (RemoteException e) {
			logger.info("SendMsgThread.send() Exception："+e+"。 接收者："+mobilestr+",发送内容："+cont,e);
			throw e;
		}
		return taskId;
	}
		
	/**
	 * Returns how many numbers were sent without an exception, from 0 to phones.length; a login or
	 * logout failure does not change the count.
	 */
	public int send(String[] phones, String msg) {
		int nmsg = -1;
	 	String sid = login();
        MeipInfoProxyAxis meipConn = new MeipHttpConnection(gateway, port, appname);
        int n = 0;
    	for(int i=0;i<phones.length;i++) {
    		try {
				send(meipConn, msg, phones[i]+"#", sid);
				n++;
			} catch (Exception ex) {
				logger.warn(ex.getMessage(),ex);
			} 
    	}
    	nmsg = n;
    	logout(sid);   
    	logger.info("sent OK, total " + nmsg+" messages"); 
		return nmsg;
	}

	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	public static void main(String[] args) throws Exception{
		MeipGW t = new MeipGW();
		if (args.length == 5) { // gateway port eid uid password
			t.setGateway(args[0]); t.setPort(Integer.parseInt(args[1]));
			t.setEid(args[2]); t.setUid(args[3]); t.setPassword(args[4]);
		}
		t.send(new String[]{"10000000001", "10000000001"}, "你好，测试");
		
	}

	/**
	 * @return the gateway
	 */
	public String getGateway() {
		return gateway;
	}

	/**
	 * @param gateway the gateway to set
	 */
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
}

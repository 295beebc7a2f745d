/*
 * Client side of a request/reply protocol with the meip2 proxy servlet, where every call is
 * serialized into a byte buffer and posted over HTTP. Each public call writes a method code and
 * then its arguments into an ObjectOutputStream and hands the bytes to writeToServer.
 * writeToServer posts them, reads an exception-or-null followed by the result, and rethrows any
 * server exception. When NeedEncrypt is on, credentials and message content pass through
 * Encrypt.encode before serialization. Failures reach callers as MeipException built from the
 * underlying message.
 */
package com.alteto.meip2.client;

import com.alteto.meip2.http.MethodDefine;
import com.alteto.meip2.main.Main;
import com.haibo.util.encrypt.Encrypt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;

public class MeipHttpConnection implements MeipInfoProxyAxis {
    // a server reply holds only JDK and meip2 objects
    public static final ObjectInputFilter REPLY_FILTER = ObjectInputFilter.Config.createFilter("java.**;com.alteto.meip2.**;!*");
    private String _host = null;
    private int _port = 80;
    private String _appname = null;
    private boolean _needEncrypt = true;

    private static final String CONTENT_TYPE = "application/octet-stream";

    MeipHttpConnection() {
        _host = MeipInfoProxyHost.getHostName();
        _appname = MeipInfoProxyHost.getAppName();
        _port = Main.getCfg().readInt("Port",80);

        // A missing NeedEncrypt key counts as "yes"; any value other than "yes" (ignoring case)
        // turns encoding off.
        _needEncrypt = "yes".equalsIgnoreCase(Main.getCfg().readString("NeedEncrypt","yes"));
    }

	/**
	 * Only the content is encoded; session id, receivers and reserve always go as plain strings.
	 * The server's result is cast straight to String.
	 */
	public String send( String sessionid,String content,String receivers,String reserve ) throws RemoteException,MeipException {
		ByteArrayOutputStream  byteOut = null; 
		ObjectOutputStream out =  null;
		byte[] buf = null;
		String rtn = null;
		try {
			byteOut = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteOut);
			out.writeInt(MethodDefine.METHOD_SEND);
			out.writeObject(sessionid);

			if (_needEncrypt) {
				out.writeObject(Encrypt.encode(content));  
			} else {
				out.writeObject(content);
			}
			
			out.writeObject(receivers);
			out.writeObject(reserve);
			out.flush();
			// Streams are closed and nulled before the network call, so on success the finally
			// block finds nothing left to close.
			buf = byteOut.toByteArray();
			out.close();out = null;
			byteOut.close();byteOut = null;
			rtn = (String)writeToServer(buf);
		}
		catch (Exception e) {
			// Only the message text survives; the original exception type and stack trace are
			// dropped.
			throw new MeipException(e.getMessage());
		}finally{
			try{
				if (out!=null) out.close();
			}catch(Exception e){
			}
			out = null;
			try{
				if (byteOut!=null) byteOut.close();
			}catch(Exception e){}
			byteOut = null;
        }
        
		return rtn;
	}

	/**
	 * Sends session id and prefix as they are and casts the server's result straight to String[].
	 */
	public String[] receive(String sessionid,String prefix) throws RemoteException ,MeipException{
		String[] msgs = null;
		ByteArrayOutputStream  byteOut = null; 
		ObjectOutputStream out =  null;
		byte[] buf = null;
		try {
			byteOut = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteOut);
			out.writeInt(MethodDefine.METHOD_RECEIVE);
			out.writeObject(sessionid);
			out.writeObject(prefix);
			out.flush();
			buf =byteOut.toByteArray();
			out.close();out = null;
			byteOut.close();byteOut = null;
			msgs = (String[])writeToServer(buf);
		}
		catch (Exception e) {
			throw new MeipException(e.getMessage());
		}finally{
			try{
				if (out!=null) out.close();
			}catch(Exception e){
			}
			out = null;
			try{
				if (byteOut!=null) byteOut.close();
			}catch(Exception e){}
			byteOut = null;
        }

		return msgs;
	}

    /**
     * 获得错误的信息
     * @param	sessionID 会话的id
     * @param	remark 备注
     * @return	信息(String)
     * @exception	RemoteException, MeipException
     */
    public String[] receiverSendFailed(final String sessionID, final String remark) throws RemoteException , MeipException {
        String[] msgs = null;
        ByteArrayOutputStream  byteOut = null; 
        ObjectOutputStream out =  null;
        byte[] buf = null;
        try {
            byteOut = new ByteArrayOutputStream();
            out = new ObjectOutputStream(byteOut);
            out.writeInt(MethodDefine.METHOD_RECEIVE_SENDFAILD);
            out.writeObject(sessionID);
            out.writeObject(remark);
            out.flush();
            buf = byteOut.toByteArray();
            out.close();
            out = null;
            byteOut.close();
            byteOut = null;
            msgs = (String[])writeToServer(buf);
        } catch (Exception e) {
            // This call prints the stack trace before wrapping; the other calls wrap silently.
            e.printStackTrace();
            throw new MeipException(e.getMessage());
        } finally {
            try {
                if (out!=null) {
                    out.close();
                }
            } catch(Exception e) {
            }
            
            out = null;
            try {
                if (byteOut!=null) {
                    byteOut.close();
                }
            } catch(Exception e) {
            }
            byteOut = null;
        }

        return msgs;
    }

	/**
	 * All three credentials are encoded together when encryption is on. The server answers with a
	 * string that is parsed to int, e.g. "0" gives 0; a non-numeric reply raises
	 * NumberFormatException, which becomes a MeipException.
	 */
	public int forceLogout(String eid ,String uid, String pwd ) throws RemoteException,MeipException{
		ByteArrayOutputStream  byteOut = null; 
		ObjectOutputStream out =  null;
		byte[] buf = null;
		int rtn = 0;
		
		try {
			byteOut = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteOut);
			out.writeInt(MethodDefine.METHOD_FORLOGOUT);

			if (_needEncrypt){
				out.writeObject(Encrypt.encode(eid));
				out.writeObject(Encrypt.encode(uid));
				out.writeObject(Encrypt.encode(pwd));  
			}
			else{
				out.writeObject(eid);
				out.writeObject(uid);
				out.writeObject(pwd);
			}

			out.flush();
			buf =byteOut.toByteArray();
			out.close();	out = null;
			byteOut.close();	byteOut = null;
			String retString = (String)writeToServer(buf);
			rtn = Integer.parseInt(retString);
		}
		catch (Exception e) {
			throw new MeipException(e.getMessage());
		}finally{
			try{
				if (out!=null) out.close();
			}catch(Exception e){
			}
			out = null;
			try{
				if (byteOut!=null) byteOut.close();
			}catch(Exception e){
			}
			byteOut = null;
        }

		return rtn;
	}

	public String login(String eid, String uid, String pwd) throws RemoteException,MeipException{
		String sessionid = null;
		ByteArrayOutputStream  byteOut = null; 
		ObjectOutputStream out =  null;
		byte[] buf = null;
		try {
			byteOut = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteOut);
			out.writeInt(MethodDefine.METHOD_LOGIN);
			if (_needEncrypt) {
				out.writeObject(Encrypt.encode(eid)) ;
				out.writeObject(Encrypt.encode(uid)) ;
				out.writeObject(Encrypt.encode(pwd)) ;
			}
			else{
				out.writeObject(eid);
				out.writeObject(uid );
				out.writeObject(pwd);
			}
			// A null fourth argument is always written after the credentials, so the request has
			// the same shape whichever branch ran.
			out.writeObject(null);
			out.flush();
			buf = byteOut.toByteArray();
			out.close();	out = null;
			byteOut.close();	byteOut = null;
			sessionid = (String)writeToServer(buf);
		}
		catch(Exception e){ 
			throw new MeipException(e.getMessage());
		}
		finally{
			try{
				if (out!=null) out.close();
			}catch(Exception e){
			}
			out = null;
			try{
				if (byteOut!=null) byteOut.close();
			}catch(Exception e){
			}
			byteOut = null;
		}
		return sessionid;
	}

	public int logout( String sessionid ) throws RemoteException, MeipException{
		int rtn = 0;
		ByteArrayOutputStream  byteOut = null; 
		ObjectOutputStream out =  null;
		byte[] buf = null;

		try {
			byteOut = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteOut);
			out.writeInt(MethodDefine.METHOD_LOGOUT);
			out.writeObject(sessionid);
			out.flush();
			buf =byteOut.toByteArray();
			out.close();	out = null;
			byteOut.close();	byteOut = null;
			String retString = (String)writeToServer(buf);
			// Same string-to-int conversion as forceLogout; a non-numeric reply ends as
			// MeipException.
			rtn = Integer.parseInt(retString);
		}
		catch (Exception e) {
			throw new MeipException(e.getMessage());
		}finally{
			try{
				if (out!=null) out.close();
			}catch(Exception e){
			}
			out = null;
			try{
				if (byteOut!=null) byteOut.close();
			}catch(Exception e){
			}
			byteOut = null;
        }

		return rtn;
	}

	/**
	 * A null or empty buffer returns null without contacting the server, so the caller's result is
	 * then null too.
	 */
	private Object writeToServer(byte[] buffer) throws Exception {
		if (buffer == null || buffer.length <= 0) return null;
		URLConnection conn = null;  
		DataOutputStream objOut = null; 
		ObjectInputStream in  = null; 
		try{
			conn = GetURLConnection(buffer.length);
        	objOut = new DataOutputStream(conn.getOutputStream());  
         	objOut.write(buffer);  
         	objOut.flush();
			// Closing the output ends the request body before the reply is opened.
			objOut.close();
			objOut = null;
            in = new ObjectInputStream(conn.getInputStream());
            // Set before the first readObject; the stream refuses a filter once reading has begun.
            in.setObjectInputFilter(REPLY_FILTER);

			// the server first sends an exception (or null), then the result
			Exception excp = (Exception)in.readObject();
			if (excp != null){
				// The server's exception is rethrown unchanged; the calling method then wraps it
				// by message.
				throw excp;
			} 
			return in.readObject();
		}catch(ConnectException ce){
			ce.printStackTrace();
			// Only the exact message "Connection refused: connect" (compared ignoring case) maps
			// to MeipException with text "801"; any other connect failure is rethrown as is.
			if(ce.getMessage().equalsIgnoreCase("Connection refused: connect")){
				throw new MeipException(Integer.toString(801));
			}else{
				throw ce;
			}
		}
		finally{
			try{
				if (in!=null) in.close();
			}catch(Exception e){
			}
			in = null;
			try{
				if (objOut!=null) objOut.close();
			}catch(Exception e){
			}
			objOut = null;
		}
	}

    private URL GetURL() throws MalformedURLException {
    	if(_host == null || _host.trim().length() == 0) {
    		throw new MalformedURLException("[MeipHttpConnection] Host Empty!");
    	}
        String url = "";
        url = Main.getCfg().readString("proxyUrl","");
        
        if(Main.getCfg().readBoolean("useProxy")==false){
        	url = null;
        }

        if(url==null || url.trim().length()==0){
        	url = "http://" + _host + ":" + _port + "/" + _appname + "/com.alteto.meip2.http.Meip2InfoProxyServlet";
        }

        return new URL(url);
    }

    private URLConnection GetURLConnection() throws IOException, MalformedURLException {
        URL url = GetURL();
        if(url == null) {
            throw new MalformedURLException("[MeipHttpConnection] Get URL ERROR！");
        }

        URLConnection conn = url.openConnection();
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestProperty("Content-type", CONTENT_TYPE);

        return conn;
    }

    /**
     * Adds the exact body length to the headers set by the no-argument overload, matching the
     * buffer written by writeToServer.
     */
    private URLConnection GetURLConnection(int content_length) throws IOException, MalformedURLException {
        URLConnection conn = GetURLConnection();
        conn.setRequestProperty("Content-length", "" + content_length);
        return conn;
    }

    /**
     * Sets JVM-wide proxy system properties from config, affecting every URL connection in the
     * process.
     */
    private static void configEnv() {
        System.getProperties().put("socksProxySet", "false");
        System.getProperties().put("proxySet", "true");
        System.getProperties().put("proxyHost", "" + Main.getCfg().readString("proxyAddress",""));
        System.getProperties().put("proxyPort", "" + Main.getCfg().readString("proxyPort",""));
    }
}

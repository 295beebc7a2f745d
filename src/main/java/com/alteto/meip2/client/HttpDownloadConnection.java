/*
 * Downloads a file from the server by posting a Java-serialized request over HTTP and reading a
 * serialized reply. download writes a method code, the version and the file name into an in-memory
 * object stream. It posts those bytes through a connection from GetURLConnection, then reads an
 * exception-or-null, a version string and the file bytes, in that order. The version from the
 * reply is kept in a field, so getVersion has a value only after download has read one.
 */
package com.alteto.meip2.client;

import com.alteto.meip2.http.MethodDefine;
import com.alteto.meip2.main.Main;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;

public class HttpDownloadConnection {
    private String _host = null;
    private int _port = 80;
    private String _appname = null;
    private String version = null;
    private static final String CONTENT_TYPE = "application/octet-stream";

    public HttpDownloadConnection() {
        // Host and app name come from the download-specific getters of MeipInfoProxyHost, not the
        // ones MeipHttpConnection uses.
        _host = MeipInfoProxyHost.getDOWNLOADHOSTNAME();
        _appname = MeipInfoProxyHost.getDOWNLOADAPPNAME();
        _port = Main.getCfg().readInt("Port",80);
    }
	/**
	 * Downloads a file from the server; the version sent back is kept for getVersion().
	 * @param ver
	 * @param filename
	 * @return the file content
	 * @throws RemoteException
	 * @throws MeipException
	 */
	public byte[] download(String ver,String filename) throws RemoteException, MeipException {
		byte[] file = null;
		ByteArrayOutputStream  byteOut = null; 
		ObjectOutputStream out =  null;
		byte[] buf = null;
		URLConnection conn = null;  
		DataOutputStream objOut = null; 
		ObjectInputStream in =null;
		try {
			byteOut = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteOut);
			out.writeInt(MethodDefine.MEHTOD_DOWNLAOD);
			out.writeObject(ver);
			out.writeObject(filename);
			out.flush();
			// The whole request is buffered first so its exact byte count can go into the
			// Content-length header before any body byte is sent.
			buf =byteOut.toByteArray();
			conn = GetURLConnection(buf.length);
			objOut = new DataOutputStream(conn.getOutputStream());  
			objOut.write(buf);  
         	objOut.flush();
         	// Closing the output ends the request body; the reply stream is opened only after
         	// that.
         	objOut.close();
         	in = new ObjectInputStream(conn.getInputStream());
         	// The filter must be set before the first readObject, or the stream refuses it.
         	in.setObjectInputFilter(MeipHttpConnection.REPLY_FILTER);
			// Reply order is fixed: exception or null, then version, then file bytes; reading out
			// of that order would cast the wrong object.
			Exception excp = (Exception)in.readObject();
			if (excp != null){
				try {
					if (in != null)
						in.close();
				}
				catch (Throwable e2){
				}finally{
				}
				
				// This MeipException is caught by the outer handler below and wrapped again from
				// its toString().
				throw new MeipException(excp.toString());
			}
			
			version = (String)in.readObject();
			file = (byte[])in.readObject();
		}
		catch (Exception e){
			e.printStackTrace();
			throw	new MeipException(e.toString());	
		}finally{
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
		return file;
	}

    private URL GetURL() throws MalformedURLException {
    	if(_host == null || _host.trim().length() == 0) {
    		return null;
    	}
        String url = Main.getCfg().readString("proxyUrl","");

        if(url==null || url.trim().length()==0){
        	url = "http://" + _host + "/" + _appname + "/com.alteto.meip2.http.Meip2InfoProxyServlet";
        }
        return new URL(url);
    }

    private URLConnection GetURLConnection() throws IOException, MalformedURLException {
        URLConnection conn = GetURL().openConnection();
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestProperty("Content-type", CONTENT_TYPE);

        return conn;
    }

    /**
     * Adds the exact body length to the headers set by the no-argument overload.
     */
    private URLConnection GetURLConnection(int content_length) throws IOException, MalformedURLException {
        URLConnection conn = GetURLConnection();
        conn.setRequestProperty("Content-length", "" + content_length);

        return conn;
    }

    /**
     * Writes JVM-wide proxy system properties from config, so they affect every URL connection in
     * the process, not only this class.
     */
    private static void configEnv() {
        System.getProperties().put("socksProxySet", "false");
        System.getProperties().put("proxySet", "true");
        System.getProperties().put("proxyHost", "" + Main.getCfg().readString("proxyAddress",""));
        System.getProperties().put("proxyPort", "" + Main.getCfg().readString("proxyPort",""));
    }

	/**
	 * Holds the version from the most recent reply read by download; null before any.
	 */
	public String getVersion() {
		return version;
	}
}

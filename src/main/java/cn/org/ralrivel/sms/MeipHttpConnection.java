/*
 * Sends calls to a remote messaging service over HTTP and returns the server's replies. Each
 * public method writes an int request code followed by its arguments into an ObjectOutputStream,
 * then passes the bytes to writeToServer. writeToServer opens a connection to a URL built from the
 * host, port and app name and posts the body. It reads back an exception slot and then a result
 * object. When _needEncrypt is set, credentials and message content are passed through encode
 * first. Any failure reaches the caller as a MeipException that carries only the original message.
 */
package cn.org.ralrivel.sms;

import com.alteto.meip2.client.MeipException;
import com.alteto.meip2.client.MeipInfoProxyAxis;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;

public class MeipHttpConnection implements MeipInfoProxyAxis
{
	/** HTTP 服务器地址*/
	private String _host;
	/**
	 * Together with _host and _appname this builds the servlet URL in GetURL.
	 */
	private int    _port;
	private String _appname;
	/**
	 * Set to true by the constructor and with no setter in this class, so the encode branches are
	 * the ones taken.
	 */
	private boolean _needEncrypt;// 是否需要en/decrypt

   /***
     * 构造函数
     * @param host　服务器地址
     */
	public MeipHttpConnection(String host, int port, String appname)
	{
		_host = host;
		_appname = appname;
		_port = port;
		_needEncrypt = true;
	}

   /***
     * 编码函数
     * @param s　要编码的字符串
     * @return　编码后的字符串
     */
    public static String encode(String s)
    {
    	// A null string passes through unchanged, so writeObject then sends a null reference.
    	if(s==null) return null;
    	
        try
        {
            // The text becomes GB2312 bytes and then goes through Base64Code.encode; if the
            // charset is unsupported, the empty catch leaves s as the original text and that is
            // returned.
            byte[] b = s.getBytes("GB2312");
            b = Base64Code.encode(b);
            s = new String(b);
        }
        catch(UnsupportedEncodingException unsupportedencodingexception) { }
        return s;
    }


   /***
    * 发送函数
    * @param sessionid String 流程标识
    * @param content String 待发送内容
    * @param receivers String 接收者信息列表，含电话号码，地址信息从@前
    * @param reserve String 保留,空字符串
    * @return String 服务器返回结果
    * @throws RemoteException, MeipException
    */
	public String send(String sessionid, String content, String receivers,
			String reserve) throws RemoteException, MeipException
	{
		ByteArrayOutputStream byteOut = null;
		ObjectOutputStream out = null;
		byte[] bs = null;
		String rtn = null;
		try
		{
			byteOut = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteOut);
			// The body is the int code 2001 followed by four objects in this fixed order;
			// reordering these writes changes what the servlet receives in each slot.
			out.writeInt(2001);
			out.writeObject(sessionid);
			// Only the content is encoded; the session id, receivers and reserve are written as
			// given.
			if (_needEncrypt)
				out.writeObject(encode(content));
			else
				out.writeObject(content);
			out.writeObject(receivers);
			out.writeObject(reserve);
			// Flushing before toByteArray pushes the object stream's buffered data into byteOut;
			// without it the array could be incomplete.
			out.flush();
			bs = byteOut.toByteArray();

			// Closing and nulling here means the finally block only closes streams that an
			// exception left open.
			out.close();
			out = null;
			byteOut.close();
			byteOut = null;
			// The reply's result object is cast to String; any other type raises
			// ClassCastException, which the catch below wraps.
			rtn = (String) writeToServer(bs);
		}
		catch (Exception ex)
		{
			// Every exception, including one the server sent back, reaches the caller as a
			// MeipException with the same message text; a null message gives MeipException(null).
			throw new MeipException(ex.getMessage());
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (Exception e)
			{
			}
			out = null;
			try
			{
				if (byteOut != null)
					byteOut.close();
			}
			catch (Exception e)
			{
			}
			byteOut = null;
		}
		return rtn;
	}

   /***
     * 接收函数
     * @param sessionid String 流程标识
     * @param prefix String 前缀
     * @return String[] 返回结果集
     * @throws RemoteException, MeipException
     */
    public String[] receive(String sessionid, String prefix)
			throws RemoteException, MeipException
	{
		String[] msgs = null;
		ByteArrayOutputStream byteOut = null;
		ObjectOutputStream out = null;
		byte[] bs = null;
		try
		{
			byteOut = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteOut);
			// Uses the same layout with code 2002 and two strings, neither of them encoded.
			out.writeInt(2002);
			out.writeObject(sessionid);
			out.writeObject(prefix);
			out.flush();
			bs = byteOut.toByteArray();

			out.close();
			out = null;
			byteOut.close();
			byteOut = null;
			// The reply is cast to String[] and may be null if the server returned null.
			msgs = (String[]) writeToServer(bs);
		}
		catch (Exception ex)
		{
			throw new MeipException(ex.getMessage());
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (Exception e)
			{
			}
			out = null;
			try
			{
				if (byteOut != null)
					byteOut.close();
			}
			catch (Exception e)
			{
			}
			byteOut = null;
		}
		return msgs;
	}

   /***
     * 接收发送失败的信息
     * @param sessionID 流程标识
	 * @param remark 备注
     * @return String[] 返回结果集
     * @throws RemoteException, MeipException
     */
    public String[] receiverSendFailed(String sessionID, String remark)
			throws RemoteException, MeipException
	{
		String[] msgs = null;
		ByteArrayOutputStream byteOut = null;
		ObjectOutputStream out = null;
		byte[] bs = null;
		try
		{
			byteOut = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteOut);
			// Uses code 2013 with the session id and remark, both sent unencoded.
			out.writeInt(2013);
			out.writeObject(sessionID);
			out.writeObject(remark);
			out.flush();
			bs = byteOut.toByteArray();

			out.close();
			out = null;
			byteOut.close();
			byteOut = null;
			msgs = (String[]) writeToServer(bs);
		}
		catch (Exception ex)
		{
			// This is the only public method that prints the stack trace before wrapping.
			ex.printStackTrace();
			throw new MeipException(ex.getMessage());
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (Exception e)
			{
			}
			out = null;
			try
			{
				if (byteOut != null)
					byteOut.close();
			}
			catch (Exception e)
			{
			}
			byteOut = null;
		}
		return msgs;
	}

    /***
     * 强退函数
     * 根据相关参数把该外包单位用户全部强制退出
     * @param eid String，外包单位标识
     * @param uid String，用户标识
     * @param pwd String，用户密码
     * @return int，成功返回注销成功用户数
     * @throws RemoteException,MeipException
     */
	public int forceLogout(String eid, String uid, String pwd)
			throws RemoteException, MeipException
	{
		ByteArrayOutputStream byteArrayOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		byte[] bs = null;
		int rtn = 0;
		try
		{
			byteArrayOutputStream = new ByteArrayOutputStream();
			objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeInt(2008);
			// All three credentials are encoded when _needEncrypt is true.
			if (_needEncrypt)
			{
				objectOutputStream.writeObject(encode(eid));
				objectOutputStream.writeObject(encode(uid));
				objectOutputStream.writeObject(encode(pwd));
			}
			else
			{
				objectOutputStream.writeObject(eid);
				objectOutputStream.writeObject(uid);
				objectOutputStream.writeObject(pwd);
			}
			objectOutputStream.flush();
			bs = byteArrayOutputStream.toByteArray();

			objectOutputStream.close();
			objectOutputStream = null;
			byteArrayOutputStream.close();
			byteArrayOutputStream = null;
			String retString = (String) writeToServer(bs);

			// A non-numeric or null reply makes parseInt throw NumberFormatException, which the
			// catch turns into a MeipException.
			rtn = Integer.parseInt(retString);
		}
		catch (Exception ex)
		{
			throw new MeipException(ex.getMessage());
		}
		finally
		{
			try
			{
				if (objectOutputStream != null)
					objectOutputStream.close();
			}
			catch (Exception e)
			{
			}
			objectOutputStream = null;
			try
			{
				if (byteArrayOutputStream != null)
					byteArrayOutputStream.close();
			}
			catch (Exception e)
			{
			}
			byteArrayOutputStream = null;
		}
		return rtn;
	}


   /***
     * 登录函数
     * @param eid String，外包单位标识
     * @param uid String，用户标识
     * @param pwd String，用户密码
     * @return String，sessionid
     * @throws RemoteException,MeipException
     */
	public String login(String eid, String uid, String pwd)
			throws RemoteException, MeipException
	{
		String sessionid = null;
		ByteArrayOutputStream byteOut = null;
		ObjectOutputStream out = null;
		byte[] bs = null;

		try
		{
			byteOut = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteOut);
			// Uses code 2000 with the three credentials.
			out.writeInt(2000);
			if (_needEncrypt)
			{ // 若需要encrypt
				out.writeObject(encode(eid));
				out.writeObject(encode(uid));
				out.writeObject(encode(pwd));
			}
			else
			{
				out.writeObject(eid);
				out.writeObject(uid);
				out.writeObject(pwd);
			}
			// A fourth object, always null, follows the credentials, so this body has four object
			// slots after the code.
			out.writeObject(null);

			out.flush();
			bs = byteOut.toByteArray();

			out.close();
			out = null;
			byteOut.close();
			byteOut = null;
			sessionid = (String) writeToServer(bs);
		}
		catch (Exception ex)
		{
			throw new MeipException(ex.getMessage());
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (Exception e)
			{
			}
			out = null;
			try
			{
				if (byteOut != null)
					byteOut.close();
			}
			catch (Exception e)
			{
			}
			byteOut = null;
		}
		return sessionid;
	}

   /***
     * 注销函数
     * @param sessionid String，sessionid
     * @return int 注销成功
     * @throws RemoteException,MeipException
     */
	public int logout(String sessionid) throws RemoteException, MeipException
	{
		int rtn = 0;
		ByteArrayOutputStream byteOut = null;
		ObjectOutputStream out = null;
		byte[] bs = null;

		try
		{
			byteOut = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteOut);
			// Uses code 2007 with only the session id, sent unencoded.
			out.writeInt(2007);
			out.writeObject(sessionid);
			out.flush();
			bs = byteOut.toByteArray();
			out.close();
			out = null;
			byteOut.close();
			byteOut = null;
			String retString = (String) writeToServer(bs);

			// The reply string is parsed as an int, with the same failure handling as in
			// forceLogout.
			rtn = Integer.parseInt(retString);
		}
		catch (Exception ex)
		{
			throw new MeipException(ex.getMessage());
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (Exception e)
			{
			}
			out = null;
			try
			{
				if (byteOut != null)
					byteOut.close();
			}
			catch (Exception e)
			{
			}
			byteOut = null;
		}
		return rtn;
	}

	private Object writeToServer(byte by[]) throws Exception
	{
		// A null or empty array returns null with no network call. Callers here always pass a
		// non-empty array, because an ObjectOutputStream writes a stream header even before any
		// data.
		if (by != null && by.length > 0)
		{
			URLConnection urlConnection = null;
			DataOutputStream dataOutputStream = null;
			ObjectInputStream in = null;
			Object obj;
			try
			{
				// Content-length is set to the exact number of body bytes.
				urlConnection = GetURLConnection(by.length);
				dataOutputStream = new DataOutputStream(
						urlConnection.getOutputStream());
				// The body is written and the output side is closed before getInputStream, which
				// sends the request and waits for the reply.
				dataOutputStream.write(by);
				dataOutputStream.flush();
				dataOutputStream.close();
				dataOutputStream = null;

				// 服务器先返回异常对象（无异常时为 null），再返回结果
				in = new ObjectInputStream(urlConnection.getInputStream());
				// The filter is set before the first readObject, so both reply objects are checked
				// against it.
				in.setObjectInputFilter(com.alteto.meip2.client.MeipHttpConnection.REPLY_FILTER);
				// The server's first object is an exception slot; a non-null value is printed and
				// rethrown unchanged, so the calling method wraps its message.
				Exception excp = (Exception) in.readObject();
				if (excp != null)
				{
					excp.printStackTrace();
					throw excp;
				}
				// The second object is the result that the calling method casts to its own return
				// type.
				obj = in.readObject();
			}
			catch (ConnectException e)
			{
				// Only a ConnectException whose message equals "Connection refused: connect",
				// ignoring case, becomes MeipException("801"); any other ConnectException is
				// rethrown as is.
				if (e.getMessage().equalsIgnoreCase(
						"Connection refused: connect"))
				{
					throw new MeipException(Integer.toString(801));
				}
				else
				{
					throw e;
				}
			}
			finally
			{
				try
				{
					// On the normal path the output stream is already closed and null, so this
					// mostly closes the reply reader.
					if (in != null)
						in.close();
				}
				catch (Exception e)
				{
				}
				in = null;
				try
				{
					if (dataOutputStream != null)
						dataOutputStream.close();
				}
				catch (Exception e)
				{
				}
				dataOutputStream = null;
			}
			return obj;
		}
		else
		{
			return null;
		}
	}

	private URL GetURL() throws MalformedURLException
	{
		// A null or blank host is rejected before any URL text is built.
		if (_host == null || _host.trim().length() == 0)
			throw new MalformedURLException("[MeipHttpConnection] Host Empty!");

		String url = null;
		if (url == null || url.trim().length() == 0)
		{
			url = new StringBuilder("http://").append(_host).append(":")
					.append(_port).append("/").append(_appname)
					.append(
							"/com.alteto.meip2.http.Meip2InfoProxyServlet")
					.toString();
		}
		return new URL(url);
	}

	private URLConnection GetURLConnection() throws IOException,
			MalformedURLException
	{
		URL url = GetURL();
		if (url == null)
		{
			throw new MalformedURLException(
					"[MeipHttpConnection] Get URL ERROR！");
		}
		else
		{
			URLConnection urlConnection = url.openConnection();
			// Caches are off, and output and input are both enabled; for HTTP, enabling output
			// turns the request into a POST carrying the body.
			urlConnection.setUseCaches(false);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			// The body is raw serialized bytes, hence the octet-stream type.
			urlConnection.setRequestProperty("Content-type",
					"application/octet-stream");
			return urlConnection;
		}
	}

	private URLConnection GetURLConnection(int contentLength) throws IOException,
			MalformedURLException
	{
		URLConnection urlconnection = GetURLConnection();
		// The length is sent as the decimal text of the byte count, e.g. 57 becomes "57".
		urlconnection.setRequestProperty("Content-length", (new StringBuilder())
				.append(contentLength).toString());
		return urlconnection;
	}
}

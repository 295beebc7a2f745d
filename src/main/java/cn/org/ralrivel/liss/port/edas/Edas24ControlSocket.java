package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.liss.port.BufferedReader0;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Control connection to an EDAS-24 server.
 * 
 */

public class Edas24ControlSocket
{
	static Logger logger = Logger.getLogger(Edas24ControlSocket.class);

	private Socket        controlSock        = null;

	private Writer  writer      = null;

	private BufferedReader0 reader      = null;

	private String        connectionInfo = "";

	private int           timeOut        = 160000;

	private String remoteHostAddress = null;

	private int remotePort = -1;

	private String localHostAddress = null;

	private int localPort = -1;

	/**
	 * Create a connection to RemoteHost:port.
	 * 
	 * @param remoteHost
	 *            the name of the remote host
	 * @param port
	 *            the port number of the remote host
	 */
	public Edas24ControlSocket(String remoteHost, int port) throws IOException,
			Edas24Exception
	{
		controlSock = new Socket(remoteHost, port);
		// The timeout applies to every blocking read on the control connection, including the
		// greeting read by validateConnection.
		controlSock.setSoTimeout(timeOut);
		// Built only by this constructor; the InetAddress constructors leave connectionInfo empty.
		connectionInfo = controlSock.getLocalAddress().getHostName() + ":"
				+ controlSock.getLocalPort() + "->"
				+ controlSock.getInetAddress().getHostName() + ":"
				+ controlSock.getPort();
		connectionInfo = "Established " + connectionInfo + " at " + (new Date());
		// Streams must exist before validateConnection, which reads the server greeting through
		// reader.
		initStreams();
		// The server must greet with code 100, otherwise an Edas24Exception is thrown and the
		// constructor fails.
		validateConnection();
	}

	/**
	 * Default port of the control connection.
	 */
	private static final int CONTROL_PORT = 5000;

	/**
	 * Create a connection to RemoteHost:CONTROL_PORT
	 * 
	 * @param remoteHost
	 *            the name of the remote host
	 */
	public Edas24ControlSocket(String remoteHost) throws IOException,
			Edas24Exception
	{
		this(remoteHost, CONTROL_PORT);
	}

	/**
	 * Create a connection to remoteAddr:port.
	 * 
	 * @param remoteAddr
	 *            the address of the remote host
	 * @param port
	 *            the port number of the remote host
	 */
	public Edas24ControlSocket(InetAddress remoteAddr, int port) throws IOException,
			Edas24Exception
	{
		controlSock = new Socket(remoteAddr, port);
		controlSock.setSoTimeout(timeOut);
		initStreams();
		validateConnection();
	}

	/**
	 * Create a connection to remoteAddr:CONTROL_PORT.
	 * 
	 * @param remoteAddr
	 *            the address of the remote host
	 */
	public Edas24ControlSocket(InetAddress remoteAddr) throws IOException,
			Edas24Exception
	{
		this(remoteAddr, CONTROL_PORT);
	}

	/**
	 * Set milliseconds to wait for readline() to return.
	 * 
	 * @param ms
	 *            the number of milliseconds to wait
	 */
	public void setTimeOut(int ms)
	{
		// The new value also applies to data sockets created later by createPassiveDataSocket.
		timeOut = ms;
		try
		{
			controlSock.setSoTimeout(timeOut);
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Returns a String describing the connection
	 * 
	 * @return hostName1:portNo1->hostName2:portNo2
	 */
	public String getSocketConnectionInfo()
	{
		return connectionInfo;
	}

	/**
	 * Read the control connection for connection messages to validate
	 * connection.
	 * 
	 * @exception IOException
	 *                if the connection does not response within the specified
	 *                timeout the connection is validated
	 */
	private void validateConnection() throws IOException, Edas24Exception
	{
		Edas24ControlResponse reply = readReply();
		// A greeting other than 100 fails the connection here.
		validateReply(reply, "100");
	}

	private void initStreams() throws IOException
	{
		InputStream is = controlSock.getInputStream();
		reader = new BufferedReader0(new InputStreamReader(is));
		OutputStream os = controlSock.getOutputStream();
		writer = new OutputStreamWriter(os);
	}

	String getRemoteHostName()
	{
		InetAddress addr = controlSock.getInetAddress();
		return addr.getHostName();
	}

	/**
	 * Disconnect
	 * 
	 * @exception IOException
	 *                if an I/O error occurs *
	 */
	public void logout() throws IOException
	{
        writer.close();
        reader.close();
        controlSock.close();
	}

	/**
	 * return a void server data socket when in passive mode
	 * 
	 * @exception IOException
	 *                if an I/O error occurs *
	 */
	Socket createPassiveDataSocket(String dataType) throws IOException, Edas24Exception
	{
		// The command ends with a space after dataType before EOL is appended.
		Edas24ControlResponse reply = sendCommand("PASV " + dataType + " ");
		String[] validCode1 = {"227", "228"};
		validateReply(reply, validCode1);

		// Obtain remote address for opening the Data socket.
		String message = reply.getMessage();
		// The address is taken from the first parenthesised group, e.g. "(10,0,0,5,19,137)".
		int bracket1 = message.indexOf('(');
		int bracket2 = message.indexOf(')');
		String ipData = message.substring(bracket1 + 1, bracket2);
		int[] parts = new int[6];
		int len = ipData.length();
		int partCount = 0;
		StringBuffer buf = new StringBuffer();
		// Each digit run ending at a comma or at the end of the text becomes one part; any other
		// character, such as a space, is rejected as malformed.
		for (int i = 0; i < len && partCount <= 6; i++)
		{
			char ch = ipData.charAt(i);
			if (Character.isDigit(ch))
				buf.append(ch);
			else if (ch != ',')
				throw new Edas24Exception("Malformed PASV reply: " + reply);
			// The last number has no trailing comma, so it is flushed when i reaches the last
			// character.
			if (ch == ',' || i + 1 == len)
			{
				try
				{
					// More than six numbers overflow parts and throw
					// ArrayIndexOutOfBoundsException; fewer leave the remaining parts at zero.
					parts[partCount++] = Integer.parseInt(buf.toString());
					buf.setLength(0);
				}
				catch (NumberFormatException ex)
				{
					throw new Edas24Exception("Malformed PASV reply: "
							+ reply);
				}
			}
		}

		String ipAddress = parts[0] + "." + parts[1] + "." + parts[2] + "."
				+ parts[3];
		// The port is the high byte times 256 plus the low byte, e.g. 19,137 gives 19*256+137 =
		// 5001.
		int port = (parts[4] << 8) + parts[5];

		Socket dSocket = new Socket(ipAddress, port);
		dSocket.setSoTimeout(timeOut);
				
		return dSocket;
	}

	/**
	 * construct and send a command
	 * 
	 * @param command
	 *            the String command to send directly to the control socket
	 * @return Edas24ControlResponse the server response to the command
	 * @exception IOException
	 *                if an I/O error occurs *
	 */
	public Edas24ControlResponse sendCommand(String command) throws IOException
	{
        // Each command is terminated with CRLF and flushed before the reply is read, so
        // sendCommand blocks until the reply arrives or the timeout expires.
        writer.write(command + EOL);
        writer.flush();
		if (logger.isDebugEnabled())
			logger.debug("command: " + command);
		return readReply();
	}

	static final String EOL = "\r\n";

	// Read reply data
	Edas24ControlResponse readReply() throws IOException
	{
		return new Edas24ControlResponse(reader);
	}

	/**
	 * Validate the reply code from a request. If we don't get the expected
	 * reply code an exception is thrown
	 * 
	 * @param reply  
     * @param expectedReplyCode
	 *            an expected reply code
	 * @exception IOException
	 *                if an I/O error occurs
	 * @exception Edas24Exception
	 *                if the expected reply code is not recieved *
	 */
	public void validateReply(Edas24ControlResponse reply, String expectedReplyCode)
			throws IOException, Edas24Exception
	{
		String replyCode = reply.getReturnCode();
		if (!replyCode.equals(expectedReplyCode))
		{
			String emsg = "Expeted code " + expectedReplyCode + ", but got: " + reply.getMessage();
			throw new Edas24Exception(emsg);
		}
	}

	/**
	 * Validate the reply code from a request. If we don't get one of the
	 * expected reply codes an exception is thrown
	 * 
	 * @param reply  
     * @param expectedReplyCodes
	 *            an array of expected reply codes
	 * @exception IOException
	 *                if an I/O error occurs
	 * @exception Edas24Exception
	 *                if none of the expected reply codes is recieved *
	 */
	public void validateReply(Edas24ControlResponse reply, String[] expectedReplyCodes)
			throws IOException, Edas24Exception
	{
		// Matching is exact string comparison on the return code.
		String replyCode = reply.getReturnCode();
		for (int i = 0; i < expectedReplyCodes.length; i++)
			if (replyCode.equals(expectedReplyCodes[i]))
				return;

		StringBuffer buf = new StringBuffer();
		buf.append("Expeted code ");
		for (int i = 0; i < expectedReplyCodes.length; i++)
			buf.append(expectedReplyCodes[i] + "/");
		String emsg = buf.toString() + ", but got: " + reply.getMessage();
		throw new Edas24Exception(emsg);
	}

	/**
	 * Returns the local address of the control socket as a string.
	 * 
	 * @return the local host address as a String
	 */
	public String getLocalHostAddress()
	{
		// Cached after the first call; -1 and null mean not yet read.
		if (localHostAddress == null)
		{
			localHostAddress = controlSock.getLocalAddress().getHostAddress();
		}
		return localHostAddress;
	}

	/**
	 * Returns the local port of the control socket.
	 * 
	 * @return the local port
	 */
	public int getLocalHostPort()
	{
		if (localPort == -1)
		{
			localPort = controlSock.getLocalPort();
		}
		return localPort;
	}

	/**
	 * return the remote ip address as a string
	 * 
	 * @return The remote ip address as a string
	 */
	String getRemoteHostAddress()
	{
		if (remoteHostAddress == null)
		{
			remoteHostAddress = controlSock.getInetAddress().getHostAddress();
		}
		return remoteHostAddress;
	}

	/**
	 * return the remote host's incoming port
	 * 
	 * @return the remote host's incoming port
	 */
	int getRemoteHostPort()
	{
		if (remotePort == -1)
		{
			remotePort = controlSock.getPort();
		}
		return remotePort;
	}

	/**
	 * Format: localAddress:localPort/remoteHostName:remotePort.
	 */
	public String getDetailHeader()
	{
		String strUsr = "";
		return getLocalHostAddress() + ':' + getLocalHostPort() + '/' +
			(getRemoteHostName())
			+ ':' + getRemoteHostPort();
	}
}

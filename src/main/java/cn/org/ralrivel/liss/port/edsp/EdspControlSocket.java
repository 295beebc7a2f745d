/*
 * Holds the control connection: a socket whose input is wrapped in BufferedReader0 and whose
 * output in a writer, carrying text commands ended by CR LF and replies parsed as
 * EdspControlResponse. Every constructor connects, applies the timeout, builds the streams and
 * then requires a 100 greeting, so a finished instance has already consumed that reply.
 * sendCommand writes a command and reads one reply, readReply reads a reply without writing, and
 * validateReply throws EdspException when the code does not match. The address and port getters
 * cache their first lookup; null or -1 means the value has not been read yet.
 */
package cn.org.ralrivel.liss.port.edsp;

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

public class EdspControlSocket {

	static Logger logger = Logger.getLogger(EdspControlSocket.class
			.getName());

	/**
	 * Carriage return followed by line feed, appended to every command.
	 */
	static final String EOL = (char) 13 + "" + (char) 10;

	/**
	 * Used by the constructors that take no port.
	 */
	private static final int CONTROL_PORT = 5000;

	private Socket controlSock = null;

	private Writer writer = null;

	private BufferedReader0 reader = null;

	/**
	 * Filled only by the String-host constructor; the InetAddress constructors leave it empty.
	 */
	private String connectionInfo = "";

	// socket timeout
	private int timeOut = 160 * 1000;

	// remote address and port
	private String remoteHostAddress = null;

	private int remotePort = -1;

	// local address and port
	private String localHostAddress = null;

	private int localPort = -1;

	public EdspControlSocket(String remoteHost, int port)
			throws IOException, EdspException {
		controlSock = new Socket(remoteHost, port);
		controlSock.setSoTimeout(timeOut);
		// Host names here come from InetAddress.getHostName, which may perform a reverse lookup.
		connectionInfo = controlSock.getLocalAddress().getHostName() + ":"
				+ controlSock.getLocalPort() + "->"
				+ controlSock.getInetAddress().getHostName() + ":"
				+ controlSock.getPort();
		connectionInfo = "Established " + connectionInfo + " at " + new Date();
		// The streams must exist before validateConnection reads the greeting, and the timeout is
		// already set, so a silent server fails the constructor with SocketTimeoutException.
		initStreams();
		validateConnection();
	}

	public EdspControlSocket(String remoteHost)
			throws IOException, EdspException {
		this(remoteHost, CONTROL_PORT);
	}

	public EdspControlSocket(InetAddress remoteAddr, int port)
			throws IOException, EdspException {
		controlSock = new Socket(remoteAddr, port);
		controlSock.setSoTimeout(timeOut);
		initStreams();
		validateConnection();
	}

	public EdspControlSocket(InetAddress remoteAddr)
			throws IOException, EdspException {
		this(remoteAddr, CONTROL_PORT);
	}

	/**
	 * Set the socket timeout.
	 * 
	 * @param ms
	 *            socket timeout
	 */
	public void setTimeOut(int ms) {
		this.timeOut = ms;
		try {
			// An IOException here is ignored, leaving the previous socket timeout in force.
			controlSock.setSoTimeout(this.timeOut);
		} catch (IOException ex) {
		}
	}

	public String getSocketConnectionInfo() {
		return connectionInfo;
	}

	private void validateConnection() throws IOException,
			EdspException {
		EdspControlResponse reply = readReply();
		validateReply(reply, "100");
	}

	private void initStreams() throws IOException {

		// initialize input stream
		InputStream is = controlSock.getInputStream();
		this.reader = new BufferedReader0(new InputStreamReader(is));

		// initialize output stream
		OutputStream os = controlSock.getOutputStream();
		this.writer = new OutputStreamWriter(os);
	}

	String getRemoteHostName() {
		InetAddress addr = controlSock.getInetAddress();
		return addr.getHostName();
	}

	/**
	 * Logs out, does not send any command.
	 * 
	 * @throws IOException
	 */
	public void logout() throws IOException {
		// Closes the writer, the reader and the socket in that order, without sending anything to
		// the server.
		writer.close();
		reader.close();
		controlSock.close();
	}

	/**
	 * Send command.
	 * 
	 * @param command
	 *            command to send
	 * @return Reply
	 * @throws IOException
	 *             Error in writing to network.
	 */
	public EdspControlResponse sendCommand(String command)
			throws IOException {
		// The command is written and flushed before readReply blocks, so the server has the full
		// line while the client waits.
		writer.write(command + EOL);
		writer.flush();
		if(logger.isDebugEnabled()){
			logger.debug("command: " + command);
		}
		return readReply();
	}

	EdspControlResponse readReply() throws IOException {
		return new EdspControlResponse(reader);
	}

	/**
	 * Validates reply. Checks only the return code.
	 * 
	 * @param reply
	 *            Response to check.
	 * @param expectedReplyCode
	 *            Expected reply code.
	 * @throws EdspException
	 *             Got different return code one.
	 */
	public void validateReply(EdspControlResponse reply,
			String expectedReplyCode) throws IOException,
			EdspException {
		String replyCode = reply.getReturnCode();
		// Exact string match on the code; the exception text carries the whole reply.
		if (!replyCode.equals(expectedReplyCode)) {
			String emsg = "Expeted code " + expectedReplyCode
					+ ", but got: " + reply.getMessage();
			throw new EdspException(emsg);
		}
	}

	public void validateReply(EdspControlResponse reply,
			String[] expectedReplyCodes) throws IOException,
			EdspException {
		String replyCode = reply.getReturnCode();
		for (int i = 0; i < expectedReplyCodes.length; i++) {
			if (replyCode.equals(expectedReplyCodes[i])) {
				return;
			}
		}

		StringBuffer buf = new StringBuffer("Expeted code ");
		for (int i = 0; i < expectedReplyCodes.length; i++) {
			// Adding a char to a String appends the slash, so the codes {"110"} produce "Expeted
			// code 110/, but got: " followed by the reply.
			buf.append(expectedReplyCodes[i] + '/');
		}
		String emsg = buf.toString() + ", but got: " + reply.getMessage();
		throw new EdspException(emsg);
	}

	public String getLocalHostAddress(){
		// Cached on the first call, so later calls return the same text even after the socket
		// closes.
		if(localHostAddress == null){
			localHostAddress = controlSock.getLocalAddress().getHostAddress();
		}
		return localHostAddress;
	}
	
	public int getLocalHostPort(){
		if(localPort == -1){
			localPort = controlSock.getLocalPort();
		}
		return localPort;
	}
	


	String getRemoteHostAddress(){
		if(remoteHostAddress == null){
			remoteHostAddress = controlSock.getInetAddress().getHostAddress();
		}
		return remoteHostAddress;
	}
	
	int getRemoteHostPort(){
		if(remotePort == -1){
			remotePort = controlSock.getPort();
		}
		return remotePort;
	}
	
	public String getDetailHeader(){
		String strUsr = "";

		// Builds local address:port/remote host name:remote port; only the remote host name is
		// looked up again on every call, and the other three values come from the caches.
		return getLocalHostAddress() + ":" + getLocalHostPort() +
				"/" + getRemoteHostName() + ":" + getRemoteHostPort();
	}
}

/*
 * Drives one client session of a line-based control protocol that also uses a separate data
 * socket. The constructor opens the control connection, which reads and checks a greeting. login
 * sends the user and password, reads the data port the server announces, opens a second socket to
 * that port and wraps its streams in an EdspIO, which requestData and getRtsFrame then reuse.
 * Calls must run in the order constructor, login, requestData, then getRtsFrame repeatedly,
 * because edspIO stays null until login succeeds.
 */
package cn.org.ralrivel.liss.port.edsp;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

public class EdspClient {
	private EdspControlSocket control = null;
	/**
	 * login overwrites this with the port parsed from the 108 reply, so 8001 remains only if login
	 * never runs.
	 */
	int dataPort = 8001;
	private Socket data = null;
	private EdspIO edspIO;
	/**
	 * Two minutes (2*60*1000 = 120000 ms); login applies it to the data socket, while the control
	 * socket keeps its own timeout until setTimeOut is called.
	 */
	private int timeOut = 2*60*1000;
	static Logger logger = Logger.getLogger(EdspClient.class
			.getName());
	/**
	 * -1 leaves the data socket's send buffer at the platform default; a value takes effect only
	 * if set before login.
	 */
	private int sendBufferSize = -1;

	private String remoteHost;

	public EdspClient(String remoteHost, int port) throws IOException,
			EdspException {
		control = new EdspControlSocket(remoteHost, port);
		logger.info("Connected " + remoteHost + ":" + port);
		this.remoteHost = remoteHost;
	}

	public EdspClient(String remoteHost) throws IOException, EdspException {
		control = new EdspControlSocket(remoteHost);
		this.remoteHost = remoteHost;
	}

	 EdspControlSocket getEdas24ControlSocket() {
		return control;
	}

	/**
	 * @param sendBufferSize
	 *            The sendBufferSize to set.
	 */
	public void setSendBufferSize(int sendBufferSize) {
		this.sendBufferSize = sendBufferSize;
	}

	/**
	 * Sets the socket timeout in milliseconds.
	 * 
	 * @param ms
	 *            socket timeout
	 */
	public void setTimeOut(int ms) {
		// Stores the value for a data socket opened later and pushes it to the control socket and
		// to any data socket already open; an IOException from the data socket is dropped, leaving
		// its old timeout.
		this.timeOut = ms;
		control.setTimeOut(this.timeOut);

		try {
			if (data != null) {
				data.setSoTimeout(timeOut);
			}
		} catch (IOException ex) {
		}
	}

	public String getSocketConnectionInfo() {
		return control.getSocketConnectionInfo();
	}


	private void skipLine(EdspControlResponse reply)
			throws IOException, EdspException {

		reply = control.readReply();
		control.validateReply(reply, "109");
	}

	/**
	 * Each step reads one reply and throws EdspException on any other code: 102 after the user
	 * name, 107 after the password, then an unprompted 108 carrying the data port, and 104 once
	 * the data socket is open.
	 */
	public synchronized EdspIO login(
			String user, String password) throws IOException,
			EdspException {

		EdspControlResponse reply = null;

		// user
		reply = control.sendCommand(user);
		control.validateReply(reply, "102");

		// pass
		reply = control.sendCommand(password);
		control.validateReply(reply, "107");

		reply = control.readReply();
		control.validateReply(reply, "108");

		// For a reply such as "108 8001 ready", substring(4) gives "8001 ready", and the text up
		// to the first space parses to 8001; with no space after the port, indexOf returns -1 and
		// substring throws StringIndexOutOfBoundsException.
		String msg = reply.getMessage().substring(4);
		int idx0 = msg.indexOf(' ');
		this.dataPort = Integer.parseInt(msg.substring(0, idx0));

		// data connection
		data = new Socket(remoteHost, dataPort);

		if (sendBufferSize != -1) {
			data.setSendBufferSize(sendBufferSize);
		}

		// Set before the streams go to EdspIO, so a frame read blocks at most timeOut ms and then
		// throws SocketTimeoutException.
		data.setSoTimeout(this.timeOut);
		this.edspIO = new EdspIO();
		edspIO.setIO(data.getInputStream(), data.getOutputStream());

		reply = control.readReply();
		control.validateReply(reply, "104");

		logger.info("User "+user	+" loggin on " + remoteHost);

		return edspIO;
	}

	/**
	 * Reads one reply but does not check its code; neither socket is closed here.
	 */
	public synchronized void logout() throws IOException,
			EdspException {
		control.sendCommand("QUIT");
		logger.info("logout " + remoteHost);
	}

	public synchronized EdspIO requestData(String stnList) throws IOException,
			EdspException {

		// Only a 110 reply is accepted; the returned EdspIO is the one created in login, so frames
		// arrive on the already open data socket.
		EdspControlResponse reply = control.sendCommand("RETR DATA " + stnList);
		String[] validCodes1 = { "110" };
		control.validateReply(reply, validCodes1);

		logger.info("Open DATA Stream." );
		return edspIO;
	}


	public synchronized EdspIO.Frame getRtsFrame() throws IOException,
			EdspIO.Edas24IPIOException {
		EdspIO.Frame frame = edspIO.readFrame();
		
		if(logger.isDebugEnabled()){
			logger.debug("calc checksum: " + Integer.toHexString(frame.calculateCheckSum()));
		}

		// A waveform body is cast to EDAS_STEIM2, and a checksum mismatch is only logged, so the
		// frame is still returned.
		if(frame.header.type.get() == EdspIO.Header.CMD_WAVEFORM){
			EdspIO.EDAS_STEIM2 data = (EdspIO.EDAS_STEIM2)frame.body;
			
			if(frame.calculateCheckSum() != frame.tailer.checksum.get()){
				logger.warn("checksum error for got STEIM2 packet");
			}
		}
		return frame;
	}

	
	public String getDetailHeader(){
		return control.getDetailHeader();
	}

	public String getLocalHostAddress(){
		return control.getLocalHostAddress();
	}
	
	String getRemoteHostName() {
		return control.getRemoteHostName();
	}

	/**
	 * Reads one reply without sending anything and throws EdspException unless its code is in
	 * validCodes.
	 */
	void checkResponse(String[] validCodes) throws IOException,
			EdspException {
		EdspControlResponse reply = control.readReply();
		control.validateReply(reply, validCodes);
		return;
	}


	/**
	 * Setting data to null makes a second call do nothing.
	 */
	protected void closeTransferSocket() throws IOException {
		if (data != null) {
			data.close();
			data = null;
		}
	}

	public static void main(String[] args) throws Exception{
		Log4jConfig.loadForMain("Edas24Client.properties");
		// args: host port user password; without them the server's own address and login
		EdspClient edspclient =  new EdspClient(args.length > 0 ? args[0] : "203.0.113.10",
				args.length > 1 ? Integer.parseInt(args[1]) : 9000);
		edspclient.setTimeOut(5000);
		edspclient.login(args.length > 2 ? args[2] : "user", args.length > 3 ? args[3] : "password");
		edspclient.requestData("*.*.*");
		// Reads exactly 1000 frames before logging out.
		for(int n =1000;n!=0;n--)
			edspclient.getRtsFrame();
		edspclient.logout();
	}
	
	public EdspIO getEdas24IPIO() {
		return edspIO;
	}
}

package cn.org.ralrivel.liss.client;

import cn.org.ralrivel.liss.message.Result;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Client of the LISS real-time server (NetSeisIP, default port 5000). A line-based command channel
 * with numbered replies, in the manner of FTP: the server greets with 220, each command gets one
 * reply "NNN text", and a reply of several lines starts with "NNN-text", carries its lines each
 * after a space and ends with "NNN End". Records, results and the XML config go over a separate
 * data connection, opened by the client after PASV (passive mode) or by the server to the address
 * given with PORT (active mode); the transfer command answers 150 before the data flows and, for
 * transfers that end, 226 after. Streams (STRT, RTRV, RCVR) keep the data connection open; RTRV
 * and RCVR end with ABOR.
 * <p>
 * Use it either with the constructor (host, port), which connects, and then login, or as a bean:
 * set host, port, user and password, and call init(), which connects, logs in and sets BINARY.
 */
public class LissClient {
	static Logger logger = Logger.getLogger(LissClient.class);

	private static final String EOL = "\r\n";

	private String host;
	private int port = 5000;
	private String user;
	private String password;
	/**
	 * Milliseconds, 160 s; used as the read timeout of the control socket and as the accept
	 * timeout in active mode.
	 */
	private int timeOut = 160000;

	/**
	 * The two modes are kept apart so the real-time streams can use another data connection mode
	 * than single transfers.
	 */
	private boolean serverPassiveMode = true;
	private boolean rtServerPassiveMode = true;

	private Socket controlSock = null;
	private BufferedReader reader = null;
	private Writer writer = null;
	/** The data connection of the running RTRV or RCVR stream. */
	private Socket streamSock = null;

	private String replyCode;
	private String replyText;
	private List<String> replyLines = new ArrayList<String>();

	public LissClient() {
	}

	public LissClient(String host, int port) throws IOException, LissException {
		this.host = host;
		this.port = port;
		connect();
	}

	/**
	 * Connects (again), logs in with user and password and sets the BINARY type.
	 */
	public void init() throws IOException, LissException {
		connect();
		login(user, password);
		setType(LissTransferType.BINARY);
	}

	private void connect() throws IOException, LissException {
		// Connecting again closes the old control socket first, so at most one stays open.
		if (controlSock != null)
			controlSock.close();
		controlSock = new Socket(host, port);
		controlSock.setSoTimeout(timeOut);
		// US-ASCII on both sides of the control channel; commands are plain text lines.
		reader = new BufferedReader(new InputStreamReader(controlSock.getInputStream(), "US-ASCII"));
		writer = new OutputStreamWriter(controlSock.getOutputStream(), "US-ASCII");
		// Any greeting other than 220 throws LissException before a command is sent.
		check(readReply(), "220");
	}

	public void login(String user, String password) throws IOException, LissException {
		command("USER " + user, "331");
		command("PASS " + password, "230");
		logger.info("Logged in as " + user + " on " + host + ":" + port);
	}

	public void quit() throws IOException, LissException {
		// The stream socket is closed before QUIT, and the control socket is closed even when QUIT
		// fails.
		try {
			if (streamSock != null)
				streamSock.close();
			command("QUIT", "221");
		} finally {
			controlSock.close();
		}
	}

	public String getVersion() throws IOException, LissException {
		return command("VERS", "200");
	}

	public void setType(LissTransferType type) throws IOException, LissException {
		command("TYPE " + type.getCode(), "200");
	}

	/** Passive (true) or active data connections for the record, result and config transfers. */
	public void setServerPassiveMode(boolean passive) {
		serverPassiveMode = passive;
	}

	/** Passive (true) or active data connections for the real-time streams (STRT, RTRV). */
	public void setRtServerPassiveMode(boolean passive) {
		rtServerPassiveMode = passive;
	}

	public String[] getAllStationCode() throws IOException, LissException {
		command("SLST", "211");
		return lines();
	}

	public BufferInfo getBufferInfo(String stnCode) throws IOException, LissException {
		return new BufferInfo(command("GETI " + stnCode, "213"));
	}

	/** The newest (GETN) or oldest (GETO) sequence number of each station, as "stn id". */
	public String[] getBufferInfo(String[] stnCodes, boolean newest) throws IOException, LissException {
		// join puts a space before each code, so none is written after the command name.
		command((newest ? "GETN" : "GETO") + join(stnCodes), "213");
		return lines();
	}

	/** Sequence numbers the station's stream missed, as "NET/STA/LOC/CHA id". */
	public String[] getLostIDInfo(String stnCode) throws IOException, LissException {
		command("GETL " + stnCode, "213");
		return lines();
	}

	/** Buffer status of the stations that match the pattern ('*' any), one line each. */
	public String gets(String pattern) throws IOException, LissException {
		command("GETB " + pattern, "213");
		return text();
	}

	public boolean isExist(String stnCode, String id) throws IOException, LissException {
		send("EXST " + stnCode + " " + id);
		// 550 is a valid answer meaning the record is absent; any other code throws.
		return check(readReply(), "250", "550").equals("250");
	}

	/** The records stns[i]/ids[i], one after another. */
	public byte[] getOneMiniSeedRecord(String[] stnCodes, String[] ids) throws IOException, LissException {
		StringBuffer cmd = new StringBuffer("GETM");
		// ids must be at least as long as stnCodes, or indexing it throws.
		for (int i = 0; i < stnCodes.length; i++)
			cmd.append(' ').append(stnCodes[i]).append(' ').append(ids[i]);
		Socket ds = openDataConnection(cmd.toString(), serverPassiveMode);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			copy(ds.getInputStream(), bos);
		} finally {
			ds.close();
		}
		// The 226 reply is read only after the data socket is closed, since the server ends the
		// transfer on that close.
		endTransfer();
		return bos.toByteArray();
	}

	public void setOneMiniSeedRecord(byte[] record) throws IOException, LissException {
		Socket ds = openDataConnection("SETM", serverPassiveMode);
		try {
			ds.getOutputStream().write(record);
		} finally {
			// Closing the socket marks the end of the upload; only then can the 226 reply come.
			ds.close();
		}
		endTransfer();
	}

	/** Sends the results to the server under the name (LOC, MONITOR, ...). */
	public void sendResult(String name, Result[] results) throws IOException, LissException {
		Socket ds = openDataConnection("SNDR " + name, serverPassiveMode);
		try {
			OutputStream os = ds.getOutputStream();
			for (int i = 0; i < results.length; i++)
				results[i].write(os);
		} finally {
			ds.close();
		}
		endTransfer();
	}

	/** The results sent under the name from now on; ended by abortRealTimeStreamTransport. */
	public InputStream retrieveResult(String name) throws IOException, LissException {
		// streamSock is replaced, so only the latest RTRV or RCVR stream is closed by ABOR and
		// quit.
		streamSock = openDataConnection("RCVR " + name, serverPassiveMode);
		return streamSock.getInputStream();
	}

	public String stat_active() throws IOException, LissException {
		command("STAT -active", "211");
		return text();
	}

	public String stat_log() throws IOException, LissException {
		command("STAT -log", "211");
		return text();
	}

	/** Records per station over the server's monitor period: "stat stn count ... total n". */
	public String stat_monitor() throws IOException, LissException {
		command("STAT -monitor", "211");
		return text();
	}

	public LissOutputStream storeRealTimeStream(String[] stnCodes) throws IOException, LissException {
		// The socket goes to LissOutputStream and is not kept in streamSock, so ABOR and quit do
		// not close it here.
		return new LissOutputStream(this, openDataConnection("STRT" + join(stnCodes), rtServerPassiveMode));
	}

	public InputStream retrieveRealTimeStream(String[] stnCodes) throws IOException, LissException {
		streamSock = openDataConnection("RTRV" + join(stnCodes), rtServerPassiveMode);
		return streamSock.getInputStream();
	}

	public void abortRealTimeStreamTransport() throws IOException, LissException {
		// If ABOR is not answered with 226 this throws before the stream socket is closed, and
		// streamSock stays set.
		command("ABOR", "226");
		if (streamSock != null) {
			streamSock.close();
			streamSock = null;
		}
	}

	public void addStation(String[] stnCodes) throws IOException, LissException {
		command("ADDS" + join(stnCodes), "200");
	}

	public void deleteStation(String[] stnCodes) throws IOException, LissException {
		command("DELS" + join(stnCodes), "200");
	}

	/** user is "name" or "name@address" (the address the user may log in from). */
	public void addUser(String user, String password) throws IOException, LissException {
		command("ADDU " + user + " " + password, "200");
	}

	public void deleteUser(String user) throws IOException, LissException {
		command("DELU " + user, "200");
	}

	public String getUser(String user) throws IOException, LissException {
		command("GETU " + user, "211");
		return text();
	}

	/** props: " name=value ...", " adds stn=mask ..." or " dels stn ...". */
	public void modifyUser(String user, String props) throws IOException, LissException {
		command("MODU " + user + props, "200");
	}

	public String setServer(String cmd) throws IOException, LissException {
		return configCommand("SERV " + cmd);
	}

	public String setSerial2Server(String cmd) throws IOException, LissException {
		return configCommand("SR2S " + cmd);
	}

	public String setComServ2Server(String cmd) throws IOException, LissException {
		return configCommand("CS2S " + cmd);
	}

	/** cmd starts with the profile name. */
	public String setServer2Server(String cmd) throws IOException, LissException {
		return configCommand("S2SV " + cmd);
	}

	/** Writes the server's XML config to os. */
	public void getXmlConfig(OutputStream os) throws IOException, LissException {
		Socket ds = openDataConnection("GETC", serverPassiveMode);
		try {
			copy(ds.getInputStream(), os);
			os.flush();
		} finally {
			ds.close();
		}
		endTransfer();
	}

	/** Replaces the server's XML config by the document read from in. */
	public void setXmlConfig(InputStream in) throws IOException, LissException {
		Socket ds = openDataConnection("PUTC", serverPassiveMode);
		try {
			copy(in, ds.getOutputStream());
		} finally {
			ds.close();
		}
		endTransfer();
	}

	private String configCommand(String cmd) throws IOException, LissException {
		String text = command(cmd, "200");
		// A one-line reply returns its text; a reply of several lines returns its lines, each
		// ended by '\n'.
		return replyLines.isEmpty() ? text : text();
	}

	/** Reads the reply that ends a transfer. */
	void endTransfer() throws IOException, LissException {
		check(readReply(), "226");
	}

	/**
	 * Opens the data connection for the transfer command: in passive mode connects to the address
	 * of the PASV reply before sending it, in active mode listens and announces the address with
	 * PORT, then accepts the server's connection after the 150 reply.
	 */
	private Socket openDataConnection(String cmd, boolean passive) throws IOException, LissException {
		if (passive) {
			String text = command("PASV", "227");
			// The PASV reply holds "(h1,h2,h3,h4,p1,p2)"; only the port parts are trimmed of
			// blanks.
			String[] p = text.substring(text.indexOf('(') + 1, text.indexOf(')')).split(",");
			// The port is p1 * 256 + p2, e.g. 19,137 gives 19 * 256 + 137 = 5001.
			Socket ds = new Socket(p[0] + "." + p[1] + "." + p[2] + "." + p[3],
					Integer.parseInt(p[4].trim()) * 256 + Integer.parseInt(p[5].trim()));
			try {
				// If the server refuses the command, the data socket already opened is closed
				// before the exception goes on.
				command(cmd, "150");
			} catch (LissException ex) {
				ds.close();
				throw ex;
			}
			return ds;
		}
		InetAddress local = controlSock.getLocalAddress();
		// Port 0 takes any free port and the backlog is 1; binding to the control socket's local
		// address offers the server the same interface.
		ServerSocket ss = new ServerSocket(0, 1, local);
		try {
			ss.setSoTimeout(timeOut);
			int p = ss.getLocalPort();
			// Dotted address text becomes comma-separated, and port 5001 is sent as 19,137 (high
			// byte, low byte).
			command("PORT " + local.getHostAddress().replace('.', ',') + "," + (p >> 8) + "," + (p & 0xff), "200");
			command(cmd, "150");
			// accept waits at most timeOut; the listening socket is closed in any case, but the
			// accepted socket stays open for the caller.
			return ss.accept();
		} finally {
			ss.close();
		}
	}

	private String command(String cmd, String expected) throws IOException, LissException {
		send(cmd);
		check(readReply(), expected);
		return replyText;
	}

	private void send(String cmd) throws IOException {
		if (logger.isDebugEnabled())
			logger.debug("command: " + cmd);
		// Every command line ends with CRLF and is flushed at once, since the reply is read right
		// after.
		writer.write(cmd + EOL);
		writer.flush();
	}

	/** Reads one reply (all its lines); its code is returned. */
	private String readReply() throws IOException {
		String line = reader.readLine();
		// A line shorter than the 3-digit code is handled like a closed connection.
		if (line == null || line.length() < 3)
			throw new EOFException("LISS server closed the connection");
		replyCode = line.substring(0, 3);
		// The text follows "NNN " or "NNN-"; a bare code gives an empty text.
		replyText = line.length() > 4 ? line.substring(4) : "";
		// A fresh list per reply means lines() and text() always see the last reply only.
		replyLines = new ArrayList<String>();
		// Only a '-' in the fourth column starts a reply of several lines; the text of its closing
		// line is not kept.
		if (line.length() > 3 && line.charAt(3) == '-') {
			// Each body line drops its first char, the leading space.
			while ((line = reader.readLine()) != null && !line.startsWith(replyCode + " "))
				replyLines.add(line.substring(1));
			if (line == null)
				throw new EOFException("LISS server closed the connection");
		}
		if (logger.isDebugEnabled())
			logger.debug("reply: " + replyCode + " " + replyText);
		return replyCode;
	}

	private String check(String code, String... expected) throws LissException {
		for (int i = 0; i < expected.length; i++)
			if (code.equals(expected[i]))
				return code;
		// The message holds the code and the first-line text, e.g. "550 ..." for a refused
		// command.
		throw new LissException(code + " " + replyText);
	}

	private String[] lines() {
		return replyLines.toArray(new String[replyLines.size()]);
	}

	private String text() {
		StringBuffer buf = new StringBuffer();
		for (String l : replyLines)
			buf.append(l).append('\n');
		return buf.toString();
	}

	private static String join(String[] codes) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < codes.length; i++)
			buf.append(' ').append(codes[i]);
		return buf.toString();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// read returns 0 only for an empty buffer, so the loop runs until -1 at the end of the
		// stream.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

/*
 * Parses one control reply into a three-character return code and the full reply text. The
 * constructor reads the reply at once from the shared BufferedReader0, so each instance consumes
 * one reply from the control stream, and instances must be created in the order the server sends
 * replies. The first code digit gives the outcome (1 positive, 2 negative, 3 close) and the second
 * gives its subject; the is... predicates each test one of those characters.
 */
package cn.org.ralrivel.liss.port.edsp;

import cn.org.ralrivel.liss.port.BufferedReader0;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;

import org.apache.log4j.Logger;

public class EdspControlResponse {
	static Logger logger = Logger.getLogger(EdspControlResponse.class
			.getName());

	/**
	 * Compared with the first character of returnCode, so "110" starts with '1' and counts as
	 * positive.
	 */
	public static final char REPLY_POSITIVE = '1';
	public static final char REPLY_NEGATIVE = '2';
	public static final char REPLY_CLOSE = '3';

	/**
	 * These are tested against the second character. The positive and negative variants for
	 * connection, stream and packet share a digit, so for "108" both isRegardingPositiveConnection
	 * and isRegardingNegativeConnection return true, and only the first digit separates them.
	 */
	public static final char REGARDING_POSITIVE_CONNECTION = '0';
	public static final char REGARDING_NEGATIVE_CONNECTION = '0';
	public static final char REGARDING_POSITIVE_STREAM = '1';
	public static final char REGARDING_NEGATIVE_STREAM = '1';
	public static final char REGARDING_POSITIVE_PACKET = '2';
	public static final char REGARDING_NEGATIVE_PACKET = '2';
	public static final char REGARDING_POSITIVE_EVENT_INFO = '3';
	public static final char REGARDING_NEGATIVE_EVENT_INFO = '5';
	public static final char REGARDING_POSITIVE_EVENT_WAVEFORM = '4';
	public static final char REGARDING_NEGATIVE_EVENT_WAVEFORM = '6';

	public static final char REGARDING_NEGATIVE_SYNTAX = '8';
	public static final char REGARDING_NEGATIVE_DATA_LINK = '9';

	/**
	 * The whole reply text, code included, such as "110 OK"; returnCode holds its first three
	 * characters.
	 */
	private String message;

	private String returnCode;

	/**
	 * Blocks until a reply arrives; when the underlying socket has a timeout, the read throws
	 * SocketTimeoutException instead.
	 */
	protected EdspControlResponse(BufferedReader0 in)
			throws IOException {
		setMessage2(in);
	}

	public String getMessage() {
		return message;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String toString() {
		return message;
	}

	/**
	 * After construction returnCode has at least three characters, so charAt(0) and charAt(1) stay
	 * in range for every predicate.
	 */
	public boolean isPositiveReply(){
		if(returnCode.charAt(0) == REPLY_POSITIVE)
			return true;
		return false;
	}

	public boolean isNegativeReply(){
		if(returnCode.charAt(0) == REPLY_NEGATIVE)
			return true;
		return false;
	}

	public boolean isCloseReply(){
		if(returnCode.charAt(0) == REPLY_CLOSE)
			return true;
		return false;
	}

	public boolean isRegardingPositiveConnection(){
		if(returnCode.charAt(1) == REGARDING_POSITIVE_CONNECTION)
			return true;
		return false;
	}

	public boolean isRegardingNegativeConnection(){
		if(returnCode.charAt(1) == REGARDING_NEGATIVE_CONNECTION)
			return true;
		return false;
	}

	public boolean isRegardingPositiveStream(){
		if(returnCode.charAt(1) == REGARDING_POSITIVE_STREAM)
			return true;
		return false;
	}

	public boolean isRegardingNegativeStream(){
		if(returnCode.charAt(1) == REGARDING_NEGATIVE_STREAM)
			return true;
		return false;
	}

	public boolean isRegardingPositivePacket(){
		if(returnCode.charAt(1) == REGARDING_POSITIVE_PACKET)
			return true;
		return false;
	}

	public boolean isRegardingNegativePacket(){
		if(returnCode.charAt(1) == REGARDING_NEGATIVE_PACKET)
			return true;
		return false;
	}

	public boolean isRegardingPositiveEventInfo(){
		if(returnCode.charAt(1) == REGARDING_POSITIVE_EVENT_INFO)
			return true;
		return false;
	}

	public boolean isRegardingNegativeEventInfo(){
		if(returnCode.charAt(1) == REGARDING_NEGATIVE_EVENT_INFO)
			return true;
		return false;
	}

	public boolean isRegardingPositiveEventWaveform(){
		if(returnCode.charAt(1) == REGARDING_POSITIVE_EVENT_WAVEFORM)
			return true;
		return false;
	}

	public boolean isRegardingNegativeEventWaveform(){
		if(returnCode.charAt(1) == REGARDING_NEGATIVE_EVENT_WAVEFORM)
			return true;
		return false;
	}

	public boolean isRegardingNegativeSyntax(){
		if(returnCode.charAt(1) == REGARDING_NEGATIVE_SYNTAX)
			return true;
		return false;
	}

	public boolean isRegardingNegativeDataLink(){
		if(returnCode.charAt(1) == REGARDING_NEGATIVE_DATA_LINK)
			return true;
		return false;
	}

	/**
	 * Joins lines without separators as long as the reader reports '\n' as the last terminator, so
	 * the first line ending any other way completes the reply. It returns null as soon as the
	 * stream ends, discarding any text already gathered.
	 */
	private static String readLine(BufferedReader0 in) throws IOException {
		StringBuffer buf = new StringBuffer();
		String line = null;
		do{
			line = in.readLine();
			if(line == null)
				return null;
			buf.append(line);
		}while(in.getTermintor()=='\n');
		return buf.toString();
	}
	
	private void setMessage2(BufferedReader0 reader) throws IOException {
		String line = readLine(reader);

		// An end of stream before any reply text means the server closed the connection, and it is
		// reported as EOFException.
		if (line == null) {
			logger.warn("Read null string, server side closed");
			throw new EOFException("Read null string, server side closed");
		}

		StringBuffer reply = new StringBuffer(line);
		// Fewer than three characters cannot hold a code, so such a reply is rejected before
		// substring(0, 3) could throw.
		if (reply.length() < 3) {
			logger.warn("Read a string less than 3 char, server side closed");
			throw new EOFException(
					"Read a string less than 3 char, server side closed");
		}

		// Only the first three characters form the code, so for "104 login ok" returnCode is "104"
		// while message keeps the full line.
		this.returnCode = reply.toString().substring(0, 3);

		this.message = reply.toString();
		
		if(logger.isDebugEnabled()){
			logger.debug("reply: " + this.message);
		}
	}

	private void setMessage1(BufferedReader in) throws IOException {

		StringBuffer buffer = new StringBuffer();
		String line;

		while (true) {

			if (in.ready()) {

				line = in.readLine();

				// extract reply code
				if (returnCode == null) {
					returnCode = line.substring(0, 3);
				}

				// append line
				buffer.append(line);
				buffer.append('\n');

				// check if last line
				if ((line.charAt(3) == ' ')
						&& returnCode.equals(line.substring(0, 3))) {
					break;
				}

			} else {

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}

			}
		}
		message = buffer.toString();
	}

	private void setMessage(BufferedReader reader) throws IOException {
		String line = reader.readLine();

		if (line == null) {
			logger.warn("Read null string, server side closed");
			throw new EOFException("Read null string, server side closed");
		}

		StringBuffer reply = new StringBuffer(line);
		if (reply.length() < 3) {
			logger.warn("Read a string less than 3 char, server side closed");
			throw new EOFException(
					"Read a string less than 3 char, server side closed");
		}

		this.returnCode = reply.toString().substring(0, 3);

		reply.append(EdspControlSocket.EOL);

		if (reply.charAt(3) == '-') {
			boolean complete = false;
			while (!complete) {
				line = reader.readLine();
				if (line == null) {
					logger.warn("Read null string, server side closed");
					throw new EOFException("Read null string, server side closed");
				}
				if (line.substring(0, 3).equals(returnCode)) {
					if (line.charAt(3) == ' ') {
						reply.append(line);
						complete = true;
						continue;
					}
				}
				reply.append(line + EdspControlSocket.EOL);
			}
		}
		this.message = reply.toString();
	}
}

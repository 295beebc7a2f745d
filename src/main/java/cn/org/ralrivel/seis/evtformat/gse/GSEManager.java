/*
 * Reads a GSE file as a sequence of data messages. openGSEFile takes over a reader and moves
 * headLine to the first DATA_TYPE or STOP line. Each getNextDataMsg call maps that line to a
 * message class, lets the message consume its lines from the same reader, and takes the next head
 * line back from it. It returns null once STOP is reached. The reader and headLine are shared by
 * all calls, so messages must be fetched one after another.
 */
package cn.org.ralrivel.seis.evtformat.gse;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class GSEManager {
	public static final int GSE_MESSAGE_REQUEST_TYPE = 0;

	public static final int GSE_MESSAGE_SUBSCRIPTION_TYPE = 1;

	public static final int GSE_MESSAGE_DATA_TYPE = 2;

	private String version = GSEKeyWord.GSEVer2_1;

	private String headLine;

	private LinkedList list;

	private BufferedReader reader = null;

	public int getGSEDataMsgType(String strLine) {
		// For example, "DATA_TYPE WAVEFORM GSE2.1" gives WAVEFORM. A first token not starting with
		// DATA_TYPE throws GSEFormatException, and a line with fewer than two tokens throws
		// NoSuchElementException from the tokenizer.
		StringTokenizer st = new StringTokenizer(strLine);
		int retVal = -1;
		if (st.nextToken().toUpperCase().startsWith(GSEKeyWord.DATA_TYPE)) {
			String strType = st.nextToken();
			// The type token is matched by prefix in this order and the first hit wins; no hit
			// leaves -1, which getNextDataMsg rejects.
			if (strType.toUpperCase().startsWith(GSEKeyWord.LOG)) {
				retVal = GSEDataMessage.LOG;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.ERROR_LOG)) {
				retVal = GSEDataMessage.ERROR_LOG;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.FTP_LOG)) {
				retVal = GSEDataMessage.FTP_LOG;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.WAVEFORM)) {
				retVal = GSEDataMessage.WAVEFORM;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.NETWORK)) {
				retVal = GSEDataMessage.NETWORK;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.STATION)) {
				retVal = GSEDataMessage.STATION;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.CHANNEL)) {
				retVal = GSEDataMessage.CHANNEL;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.BEAM)) {
				retVal = GSEDataMessage.BEAM;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.RESPONSE)) {
				retVal = GSEDataMessage.RESPONSE;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.OUTAGE)) {
				retVal = GSEDataMessage.OUTAGE;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.ORIGIN)) {
				retVal = GSEDataMessage.ORIGIN;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.EVENT)) {
				retVal = GSEDataMessage.EVENT;
			}
			return retVal;
		}
		throw new GSEFormatException("GSEFormat Error");
	}
	
	public void readGSE(String GSEFileName) throws IOException {
		// FileReader reads with the platform default charset.
		openGSEFile(new BufferedReader(new FileReader(GSEFileName)));
	}

	boolean isStop(String strLine) {
		return strLine.toUpperCase().startsWith(GSEKeyWord.STOP);
	}

	public void parseDataMessage(BufferedReader reader) throws IOException {
		return;
	}

	public void parseRequestMessage(BufferedReader reader) throws IOException {
		return;
	}

	public void parseSubscriptionMessage(BufferedReader reader)
			throws IOException {
		return;
	}

	public void openGSEFile(BufferedReader reader) throws IOException {
		// This object owns the reader, so a previously opened one is closed before it is replaced.
		if (this.reader != null) {
			this.reader.close();
		}
		this.reader = reader;
		// the lines before the first DATA_TYPE line (BEGIN, MSG_TYPE, MSG_ID) are skipped
		headLine = reader.readLine();
		while (!isStop(headLine) && !headLine.toUpperCase().startsWith(GSEKeyWord.DATA_TYPE)) {
			headLine = reader.readLine();
		}
	}

	public GSEDataMessage getNextDataMsg() throws IOException {
		GSEDataMessage msg = null;
		// headLine is set by openGSEFile and then by each decoded message; a file that ends
		// without STOP throws NullPointerException.
		if (isStop(headLine)) {
			return null;
		}
		int type = getGSEDataMsgType(headLine);
		// Codes without a case here hit the default.
		switch (type) {
		case GSEDataMessage.LOG:
		    msg = new GSELogMsg();
		    break;
		case GSEDataMessage.WAVEFORM:
			msg = new GSEWaveFormMsg();
			break;
		case GSEDataMessage.STATION:
			msg = new StationMsg();
			break;
		case GSEDataMessage.CHANNEL:
			msg = new ChannelMsg();
			break;
		case GSEDataMessage.RESPONSE:
			msg = new ResponseMsg();
			break;
		default:
			throw new GSEFormatException("unexpect GSE Format error");
		}
		// The message consumes its lines from the shared reader. The head line it stopped on is
		// taken back next, because that line has already been read and cannot be read again.
		msg.deCod(headLine, reader);
		headLine = msg.getNextTypeHeadLine();
		return msg;
	}
}

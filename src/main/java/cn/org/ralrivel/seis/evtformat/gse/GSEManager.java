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
		StringTokenizer st = new StringTokenizer(strLine);
		int retVal = -1;
		// A line with fewer tokens than expected raises NoSuchElementException.
		if (st.nextToken().toUpperCase().startsWith(GSEKeyWord.DATA_TYPE)) {
			String strType = st.nextToken();
			// Order matters: LOG is tested first, and FTP_LOG and ERROR_LOG do not start with LOG,
			// so they still reach their own branches.
			if (strType.toUpperCase().startsWith(GSEKeyWord.LOG)) {
				retVal = 0;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.ERROR_LOG)) {
				retVal = 1;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.FTP_LOG)) {
				retVal = 2;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.WAVEFORM)) {
				retVal = 3;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.NETWORK)) {
				retVal = 4;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.STATION)) {
				retVal = 5;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.CHANNEL)) {
				retVal = 6;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.BEAM)) {
				retVal = 7;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.RESPONSE)) {
				retVal = 8;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.OUTAGE)) {
				retVal = 9;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.ORIGIN)) {
				// ORIGIN and EVENT both map to 11.
				retVal = 11;
			} else if (strType.toUpperCase().startsWith(GSEKeyWord.EVENT)) {
				retVal = 11;
			}
			return retVal;
		}
		throw new GSEFormatException("GSEFormat Error");
	}
	
	public void readGSE(String GSEFileName) throws IOException {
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
		if (this.reader != null) {
			this.reader.close();
		}
		this.reader = reader;
	}

	public GSEDataMessage getNextDataMsg() throws IOException {
		GSEDataMessage msg = null;
		// headLine must already be set; if it is null this throws NullPointerException.
		if (isStop(headLine)) {
			return null;
		}
		int type = getGSEDataMsgType(headLine);
		// Codes without a case here hit the default.
		switch (type) {
		case 0: // LOG
		    msg = new GSELogMsg();
		    break;
		case 3: // WAVEFORM
			msg = new GSEWaveFormMsg();
			break;
		case 5: // STATION
			msg = new StationMsg();
			break;
		case 6: // CHANNEL
			msg = new ChannelMsg();
			break;
		case 8: // RESPONSE
			msg = new ResponseMsg();
			break;
		default:
			throw new GSEFormatException("unexpect GSE Format error");
		}
		msg.deCod(headLine, reader);
		return msg;
	}
}

/*
 * Base for a message section that opens with a DATA_TYPE line. Subclasses set dataType, call enCod
 * here first to write that header, and then write their own content. The int constants give each
 * message kind a number.
 */
package cn.org.ralrivel.seis.evtformat.gse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

public abstract class GSEDataMessage extends GSEDataType {
	static Logger logger = Logger.getLogger(GSEDataMessage.class);
	public static final int LOG = 0;
	public static final int ERROR_LOG = 1;
	public static final int FTP_LOG = 2;
	public static final int WAVEFORM = 3;
	public static final int NETWORK = 4;
	public static final int STATION = 5;
	public static final int CHANNEL = 6;
	public static final int BEAM = 7;
	public static final int RESPONSE = 8;
	public static final int OUTAGE = 9;
	public static final int ARRIVAL = 10;
	public static final int EVENT = 11;
	public static final int ORIGIN = 11;
	int dataMsgType;
	/**
	 * The keyword text written at the start of every header line.
	 */
	String DATA_TYPE = "DATA_TYPE";
	String dataType=null;
	String subType="";
	String format="GSE2.1";
	String subFormat="";
	/**
	 * Writes the line "DATA_TYPE <type>[:<subtype>] <format>[:<subformat>]".
	 */
	public void enCod(BufferedWriter writer) throws IOException{
		StringBuffer sb = new StringBuffer(DATA_TYPE);
		sb.append(" ");
		sb.append(dataType);
		// This test compares references, so only the default empty literal leaves out the colon.
		// For example, dataType CHANNEL with the default fields writes DATA_TYPE CHANNEL GSE2.1.
		if(subType!=""){ sb.append(":"); sb.append(subType); };
		sb.append(" ");
		sb.append(format);
		if(subFormat!=""){ sb.append(":"); sb.append(subFormat); };
		// The line ends with the platform separator read from the system property.
		sb.append(System.getProperty("line.separator"));
		writer.write(sb.toString());
	}
	/**
	 * Reads nothing and leaves headLine unchanged. Subclasses that call it go on to decode their
	 * own parts from aheadLine and the reader.
	 */
	public void deCod(String aheadLine, BufferedReader reader) throws IOException{
	}
}

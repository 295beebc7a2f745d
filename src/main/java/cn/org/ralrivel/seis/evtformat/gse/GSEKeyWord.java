/*
 * Shared vocabulary of GSE message keywords as string constants. GSEManager compares upper-cased
 * line prefixes against them, which is why every value is upper case. GSEWaveFormMsg compares the
 * WID2, STA2 and other sub-record tags without changing case.
 */
package cn.org.ralrivel.seis.evtformat.gse;

public interface GSEKeyWord {
	/* 
	 * MetaData Message
	 */
	public static final String GSEVer2_1 = "GSE2.1";
	
	/*
	 *  BEGIN message
	 */
	public static final String  BEGIN = "BEGIN";
	public static final String  MSG_TYPE = "MSG_TYPE";
	public static final String  MSG_ID = "MSG_ID";
	public static final String  REF_ID = "REF_ID";
	public static final String  PART = "PART";
	public static final String  OF = "OF";
	/**
	 * isStop matches any line whose upper-cased form starts with STOP, and GSEManager stops
	 * returning messages at that line.
	 */
	public static final String  STOP = "STOP";
	
	/*
	 * ADDRESS message
	 */
	public static final String  E_MAIL = "E_MAIL";
	public static final String  FTP = "FTP";
	
	/*
	 * LOCATION error message
	 */
	public static final String  TIME = "TIME";
	public static final String  LAT = "LAT";
	public static final String  LON = "LON";
	public static final String  DEPTH = "DEPTH";
	public static final String  MAG = "MAG";
	public static final String  DEPTH_MINUS_ERROR = "DEPTH_MINUS_ERROR";
	public static final String  MAG_TYPE = "MAG_TYPE";
	public static final String  MB_MINUS_MS = "MB_MINUS_MS";
	
	/*
	 * BULLETIN LIST MESSAGE 
	 */
	public static final String  NET_LIST = "NET_LIST";
	public static final String  STA_LIST = "STA_LIST";
	public static final String  CHAN_LIST = "CHAN_LIST";
	public static final String  BEAM_LIST = "BEAM_LIST";
	public static final String  AUX_LIST = "AUX_LIST";
	public static final String  BULL_TYPE = "BULL_TYPE";
	public static final String  GROUP_BULL_LIST = "GROUP_BULL_LIST";
	public static final String  ARRIVAL_LIST = "ARRIVAL_LIST";
	public static final String  ORIGIN_LIST = "ORIGIN_LIST";
	public static final String  EVENT_LIST = "EVENT_LIST";
	public static final String  COMM_LIST = "COMM_LIST";
	
	
	
	/*
	 * SOH MESSAGE
	 */
	public static final String  RELATIVE_TO = "RELATIVE_TO";
	public static final String  TIME_STAMP = "TIME_STAMP";
	public static final String  COMMENT = "COMMENT";
	public static final String  STA_STATUS = "STA_STATUS";
	public static final String  CHAN_STATUS = "CHAN_STATUS";
	public static final String  COMM_STATUS = "COMM_STATUS"; 
	
	
	
	/*
	 * DATA message
	 */
	public static final String  DATA_TYPE = "DATA_TYPE";
    //the message types of DATA_TYPE
	public static final String  LOG = "LOG";
	/**
	 * ERROR_LOG does not start with LOG, so the earlier LOG prefix test in getGSEDataMsgType
	 * cannot claim it.
	 */
	public static final String  ERROR_LOG = "ERROR_LOG";
	/**
	 * FTP_LOG is the dataType set by GSEFtpLogMsg.
	 */
	public static final String  FTP_LOG = "FTP_LOG";
	public static final String  FTP_FILE = "FTP_FILE";
	public static final String  WAVEFORM = "WAVEFORM";
	/**
	 * WID2 opens a waveform block. GSEWaveFormMsg then reads STA2, an optional EID2, an optional
	 * BEA2, DAT2 and CHK2 in that order.
	 */
	public static final String  WID2 = "WID2";
	public static final String  DAT2 = "DAT2";
    public static final String  STA2 = "STA2";
    /**
     * OUT2 and DLY2 each open a block of their own, followed by one STA2 line.
     */
    public static final String  OUT2 = "OUT2";
    public static final String  DLY2 = "DLY2";
    public static final String  CHK2 = "CHK2";
    public static final String  EID2 = "EID2";
    public static final String  BEA2 = "BEA2";
	public static final String  INT = "INT";
	public static final String  CM6 = "CM6";
	public static final String  CM8 = "CM8";
	public static final String  AUT = "AUT";
	public static final String  AU6 = "AU6";
	public static final String  AU8 = "AU8";
	/**
	 * NETWORK through RESPONSE, OUTAGE, ORIGIN and EVENT are DATA_TYPE values that
	 * getGSEDataMsgType maps to codes; ARRIVAL, REVIEWED, GROUPED, AUTOMATIC and UNASSOCIATED are
	 * not tested there.
	 */
	public static final String  NETWORK = "NETWORK";
	public static final String  STATION = "STATION";
	public static final String  CHANNEL = "CHANNEL";
	public static final String  BEAM = "BEAM";
	public static final String  RESPONSE = "RESPONSE";
	public static final String  CAL2 = "CAL2";
	public static final String  PAZ2 = "PAZ2";
	public static final String  FAP2 = "FAP2";
	public static final String  GEN2 = "GEN2";
	public static final String  DIG2 = "DIG2";
	public static final String  FIR2 = "FIR2";
	public static final String  OUTAGE = "OUTAGE";
	public static final String  ARRIVAL = "ARRIVAL";
	public static final String  REVIEWED = "REVIEWED";
	public static final String  GROUPED = "GROUPED";
	public static final String  AUTOMATIC = "AUTOMATIC";
	public static final String  UNASSOCIATED = "UNASSOCIATED";
	public static final String  ORIGIN = "ORIGIN";
	public static final String  EVENT = "EVENT";
}

package cn.org.ralrivel.seis.evtformat.gse;

final class GSEFtpLogMsg extends GSEDataMessage{
	String FTP_FILE = "FTP_FILE";
	String netAddress = "";
	String loginMode = "";
	String directory = "";
	String file = "";
	
	String[] ftpLogMsg;
	
	public GSEFtpLogMsg(){
		// dataType is set to ERROR_LOG, not FTP_LOG.
		this.dataType = ERROR_LOG;
		this.format  = GSEVer2_1;
	}
	
	
}

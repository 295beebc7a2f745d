/*
 * Data message tagged FTP_LOG with format GSE2.1; its address, mode, directory and file fields
 * start empty.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class GSEFtpLogMsg extends GSEDataMessage{
	String FTP_FILE = "FTP_FILE";
	String netAddress = "";
	String loginMode = "";
	String directory = "";
	String file = "";
	
	String[] ftpLogMsg;
	
	public GSEFtpLogMsg(){
		this.dataType = GSEKeyWord.FTP_LOG;
		this.format  = GSEVer2_1;
	}
	
	
}

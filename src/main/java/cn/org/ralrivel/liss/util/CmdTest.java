/*
 * Command-line driver that opens one LissClient session, runs a single server request chosen by
 * the first argument, logs what comes back and then quits. connectServer fills the shared
 * lissClient field, so it must run before any test method. main reads the command, host, port,
 * user and password from the first five arguments and collects the rest into an array that the
 * chosen test receives. Commands main does not dispatch still connect, print one isExist check and
 * quit.
 */
package cn.org.ralrivel.liss.util;

import cn.org.ralrivel.liss.client.BufferInfo;
import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.client.LissTransferType;
import cn.org.ralrivel.liss.message.LocationSMS;
import cn.org.ralrivel.liss.message.MessageParseException;
import cn.org.ralrivel.liss.message.Result;
import cn.org.ralrivel.liss.message.SystemLog;
import cn.org.ralrivel.util.Log4jConfig;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Date;

import org.apache.log4j.Logger;

public class CmdTest{
	static Logger logger = Logger.getLogger(CmdTest.class);
	
	/**
	 * Stays null until connectServer runs; every test method uses it without a null check.
	 */
	private LissClient lissClient;
	
	public CmdTest(){
		
	}
	
	/**
	 * Binary transfer and passive mode for both the normal and the real-time channel are set only
	 * after login returns, because a failed login throws first.
	 */
	public void connectServer(String host,int port,String user,String passwd)
		throws IOException, LissException{
		lissClient = new LissClient(host,port);
		
		lissClient.login(user,passwd);
		lissClient.setType(LissTransferType.BINARY);
		lissClient.setServerPassiveMode(true);
		lissClient.setRtServerPassiveMode(true);
		logger.info("Set transfer   type");
	}
	
	public void quit() throws IOException, LissException{
		lissClient.quit();
	}
	
	public void test_slst() throws IOException, LissException{
		String[] stns = lissClient.getAllStationCode();
        for(int i=0;i<stns.length;i++)
        	logger.info(stns[i]);
	}
	
	public void test_geti(String stnCode) throws IOException, LissException{
    	BufferInfo bufferInfo = lissClient.getBufferInfo(stnCode);
    	logger.info(bufferInfo);
	}
	
	/**
	 * Asks for the station's buffer info, then fetches one record with getOneMiniSeedRecord and
	 * writes its raw bytes to a fixed local path, replacing any earlier file.
	 */
	public void  test_getm(String stnCode) throws IOException, LissException{
    	BufferInfo bufferInfo = lissClient.getBufferInfo(stnCode);
    	bufferInfo.getAllSeqNumber();
    	FileOutputStream fos = new FileOutputStream("c:/temp/try.mseed1");
    		String[] stns = new String[1];
    		String[] ids = new String[1];
    		ids[0] = "000064";
    		
			stns[0] = stnCode;
			byte[] bytes =lissClient.getOneMiniSeedRecord(stns,stns);
			
	    	fos.write(bytes);
    	fos.flush();
		fos.close();
            }
	
	/**
	 * Reads one 512-byte block from a local file at byte offset index[i]*512, uploads it, parses
	 * it locally and then logs the station's buffer info.
	 */
	public void test_setm(String stnCode) throws IOException, LissException{
		FileInputStream fis=null;
		int size = 512;
		byte[] bytes = new byte[size];
		int[] index= new int[]{40,5,7,3,2,10,9,13,1};
		index= new int[50];
		for(int i=index.length-9;i>0;i--)
			index[i]=(int) (50*Math.random());	
		// The loop below runs only for i = 0, and index[0] is forced to 0 here, so the block read
		// is the first record at byte 0.
		index[0]=0;
		for(int i=0;i<1;i++){
			fis=  new FileInputStream("c:/temp/try.mseed");
			fis.skip(index[i]*512);
			fis.read(bytes);
			fis.close();
			
			lissClient.setOneMiniSeedRecord(bytes);
			
			GenericMiniSeedRecord.buildMiniSeedRecord(bytes);		
			
		}
		test_geti(stnCode); 
	}
	
	/**
	 * Encodes a location frame with LocationSMS and wraps it in one Result. It sends an array
	 * holding that same Result twice under the "LOC" type.
	 */
	public void test_sndr(String nID) throws IOException, LissException{
		//test save result.
		LocationSMS.Location_Frame lf = new LocationSMS.Location_Frame();
		lf.year = 2004;
		lf.ML = 2.1f;
		lf.lat = 1.0f;
		lf.lon = 20.0f;
		byte[] buf = LocationSMS.buildLocationSMSData(lf);
		Result res=Result.buildResult(true,0x05,65576,nID,
												"192.168.162.234",0,new java.util.Date(),buf);
		Result[] ress = new Result[2];
		for(int i=0;i<ress.length;i++)
			ress[i] = res;
		lissClient.sendResult("LOC",ress);
	}
	
	public void test_stat_active(String nID) throws IOException, LissException{
		logger.info("1----");
		logger.info(lissClient.stat_active());
		logger.info("2----");
		
	}
	
	public void test_stat_log(String nID) throws IOException, LissException{
		logger.info("1----");
		logger.info(lissClient.stat_log());
		logger.info("2----");
		
	}
	
	/**
	 * Reads the whole file in 512-byte chunks into memory. The loop stops when read returns -1 at
	 * end of file, and the collected bytes are sent as one Result.
	 */
	public void test_sndr_xml(String nID) throws IOException, LissException{
		//test save result.
		FileInputStream is = new FileInputStream("/tmp/location.xml");
		ByteArrayOutputStream baOs = new ByteArrayOutputStream(8192);
		byte[] buf = new byte[512];
		int n=0;
		while( (n=is.read(buf)) >0 ){
			baOs.write(buf,0,n);
		}
		byte[] xmlBuf = baOs.toByteArray();
		Result res=Result.buildResult(true,0x05,65576,nID,
												"192.168.162.234",0,new java.util.Date(),xmlBuf);
		Result[] ress = new Result[1];
		for(int i=0;i<ress.length;i++)
			ress[i] = res;
		lissClient.sendResult("LOC",ress);
	}
	
	/**
	 * Reads Results from the MONITOR stream in an endless loop that ends only when an IOException
	 * escapes. An InterruptedIOException is logged without its stack trace. Only results of type
	 * 131328 are parsed as SystemLog, and a parse failure is logged while the loop keeps reading.
	 */
	public void test_rcvr() throws IOException, LissException{
		InputStream monitorInputStream=lissClient.retrieveResult("MONITOR");

		Result res=null;
		try{
			while(true){
				res = null;
				res = Result.buildResult(monitorInputStream);
				if( res==null) continue;
				if( res.getType() == 131328 ){
					try{
					SystemLog lsms = new SystemLog(res);
					logger.info("1111"+lsms.getLog()+"2222");
					}catch(MessageParseException mpEx){
						logger.warn(mpEx.getMessage(),mpEx);
					}
				}
			}
		}catch(InterruptedIOException iioEx){
			logger.warn(iioEx.getMessage());
		}catch(IOException ioEx){
			logger.warn(ioEx.getMessage(),ioEx);
		}
	}
	
	/**
	 * Parses the records at index 40 and 5, which start at byte offsets 40*512 = 20480 and 5*512 =
	 * 2560, and logs their two sequence numbers.
	 */
	public void test_GMSR() throws IOException{
		FileInputStream fis=null;
		int size = 512;
		byte[] bytes = new byte[size];
		int[] index= new int[]{40,5,7,3,2,10,9,13,1};
		fis=  new FileInputStream("c:/temp/try.mseed");
		fis.skip(index[0]*512);
		fis.read(bytes);
		fis.close();
		GenericMiniSeedRecord gmsr1;
		gmsr1 = GenericMiniSeedRecord.buildMiniSeedRecord(bytes);
		
		fis=  new FileInputStream("c:/temp/try.mseed");
		fis.skip(index[1]*512);
		fis.read(bytes);
		fis.close();
		GenericMiniSeedRecord gmsr2;
		gmsr2 = GenericMiniSeedRecord.buildMiniSeedRecord(bytes);		
		String s1 = gmsr1.getSequenceNumber();
		String s2 = gmsr2.getSequenceNumber();
		logger.info(s1+"  "+s2);
	}
	
	public String test_GETB() throws IOException,LissException{
		return lissClient.gets("*");
	}
	
	public void Test_GETI(String stnCode) throws IOException,LissException{
		BufferInfo binfo = lissClient.getBufferInfo(stnCode);
		logger.info(binfo);
	}
	
	public void test_GETL(String stnCode) throws IOException, LissException{
		String[] ids = lissClient.getLostIDInfo(stnCode);
		for(int i=0;i<ids.length;i++){
			logger.info(ids[i]);
		}
	}
	
	/**
	 * Differs from test_GETO only in the boolean passed to getBufferInfo, true here.
	 */
	public void test_GETN(String[] stnCode) throws IOException, LissException{
		String[] ids = lissClient.getBufferInfo(stnCode,true);
		for(int i=0;i<ids.length;i++){
			logger.info(ids[i]);
		}
	}
	
	public void test_GETO(String[] stnCode) throws IOException, LissException{
		String[] ids = lissClient.getBufferInfo(stnCode,false);
		for(int i=0;i<ids.length;i++){
			logger.info(ids[i]);
		}
	}
	
	public static void usage(){
		  System.out.println("Usage: ");
		  System.out.println("cn.org.ralrivel.liss.client.CmdTest cmd remotehost port user password stnCode ");
	  }
    /**
     * For example, seven arguments give nID a length of 7 - 5 = 2. Commands that read nID[0] need
     * at least six arguments, or that read throws ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args){
    	Log4jConfig.loadForMain("CmdTest.properties");
    	if(args.length<5){  		
    		System.out.println("Total params: "+args.length);
    	    usage();			
    		System.exit(1);
    	}
    	String cmd = args[0];
    	String host = args[1];
    	int port = Integer.parseInt( args[2]);
    	String user = args[3];
    	String password = args[4];
    	String[] nID = new String[args.length-5];
    	for(int i=0;i<nID.length;i++)
    		nID[i] = args[5+i];
    	CmdTest cmdTest = new CmdTest();
    	try{

    	cmdTest.connectServer(host, port, user, password);
    	
    	// Runs for every command, before dispatch, using a fixed station and id.
    	System.out.println(cmdTest.lissClient.isExist("GD/SHT","001020"));
    	if( cmd.equals("stat_active") ){
    		logger.info("stat-active Result...");
    		cmdTest.test_stat_active(nID[0]);
    	}
    	// This chain is separate from the stat_active check, but the command names differ, so at
    	// most one branch runs.
    	if( cmd.equals("stat_log") ){
    		logger.info("stat-log Result...");
    		cmdTest.test_stat_log(nID[0]);
    	}else if( cmd.equals("SNDR") ){
    		logger.info("SNDR Loc Result...");
    		cmdTest.test_sndr(nID[0]);
    	}else if( cmd.equals("SNDR_XML") ){
    		logger.info("SNDR xml Loc Result...");
    		cmdTest.test_sndr_xml(nID[0]);
    	}else if( cmd.equals("RCVR") ){
    		logger.info("Rcv Loc Result...");
    		cmdTest.test_rcvr();
    	}else if( cmd.equals("GETN") ){
    		logger.info("GETN Result...");
    		cmdTest.test_GETN(nID);
    	}else if( cmd.equals("GETO") ){
    		logger.info("GETO Result...");
    		cmdTest.test_GETO(nID);
    	}
    	
    	cmdTest.quit();
    	logger.info("cmd test OK.");
    	
    	}catch(java.io.IOException ex){
    		logger.warn("Caught exception: "+ex.getMessage());
    	}catch(LissException lEx){
    		logger.warn("Caught exception: "+lEx.getMessage());
    	}
    }

}

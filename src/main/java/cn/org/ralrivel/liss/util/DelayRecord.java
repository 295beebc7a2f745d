/*
 * Logs how late each mini-SEED record from an SSSPort arrives, writing one line per record to a
 * file and to stderr. The constructor first opens the output file. It then uses a short-lived
 * LissClient on port 5000 only to expand "*" into the server's station list, quits it, and
 * subscribes an SSSPort to the stations. main parses options, builds the recorder, sleeps for the
 * requested seconds and calls quit, which detaches the listener before closing the writer.
 */
package cn.org.ralrivel.liss.util;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import cn.org.ralrivel.liss.port.sss.SSSPort;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.util.Date;

import org.apache.log4j.Logger;

public class  DelayRecord implements MiniSeedPortEventListener{
	static Logger logger = Logger.getLogger(DelayRecord.class);
	
	private String host = null;
	private String user = null;
	private String password = null;
	/**
	 * Opened by init, written by miniSeedEvent and closed by quit.
	 */
	private PrintWriter  pw = null;
	private String filename = null;
	private int second = 0;
	private String[] stnCodes = null;
	
	private LissClient lissClient = null;
	private SSSPort cPort = null;
	
	/**
	 * init runs first, so a bad output path throws IllegalStateException before any network work
	 * starts.
	 */
	public DelayRecord(String host,String user,String password,
	                   String filename,int second,String[] stnCodes){
		this.host = host;
		this.user = user;
		this.password = password;
		this.filename = filename;
		this.second = second;
		this.stnCodes = stnCodes;
		init();
		connectServer();
		
		// Only the first code is checked: a leading "*" replaces the whole list with the server's
		// stations.
		if(stnCodes[0].equals("*"))
			this.stnCodes = getAllStationList();
		
		try{
			lissClient.quit();
		}catch(Exception ex){
			logger.warn(ex.getMessage(),ex);
		}
		
		cPort = new SSSPort(host,5000,user,password,this.stnCodes);
		cPort.addMiniSeedPortEventListener(this);
	}
	
	public DelayRecord(String host,String user,String password,
	                   String filename,int second,String stnCode){
		this(host,user,password,filename,second,new String[]{stnCode});				
	}
	
	
	public void init(){
		try {
			// If opening the file fails, an IllegalStateException is thrown so the writer is never
			// left null.
			pw = new PrintWriter(new FileOutputStream(filename));
		} catch (Exception e) {
			logger.error("Cannot open output file " + filename + ": " + e.getMessage(), e);
			throw new IllegalStateException("Cannot open output file " + filename, e);
		}
	}
	
	public Date getSTDtime(){
		return new Date();
	}
	
	/**
	 * Returns null when the server call throws, after logging a warning.
	 */
	public String[] getAllStationList(){
		String[] stns=null;
		try{
			stns = lissClient.getAllStationCode();
		}catch(Exception ex){
			logger.warn(ex.getMessage(),ex);
		}
		
		return stns;
	}
	
	/**
	 * Each line holds the sequence number, the network/station/location/channel, the start time,
	 * the sample count and the delay, separated by tabs.
	 */
	public void miniSeedEvent(MiniSeedPortEvent me) {
		GenericMiniSeedRecord gmsr = me.getGenericMiniSeedRecord();
		
		pw.print(gmsr.getSequenceNumber()+" / "+gmsr.getNetwork()+"/"+
						 gmsr.getStation()+"/"+gmsr.getLocID()+"/"+gmsr.getChannel()+"\t");
		
		pw.print(gmsr.getStartTime()+"\t"+gmsr.getNumSamples()+"\t");
		
		System.err.print(gmsr.getSequenceNumber()+" / "+gmsr.getNetwork()+"/"+
						 gmsr.getStation()+"/"+gmsr.getLocID()+"/"+gmsr.getChannel()+"\t");
		
		System.err.print(gmsr.getStartTime()+"\t"+gmsr.getNumSamples()+"\t");
		// Start time minus the local clock, in whole seconds, plus the record's duration cut to an
		// int. For example, a start 30 s in the past with 100 samples at 20 Hz gives -30 + 5 =
		// -25.
		long delay = (gmsr.getStartTime().getTime()-getSTDtime().getTime())/1000
									+(int)(gmsr.getNumSamples()/gmsr.getSampleRate());
		
		pw.println(delay);
		System.err.println(delay);
	}
	
	/**
	 * The listener is removed first so no new lines arrive, and the 2 s pause comes before the
	 * writer is closed. An interrupt during the pause is ignored.
	 */
	public void quit(){
	    cPort.removeMiniSeedPortEventListener(this);
		try{
			Thread.sleep(2000);
		}catch(InterruptedException ex){
			
		}

		pw.close();
	}

	/**
	 * Failures are only logged, not thrown. lissClient stays null if the constructor throws, or
	 * stays unlogged-in if login fails. The callers catch any Exception that follows.
	 */
	public void connectServer(){
		try{
			
			lissClient = new LissClient(host,5000);
			
			logger.info("NetSeisIP version is: "+lissClient.getVersion());
			
			lissClient.login(user,password);
			
		}catch(ConnectException cEx){
			logger.warn("Caught ConnectionException : "+stnCodes[0]+"--"+cEx.getMessage());
		}catch(java.io.IOException ex){
			logger.warn("Caught IOException: "+ex.getMessage());
		}catch(LissException ex){
			logger.warn("Caught LissException: "+ex.getMessage());
		}
	}
	
	public static void main(String[] args) {
		String host = null;
		String user = null;
		String password = null;
		String filename = null;
		int second = 0;
		boolean bDiv = false;
		String[] stnCodes = null;
	
		LongOpt[] longopts = new LongOpt[6];
		longopts[0] = new LongOpt("help", LongOpt.NO_ARGUMENT, null, 0);
		longopts[1] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 1);
		longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 2);
		longopts[3] = new LongOpt("password", LongOpt.REQUIRED_ARGUMENT, null, 3);
		longopts[4] = new LongOpt("fileName", LongOpt.REQUIRED_ARGUMENT, null, 4);
		longopts[5] = new LongOpt("second", LongOpt.REQUIRED_ARGUMENT, null, 5);
	
		// Long options return their index 0 to 5, which the switch pairs with the matching short
		// letter. A letter followed by ':' requires an argument.
		Getopt g = new Getopt("Reader", args, "?h:u:p:f:s:d", longopts);
		int c;
		while ((c = g.getopt()) != -1) {
			switch (c) {
			case 0:
			case '?':
				usage();
				System.exit( -1);
				break;
			case 1:
			case 'h':
				host = g.getOptarg();
				break;
			case 2:
			case 'u':
				user = g.getOptarg();
				break;
			case 3:
			case 'p':
				password = g.getOptarg();
				break;
			case 4:
			case 'f':
				filename = g.getOptarg();
				break;
			case 5:
			case 's':
				try {
					second = Integer.parseInt(g.getOptarg());
				} catch (NumberFormatException nfEx) {
					logger.error("-s option should use Integer");
					// A non-integer -s value ends the program with status 0.
					System.exit(0);
				}
				break;
			default:
			}
		}
	
		// A second of 0 counts as missing, so -s is effectively required and must not be 0.
		if (host == null || user == null || password == null || filename == null ||
			second == 0) {
			usage();
			System.exit( -1);
		}
		// For "-h x -u a -p b -f out -s 3600 BJT SSE", ind points at BJT, so stnCount is 2.
		int ind = g.getOptind();
		int stnCount = args.length - ind;
		if (stnCount == 0) {
			usage();
			System.exit( -1);
		}
		stnCodes = new String[stnCount];
		for (int i = ind; i < args.length; i++)
			stnCodes[i - ind] = args[i];
	
		DelayRecord delayRecord = new DelayRecord(host, user, password, filename,
			  second, stnCodes);
	
		try {
			// For example, 3600 seconds gives 3,600,000 ms. The product is an int, so values above
			// 2,147,483 seconds overflow.
			Thread.sleep(second * 1000);
		} catch (InterruptedException ex) {
		}
		delayRecord.quit();
		System.exit(0);
	
	}

	public static void usage(){
			System.out.println("Usage: java -cp DelayRecord.jar [options] stn1 stn2 stn3 stn4 ... stnN");
			System.out.println("");
			System.out.println("  -h, --host host           Server Name");
			System.out.println("  -u, --user user           userName");
			System.out.println("  -p, --password password   password");
			System.out.println("  -f, --filename filename   logger file name");
			System.out.println("  -s, --second second       seconds");
			System.out.println("  stn can be use *");
			System.out.println("Examples: ");
			System.out.println("  java -jar DelayRecord.jar -h 192.168.4.200 -u user -p dummy -f c:\\temp\\test -s 3600  BJT SSE");
	}
}

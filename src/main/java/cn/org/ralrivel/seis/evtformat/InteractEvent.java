/*
 * Replays an event file as a stream of one-second data frames paced to the wall clock.
 * setInteractEventFile opens the file, parses its header through the inherited getEvtHeadInfo and
 * convertToTimeSeries, and works out the header size and the byte size of one second of data
 * across all stations. readDataFrame then reads one second and builds one DataFrame per channel,
 * stamped from the header's data_begin or the construction time plus loop and second offsets. It
 * then blocks until the ticker thread's next notify or until updateMs passes. writeOneDataFrame
 * writes frames in the same layout, and close stops the ticker and closes the input.
 */
package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.io.LittleEndianOutputStream;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.seis.ChannelLocator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public class InteractEvent extends GeoDevEvent implements DataFrameInput,Runnable{
	/**
	 * Chooses the time base in readDataFrame: true uses evt_head.data_begin, false uses
	 * evtStartTime.
	 */
	boolean bOrginalTime=true;
	/**
	 * Construction time in whole seconds since the epoch.
	 */
	long evtStartTime= (new Date()).getTime()/1000;
	
	int evtHeadInfoSize;
	/**
	 * Stays 0 until setInteractEventFile runs, and getAvailableSecs and skipAvailableSecs divide
	 * by it.
	 */
	int dataFrameSize;
	int currentReadingSec=0;
	LittleEndianInputStream interactDatIn = null;
	/**
	 * Replay count; each increment shifts later frame times by getTRL() seconds.
	 */
	private int nLoop=0;
	/**
	 * Static, so setUpdatePeriod changes the wait for every instance.
	 */
	private static int updateMs=2000;
	private volatile boolean closed=false;
 
	public InteractEvent(){
		super();
		// The ticker thread runs until close() and is a daemon, so it does not keep the JVM alive.
		Thread ticker=new Thread(this);
		ticker.setDaemon(true);
		ticker.start();
	}

	
	public void setUpdatePeriod(int ms){
		updateMs=ms;
	}

	public void setLogLost(boolean bLogLost){}

	// wakes a waiting readDataFrame() once per wall-clock second
	public void run(){
		long ms=0,csec=System.currentTimeMillis()/1000;
		while(!closed){
			// A notify fires when the clock reaches csec+1, and the loop then rechecks at once;
			// otherwise it polls every 50 ms.
			if(csec+1==System.currentTimeMillis()/1000){
				csec++;
				synchronized (this) {
					this.notify();
				}
				continue;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}
	
	public void increaseLoop() {
		nLoop++;
	}
	
	public int getTRL(){
		return evt_head.rec_length;
		
	}
	
	@Override
	public boolean readEvtFile(String fileName) {
		try {
			throw new NotImplementException("Reading GeoDev Format from a File Not Implement");
		} catch (NotImplementException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
	}

	@Override
	public boolean writeEvtFile(String fileName) {
		try {
			throw new NotImplementException("Writing Old GeoDev Format to a File Not Implement");
		} catch (NotImplementException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
	}

	public void userOrginalTime(boolean bOrginalTime){
		this.bOrginalTime=bOrginalTime;
	}

	public void setInteractEventFile(String newEvtFile) {
		FileInputStream FileIn;
		try {
			if (interactDatIn != null) {
				interactDatIn.close();
				interactDatIn = null;
			}	
			FileIn = new FileInputStream(newEvtFile);
			BufferedInputStream BufferedIn = new BufferedInputStream(FileIn,4096);
			interactDatIn = new LittleEndianInputStream(BufferedIn);
			getEvtHeadInfo(interactDatIn);
			convertToTimeSeries();
			// Header size is locSI plus, per station, 120 bytes and 12312 per component; two
			// 3-component stations give locSI + 2*(120+36936) = locSI + 74112.
			evtHeadInfoSize=locSI; 
			for(int i=0;i<TSN;i++){
				evtHeadInfoSize+=120+SI[i].stn_par.comp*12312;
			}

			dataFrameSize=0; 
			for(int i=0;i<TSN;i++){
				// Each station adds a 4-byte flag and samp*comp samples counted at 4 bytes; samp
				// 100 and comp 3 give (1+300)*4 = 1204 bytes.
				dataFrameSize+=(1+SI[i].stn_par.samp*SI[i].stn_par.comp)*4;
			}
			currentReadingSec=0;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}

	public int getDataFrameSize(){
		return dataFrameSize;
	}
	
	public int getAvailableSecs(){
		int AvailableSecs=0;
		
		try {
			// Integer division counts whole frames only; a failed available() yields 0.
			AvailableSecs=interactDatIn.available()/dataFrameSize;
		} catch (IOException e) {
		}
		
		return AvailableSecs;
	}


	public void skipAvailableSecs(){
		long availableBytes=0;
		
			try {
				availableBytes = interactDatIn.available();
				// Counts and skips whole frames only; 3000 bytes with 1204-byte frames skips 2408
				// bytes and adds 2 seconds. skip may move fewer bytes than asked, hence the loop,
				// which stops when no progress is made.
				currentReadingSec+=availableBytes/dataFrameSize;
				long toSkip=(availableBytes/dataFrameSize)*dataFrameSize;
				while(toSkip>0){
					long n=interactDatIn.skip(toSkip);
					if(n<=0) break;
					toSkip-=n;
				}
			} catch (IOException e) {
			}
	}
	
	public int getCurrentReadingSec(){
		return currentReadingSec;
	}
	
	public DataFrame[] readDataFrame() throws EOFException, IOException{
		int dat;
		// One frame per channel; toStn(i) gives the station whose sample count sizes it.
		DataFrame[] dataFrame=new DataFrame[TCN];
		
		for(int i=0;i<TCN;i++){
			dataFrame[i]=new DataFrame();
			dataFrame[i].data=new int[SI[toStn(i)].stn_par.samp];
			
			if(bOrginalTime==true){
				// Seconds since the epoch: with nLoop 1, TRL 300 and second 5 this is data_begin +
				// 305.
				dataFrame[i].time=evt_head.data_begin+nLoop*getTRL()+currentReadingSec;
			}
			else{
				dataFrame[i].time=evtStartTime+nLoop*getTRL()+currentReadingSec;
			}
			ChannelLocator cl=new ChannelLocator();
			// Network and location codes are fixed as "GD" and "00".
			cl.setChannelLocator("GD", getStationCode(i), "00", getChannelCode(i));
			dataFrame[i].setChannelLocator(cl);
		}

		// Per station the input holds one int flag, then comp blocks of samp samples; component j
		// of station k lands at index getCN(k)+j.
		for(int k=0;k<TSN;k++){
			int flag=interactDatIn.readInt();
			for(int j=0;j<SI[k].stn_par.comp;j++){
				dataFrame[getCN(k)+j].flag=flag;
				
				for(int i=0;i<SI[k].stn_par.samp;i++){
					// wlen 16 reads 2-byte shorts and any other value reads 4-byte ints; with flag
					// 1 the samples are still read, which keeps the stream aligned, but they are
					// stored as 0.
					if(SI[k].stn_par.wlen!=16){
						dat = interactDatIn.readInt();
						if(flag!=1){
							dataFrame[getCN(k)+j].data[i]=dat;	
						}
						else{
							dataFrame[getCN(k)+j].data[i]=0;
						}
					}
					else{
						dat = interactDatIn.readShort();
						if(flag!=1){
							dataFrame[getCN(k)+j].data[i]=dat;	
						}
						else{
							dataFrame[getCN(k)+j].data[i]=0;
						}
					}
				}
			}
		}
		// Advanced before waiting, so the next call stamps the following second.
		currentReadingSec++;
		synchronized (this){
			try {
				// Blocks until the ticker's once-per-second notify or until updateMs, whichever
				// comes first; interrupts are swallowed.
				wait(updateMs);
			} catch (InterruptedException e) {
			} 
		}
		// Needs TCN of at least 1.
		logger.info(new Date(dataFrame[0].time*1000L));
		return dataFrame;
	}

	
	/**
	 * The caller owns and must close the returned stream.
	 */
	public LittleEndianOutputStream InteractiveWriteEvtFile(String fileName) throws IOException{
		
		LittleEndianOutputStream leOut=new LittleEndianOutputStream(new BufferedOutputStream(new FileOutputStream(fileName),4096));
		return leOut;
	}
	
	
	public static boolean WriteTotalRecordLength(String fname,int trl){
		try{
			// The "rw" mode creates the file if it is absent; only the four bytes at locTRL
			// change.
			RandomAccessFile raFile=new RandomAccessFile(fname,"rw");
			// total record length field, stored little-endian
			raFile.seek(locTRL);
			// For trl 300 (0x12C) the bytes written are 2C 01 00 00.
			raFile.writeByte(trl&0XFF);
			raFile.writeByte((trl>>>8)&0XFF);
			raFile.writeByte((trl>>>16)&0XFF);
			raFile.writeByte((trl>>>24)&0XFF);
			raFile.close();
			return true;
		}
		catch(IOException ioEx){
			logger.warn(ioEx.getMessage(), ioEx);
			return false;
		}
	}
	
	public void writeOneDataFrame(LittleEndianOutputStream leOut,DataFrame[] dataFrame) throws IOException  {
		for(int k=0;k<TSN;k++){
			// Only the flag of each station's first channel is written, since readDataFrame gives
			// one flag to all of a station's components.
			leOut.writeInt(dataFrame[getCN(k)].flag);
			for(int j=0;j<SI[k].stn_par.comp;j++){
				for(int i=0;i<SI[k].stn_par.samp;i++){
					if(SI[k].stn_par.wlen!=16){
						leOut.writeInt(dataFrame[getCN(k)+j].data[i]);
					}
					else{
						// writeShort keeps only the low 16 bits.
						leOut.writeShort(dataFrame[getCN(k)+j].data[i]);
					}
				}
			}
		}
	}
	
	public int getEvtHeadInfoSize(){
		return evtHeadInfoSize;
	}
	
	public LittleEndianInputStream readEvtSimulateRT(String FileName){
		LittleEndianInputStream DatIn=null;
		FileInputStream FileIn;
		try {
			
			FileIn = new FileInputStream(FileName);
			BufferedInputStream BufferedIn = new BufferedInputStream(FileIn,4096);
			DatIn = new LittleEndianInputStream(BufferedIn);
			// Header size is the drop in available() while the header is parsed, which leaves the
			// returned stream at the first data byte; the result is null if opening failed.
			evtHeadInfoSize=DatIn.available();
			getEvtHeadInfo(DatIn);
			evtHeadInfoSize-=DatIn.available();

		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}

		return DatIn;
	}

	public int get_origenal_site_id() {
		return -1;
	}

	public void close() {
		// The ticker sees this within one 50 ms poll; call this only after a file is set, because
		// interactDatIn is closed without a check.
		closed=true;
		try {
			interactDatIn.close();
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
		}	
	}
	
	public static void main(String[] args) {
		// The ticker is a daemon, so the JVM exits right away.
		new InteractEvent();
	}


}

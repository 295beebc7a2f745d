/*
 * Decodes a WAVEFORM data message into a list of WaveFormBlk records and writes them back. Each
 * block starts at a WID2, OUT2 or DLY2 line and is filled by sub-record objects that read from the
 * shared reader in turn, each returning the head line it stopped on for the next one. enCod writes
 * each block's sub-records in the order they were read, and picks the layout by which opening
 * record is set.
 */
package cn.org.ralrivel.seis.evtformat.gse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

final class GSEWaveFormMsg extends GSEDataMessage{
	/**
	 * WaveFormBlk entries in input order.
	 */
	LinkedList list = new LinkedList();
	
	public GSEWaveFormMsg(){
		this.dataType = GSEKeyWord.WAVEFORM ;
	}
	
	public void deCod(String aheadLine, BufferedReader reader)
			throws IOException {
		super.deCod(aheadLine, reader);
		// Scanning starts from the head line passed in; every tag check uses case-sensitive
		// startsWith.
		headLine = aheadLine;
		while(!isDataMessageHead(headLine)){
			WaveFormBlk waveBlk = new WaveFormBlk();			
			//wid2
			if(headLine.startsWith(WID2)){				
				waveBlk.wid2 = new WID2();
				waveBlk.wid2.deCod(headLine, reader);
				headLine = waveBlk.wid2.getNextTypeHeadLine();
				//sta2
				waveBlk.sta2 = new STA2();
				waveBlk.sta2.deCod(headLine,reader);
				headLine = waveBlk.sta2.getNextTypeHeadLine();				
				//eid2
				if(headLine.startsWith(EID2)){
					waveBlk.eid2 = new EID2();
					waveBlk.eid2.deCod(headLine,reader);
					headLine = waveBlk.eid2.getNextTypeHeadLine();
				};
				//bea2
				if(headLine.startsWith(BEA2)){
					waveBlk.bea2 = new BEA2();
					waveBlk.bea2.deCod(headLine,reader);
					headLine = waveBlk.bea2.getNextTypeHeadLine();
				};
				//dat2
				waveBlk.dat2 = new DAT2();
				waveBlk.dat2.deCod(headLine,reader);
				headLine = waveBlk.dat2.getNextTypeHeadLine();
				//chk2
				waveBlk.chk2 = new CHK2();
				waveBlk.chk2.deCod(headLine,reader);
				headLine = waveBlk.chk2.getNextTypeHeadLine();
			}
			//out2
			else if (headLine.startsWith(OUT2)){
				waveBlk.out2 = new OUT2();
				waveBlk.out2.deCod(headLine, reader);
				headLine = waveBlk.out2.getNextTypeHeadLine();
				//sta2
				 waveBlk.sta2 = new STA2();
				 waveBlk.sta2.deCod(headLine, reader);
				 headLine = waveBlk.sta2.getNextTypeHeadLine();
			}
			//dly2
			else if(headLine.startsWith(DLY2)){
				waveBlk.dly2 = new DLY2();
				waveBlk.dly2.deCod(headLine, reader);				
				headLine = waveBlk.dly2.getNextTypeHeadLine();
				//sta2
				waveBlk.sta2 = new STA2();
				waveBlk.sta2.deCod(headLine, reader);
			    headLine = waveBlk.sta2.getNextTypeHeadLine();
			}
			// A line that matches none of the branches is skipped and adds no block.
			else {
				headLine = reader.readLine();
				// End of input ends the scan; the blocks gathered so far are kept.
				if(headLine == null) break;
				continue;
			}
			list.add(waveBlk);
		}
	}

	public void enCod(BufferedWriter writer) throws IOException {
		super.enCod(writer);
		ListIterator lIt = list.listIterator();
		while(lIt.hasNext()){
			WaveFormBlk waveBlk = (WaveFormBlk)lIt.next();
			if(waveBlk.wid2!= null){
				//wid2
				waveBlk.wid2.enCod(writer);
				//sta2
				waveBlk.sta2.enCod(writer);
				//eid2
				if(waveBlk.eid2 != null){
					waveBlk.eid2.enCod(writer);
				}
				//bea2
				if(waveBlk.bea2 != null){
					waveBlk.bea2.enCod(writer);
				}
				//dat2
				waveBlk.dat2.enCod(writer);
				//chk2
				waveBlk.chk2.enCod(writer);
			}else if(waveBlk.out2 != null){
				waveBlk.out2.enCod(writer);
				//sta2
				waveBlk.sta2.enCod(writer);
			}else if(waveBlk.dly2 != null){
				waveBlk.dly2.enCod(writer);
				//sta2
				waveBlk.sta2.enCod(writer);
			}			
		}
	
	}
	
}

/*
 * LOG data message whose body is kept as raw lines: deCod collects lines until the next
 * data-message head, and enCod writes the header and then the lines unchanged.
 */
package cn.org.ralrivel.seis.evtformat.gse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;

final class GSELogMsg extends GSEDataMessage{
	
	String[] logMsgs;
	
	public GSELogMsg(){
		this.dataType = GSEKeyWord.LOG;
		this.format  = GSEVer2_1;
	}
	
	public void deCod(String aheadLine, BufferedReader reader)
			throws IOException {
		super.deCod(aheadLine, reader);
		LinkedList list = new LinkedList();
		String s = reader.readLine();
		while(!isDataMessageHead(s)){			
			list.add(s);
			s = reader.readLine();
		}
		logMsgs =(String[])list.toArray(new String[0]);
		// Keeps the line that ended the body, so the caller can take the next message's head from
		// it.
		headLine = s;
	}

	public void enCod(BufferedWriter writer) throws IOException {
		super.enCod(writer);
		for(int i = 0; i < logMsgs.length;i++){
			writer.write(logMsgs[i]);
			writer.newLine();
		}
	}
}

/*
 * Pairs the DATA_TYPE CHANNEL header with its channel table. deCod calls the parent, which reads
 * nothing, then the table; enCod writes the header line before the rows.
 */
package cn.org.ralrivel.seis.evtformat.gse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

final class ChannelMsg extends GSEDataMessage {
	ChannelBlock chnBlock;
	public ChannelMsg(){
		dataType = "CHANNEL";
		chnBlock = new ChannelBlock();
	}
	public void deCod(String aheadLine,BufferedReader reader) throws IOException{
		super.deCod(aheadLine, reader);
		chnBlock.deCod(aheadLine, reader);
	}
	public void enCod(BufferedWriter writer) throws IOException{
		super.enCod(writer);
		chnBlock.enCod(writer);
	}
}

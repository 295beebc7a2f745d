/*
 * Handles a STATION data message. After the message header, the rest is one station block, which
 * is decoded from the same head line and written back after the header.
 */
package cn.org.ralrivel.seis.evtformat.gse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

final class StationMsg extends GSEDataMessage {

	StationBlock stnBlock = new StationBlock();

	public StationMsg() {
		dataType = "STATION";
	}

	@Override
	public void deCod(String aheadLine, BufferedReader reader) throws IOException {
		super.deCod(aheadLine, reader);
		stnBlock.deCod(aheadLine, reader);
	}
	
	@Override
	public void enCod(BufferedWriter writer) throws IOException {
		super.enCod(writer);
		stnBlock.enCod(writer);
	}
	
	
}

/*
 * Common base for every decoded section. deCod consumes lines and leaves in headLine the line that
 * starts the next section, which getNextTypeHeadLine returns. isTheHeadInMessage returns false by
 * default, so tables end only at DATA_TYPE unless a subclass overrides it.
 */
package cn.org.ralrivel.seis.evtformat.gse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

abstract class GSEDataType implements GSEKeyWord {
	
	protected String headLine;
	public String getNextTypeHeadLine(){ return headLine; }
	
	public abstract void deCod(String aheadLine,BufferedReader reader) throws IOException;
	public abstract void enCod(BufferedWriter writer) throws IOException;
	public boolean isDataMessageHead(String line){
		// The check is case-insensitive: data_type also counts as a header.
		if(line.toUpperCase().startsWith("DATA_TYPE")) return true;
		else return false;
	}
	public boolean isTheHeadInMessage(String line){
		return false;
	}
}

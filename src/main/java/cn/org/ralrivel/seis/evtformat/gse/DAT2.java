/*
 * Holds the waveform data section: a block whose only column is the DAT2 key, plus a format type
 * that setFormatType limits to six names, compared ignoring case.
 */
package cn.org.ralrivel.seis.evtformat.gse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

final class DAT2 extends FieldsInOneBlock {
	static final int DAT2 = 0;
	String formatType = "";
	/**
	 * Starting with nRow 0 means enCod on a fresh object writes only headText.
	 */
	public DAT2(){		
		gseFieldFormat = new GSEFieldFormat[1];
		gseFieldFormat[DAT2] = new GSEFieldFormat("DAT2", "a4", "DAT2 Magic Key, Must be DAT2");
		nColumn = 1;
		nRow = 0;
	}
	public void setFormatType(String formatType){
		this.formatType = formatType;
		if( !formatType.equalsIgnoreCase("INT") && !formatType.equalsIgnoreCase("CM6") &&
			!formatType.equalsIgnoreCase("CM8") && !formatType.equalsIgnoreCase("AUT") &&
			!formatType.equalsIgnoreCase("AU6") && !formatType.equalsIgnoreCase("AU8") ){
			throw new GSEFormatException("DAT2 have wrong waveform format");
		}
	}
	int[] data = null;
	public void deCod(String aheadLine,BufferedReader reader) throws IOException{
		
		super.deCod(aheadLine, reader);
		// The parent stops at the CHK2 line and stores it in headLine. That value is then
		// overwritten: the next line is discarded and the one after it becomes headLine.
		reader.readLine();
		headLine = reader.readLine();
	}
	public void enCod(BufferedWriter writer) throws IOException{
		writer.write(headText);
		for(int i=0;i<nRow;i++){
			writer.write(GSEFieldFormat.enCod(fieldValue[i], gseFieldFormat));
			writer.newLine();
		}
	}
	/**
	 * Ends the data rows at the checksum line.
	 */
	public boolean isTheHeadInMessage(String line){
		if(line.startsWith("CHK2")) return true;
		else return false;
	}
}

package cn.org.ralrivel.seis.evtformat.gse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Base for multi-row tables. Rows are read until a DATA_TYPE line or the block's end line;
 * fieldValue holds one array per row.
 */
abstract class FieldsInOneBlock extends GSEDataType {
	GSEFieldFormat[] gseFieldFormat = null;
	Object[][] fieldValue = null;
	int nColumn, nRow;
	String headText = "";
	/**
	 * Both indices are range-checked against nColumn and nRow, and an out-of-range index throws
	 * IllegalArgumentException.
	 */
	public Object getFieldValue(int nField, int nRecord){
		if(nField<0 || nField>=nColumn || nRecord<0 || nRecord>=nRow){
			throw new IllegalArgumentException("the field or record is exceed.");
		}
		return fieldValue[nRecord][nField];
	}
	public void setFieldValue(int nField, int nRecord, Object newObj){
		if(nField<0 || nField>=nColumn || nRecord<0 || nRecord>=nRow){
			throw new IllegalArgumentException("the field or record is exceed.");
		}
		// The value is validated against its column's format before it is stored.
		GSEFieldFormat.checkValid(newObj, gseFieldFormat[nField]);
		fieldValue[nRecord][nField] = newObj;
	}
	public void deCod(String aheadLine,BufferedReader reader) throws IOException{
		
		LinkedList list = new LinkedList();
		
		String msg = reader.readLine();
		// The rows end at a DATA_TYPE line, at the block's own end line (isTheHeadInMessage) or
		// at the end of the stream.
		while(msg != null && !( this.isDataMessageHead(msg) || this.isTheHeadInMessage(msg))){
			Object[] fValue = GSEFieldFormat.deCod(msg, gseFieldFormat);
			list.add(fValue);
			msg = reader.readLine();
		}
		Object[] rows = list.toArray();
		nRow = rows.length;
		fieldValue = new Object[nRow][];
		for(int i=0;i<nRow;i++){
			fieldValue[i] = (Object[])rows[i];
		}
		// When no rows were read, fieldValue[0] does not exist and the table has no columns.
		nColumn = nRow > 0 ? fieldValue[0].length : 0;
		// Keeps the line that ended the table so the caller can pass it to the next type.
		headLine = msg;
	}
	public void enCod(BufferedWriter writer) throws IOException{
		
		writer.write(headText);
		for(int i=0;i<nRow;i++){
			writer.write(GSEFieldFormat.enCod(fieldValue[i], gseFieldFormat));
			writer.newLine();
		}
	}
}

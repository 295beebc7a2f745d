/*
 * Base for records that fit on one line. A subclass fills gseFieldFormat, deCod splits the line
 * the caller already read into fieldValue, and enCod writes it back. nColumn is set only by deCod,
 * so getFieldValue and setFieldValue reject every index until a line has been decoded.
 */
package cn.org.ralrivel.seis.evtformat.gse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

abstract class FieldsInOneLine extends GSEDataType {
	GSEFieldFormat[] gseFieldFormat = null;
	Object[] fieldValue = null;
	int nColumn;
	public Object getFieldValue(int nField){
		if(nField<0 || nField>=nColumn){
			throw new IllegalArgumentException("the field is exceed.");
		}
		return fieldValue[nField];
	}
	public void setFieldValue(int nField, Object newObj){
		if(nField<0 || nField>=nColumn){
			throw new IllegalArgumentException("the field is exceed.");
		}
		// The new value is checked against its column layout before it replaces the old one.
		GSEFieldFormat.checkValid(newObj, gseFieldFormat[nField]);
		fieldValue[nField] = newObj;
	}
	public void deCod(String aheadLine,BufferedReader reader) throws IOException{
		
		fieldValue = GSEFieldFormat.deCod(aheadLine, gseFieldFormat);
		nColumn = gseFieldFormat.length;
		// Reads one line ahead so the caller can pass it to whichever type comes next.
		headLine = reader.readLine();
	}
	public void enCod(BufferedWriter writer) throws IOException{
		
		writer.write(GSEFieldFormat.enCod(fieldValue, gseFieldFormat));
		writer.newLine();
	}
}

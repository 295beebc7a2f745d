/*
 * Field layout of an OUT2 line: tag a4, date/time, station a5, channel a3, auxid a4 and duration
 * f11.3. The date/time format starts with 'y', so GSEFieldFormat handles it as a date field whose
 * width is its pattern length of 23 characters.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class OUT2 extends FieldsInOneLine {
	static final int OUT2 = 0;
	static final int DATE_AND_TIME = 1;
	static final int STATION = 2;
	static final int CHANNEL = 3;
	static final int AUXID = 4;
	static final int DURATION = 5;
	
	public OUT2(){
		gseFieldFormat = new GSEFieldFormat[]{
				new GSEFieldFormat("OUT2", "a4", "OUT2 Magic Key, Must be OUT2"),
				new GSEFieldFormat("Date/Time", "yyyy/mm/dd hh:mm:ss.sss",
						"Date and Time of First missing Sample"),
				new GSEFieldFormat("Station", "a5", "Station code"),
				new GSEFieldFormat("Channel", "a3", "Channel code"),
				new GSEFieldFormat("Auxid", "a4", "Auxiliary identification code"),
				new GSEFieldFormat("Duration", "f11.3", "Duration of that data are unavailable") };		
	}
}

/*
 * Describes a one-line queue delay record: the key, the date and time of the first delayed sample,
 * station, channel and auxiliary codes, and the queue duration in seconds.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class DLY2 extends FieldsInOneLine {
	static final int DLY2 = 0;
	static final int DATE_AND_TIME = 1;
	static final int STATION = 2;
	static final int CHANNEL = 3;
	static final int AUXID = 4;
	static final int QUEUETIM = 5;
	public DLY2(){
		gseFieldFormat = new GSEFieldFormat[6];
		gseFieldFormat[DLY2] = new GSEFieldFormat("OUT2", "a4", "OUT2 Magic Key, Must be OUT2");
		// The time layout carries fractional seconds, finer than the minute pattern in CAL2.
		gseFieldFormat[DATE_AND_TIME] = new GSEFieldFormat("Date/Time", "yyyy/mm/dd hh:mm:ss.sss", "Date and Time of First delayed Sample");
		gseFieldFormat[STATION] = new GSEFieldFormat("Station", "a5", "Station code");
		gseFieldFormat[CHANNEL] = new GSEFieldFormat("Channel", "a3", "Channel code");
		gseFieldFormat[AUXID] = new GSEFieldFormat("Auxid", "a4", "Auxiliary identification code");
		gseFieldFormat[QUEUETIM] = new GSEFieldFormat("Duration", "f11.3", "Duration of queue(sec)");
	}
}

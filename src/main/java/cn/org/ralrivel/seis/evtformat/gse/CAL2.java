/*
 * Describes a one-line calibration record of ten fields, running from the CAL2 key through
 * station, channel, instrument and sensitivity values to the effective time span.
 * FieldsInOneLine.deCod decodes the line it is given with these layouts and reads the following
 * line into headLine. enCod writes the fields back as one line.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class CAL2 extends FieldsInOneLine {
	static final int CAL2 = 0;
	static final int STA = 1;
	static final int CHAN = 2;
	static final int AUXID = 3;
	static final int INSTYPE = 4;
	static final int CALIB = 5;
	static final int CALPER = 6;
	static final int SAMPRAT = 7;
	static final int ON_DATE_TIME = 8;
	static final int OFF_DATE_TIME = 9;
	public CAL2(){
		gseFieldFormat = new GSEFieldFormat[10];
		gseFieldFormat[CAL2] = new GSEFieldFormat("CAL2", "a4", "Must be CAL2");
		gseFieldFormat[STA] = new GSEFieldFormat("Sta", "a5", "Station code");
		gseFieldFormat[CHAN] = new GSEFieldFormat("Chan", "a3", "Channel code");
		gseFieldFormat[AUXID] = new GSEFieldFormat("Auxid", "a4", "auxiliary identification code");
		gseFieldFormat[INSTYPE] = new GSEFieldFormat("Instype", "a6", "instrument type");
		gseFieldFormat[CALIB] = new GSEFieldFormat("Calib", "e10.2", "System sensitivity(nm/count) at reference period(calpar)");
		gseFieldFormat[CALPER] = new GSEFieldFormat("Calper", "f7.3", "calibration reference period(sec)");
		gseFieldFormat[SAMPRAT] = new GSEFieldFormat("Samprat", "f11.5", "system output sample rate(Hz)");
		// The on and off fields use a date-and-minute pattern, unlike the date-only columns in the
		// block tables.
		gseFieldFormat[ON_DATE_TIME] = new GSEFieldFormat("On D/T", "yyyy/mm/dd hh:mm", "effective start date time yyyy/mm/dd hh:mm");
		gseFieldFormat[OFF_DATE_TIME] = new GSEFieldFormat("Off D/T", "yyyy/mm/dd hh:mm", "effective end date time yyyy/mm/dd hh:mm");
	}
}

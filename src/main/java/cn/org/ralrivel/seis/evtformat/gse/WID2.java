/*
 * Lays out the WID2 line that opens each waveform block. It gives the time of the first sample,
 * station, channel, sample count, sampling rate, calibration and sensor orientation.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class WID2 extends FieldsInOneLine {
	/**
	 * Constants 0 to 12 follow gseFieldFormat order, so adding a field means renumbering the
	 * constants after it.
	 */
	final static int WID2 = 0;
	final static int DATE_AND_TIME = 1;
	final static int STATION = 2;
	final static int CHANNEL = 3;
	final static int AUXID = 4;
	final static int SUB_FORMAT = 5;
	final static int SAMPLES = 6;
	final static int SAMPRATE = 7;
	final static int CALIB = 8;
	final static int CALPER = 9;
	final static int INSTYPE = 10;
	final static int HANG = 11;
	final static int VANG = 12;

	public WID2() {
		// The timestamp keeps three decimals of seconds (ss.sss), one more than the origin block's
		// ss.ss. Calib uses e10.2, an exponent form, so both very small and very large factors fit
		// in ten columns.
		gseFieldFormat = new GSEFieldFormat[] {
				new GSEFieldFormat("WID2", "a4", "WID2 Magic Key, Must be WID2"),
				new GSEFieldFormat("Date/Time", "yyyy/mm/dd hh:mm:ss.sss", "Date and Time of First Sample"),
				new GSEFieldFormat("Station", "a5", "Station code"),
				new GSEFieldFormat("Channel", "a3", "channel code"),
				new GSEFieldFormat("Auxid", "a4", "Auxiliary identification code"),
				new GSEFieldFormat("sub_format", "a3", "INT , CMn AUx"),
				new GSEFieldFormat("Samps", "i8", "Number of Samples"),
				new GSEFieldFormat("Samprate", "f11.6", "Data sampling rate(Hz)"),
				new GSEFieldFormat("Calib", "e10.2",
						"Calibration factor;i.e., the ground motion in nanometers per digital count at calibration period(calper)"),
				new GSEFieldFormat("Calper", "f7.3",
						"Calibration reference period;i.e., the period in seconds at which calib is valid; calper should be near the flat part of the response curve. ( in most cases, 1 sec"),
				new GSEFieldFormat("Instype", "a6", "Instrument type (from table 8)"),
				new GSEFieldFormat("Hang", "f5.1",
						"Horizontal orientation of sensor, measured in positive degrees clockwise form North(-1.0 if vertical)"),
				new GSEFieldFormat("Vang", "f4.1",
						"Vertical orientation of sensor, measured in degrees from vertical (90.0 if horizontal)") };
	}

}

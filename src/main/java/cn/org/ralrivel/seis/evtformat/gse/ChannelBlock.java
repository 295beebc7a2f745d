/*
 * Describes a multi-row channel table with fifteen columns per row: network, station and channel
 * codes, position, sensor orientation, sample rate, instrument and operating dates.
 * FieldsInOneBlock reads rows with these layouts until it meets a DATA_TYPE line or the end of the
 * stream, since this class adds no end-line test. On output it writes headText and then one line
 * per row.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class ChannelBlock extends FieldsInOneBlock {
	static final int NET = 0;
	static final int STA = 1;
	static final int CHAN = 2;
	static final int AUX = 3;
	static final int LATITUDE = 4;
	static final int LONGITUDE = 5;
	static final int COORDSYS = 6;
	static final int ELEV = 7;
	static final int DEPTH = 8;
	static final int HANG = 9;
	static final int VANG = 10;
	static final int SAMPRATE = 11;
	static final int INST = 12;
	static final int ON_DATE = 13;
	static final int OFF_DATE = 14;
	public ChannelBlock(){
		// Slots are indexed by the constants NET (0) to OFF_DATE (14), so changing a constant's
		// value moves its column in both decode and encode.
		gseFieldFormat = new GSEFieldFormat[15];
		gseFieldFormat[NET] = new GSEFieldFormat("Net", "a9", "Network code");
		gseFieldFormat[STA] = new GSEFieldFormat("Sta", "a5", "Station code");
		gseFieldFormat[CHAN] = new GSEFieldFormat("Chan", "a3", "Channel code");
		gseFieldFormat[AUX] = new GSEFieldFormat("Aux", "a4", "Auxiliary code");
		gseFieldFormat[LATITUDE] = new GSEFieldFormat("Latitude", "f9.5", "Latitude(degrees, S is negative");
		gseFieldFormat[LONGITUDE] = new GSEFieldFormat("Lontitude", "f10.5", "Longitutude(degrees, W is negative");
		gseFieldFormat[COORDSYS] = new GSEFieldFormat("Coord Sys", "a12", "Refrernce coordinate system(e.g., WGS-84)");
		gseFieldFormat[ELEV] = new GSEFieldFormat("Elev", "f5.3", "Elevation (km)");
		gseFieldFormat[DEPTH] = new GSEFieldFormat("Edepth", "f5.3", "Empacement depth (km)");
		gseFieldFormat[HANG] = new GSEFieldFormat("Hang", "f6.1", "Horizontal orientation of sensor, measured in positive degrees clockwise form North(-1.0 if vertical)");
		gseFieldFormat[VANG] = new GSEFieldFormat("Vang", "f5.1", "Vertical orientation of sensor, measured in degrees from vertical (90.0 if horizontal)");
		gseFieldFormat[SAMPRATE] = new GSEFieldFormat("Sample Rate", "f11.6", "Sample rate (samples/sec)");
		gseFieldFormat[INST] = new GSEFieldFormat("Inst", "a6", "Instrument type");
		gseFieldFormat[ON_DATE] = new GSEFieldFormat("On Date", "yyyy/mm/dd", "Start of channel operation yyyy/mm/dd");
		gseFieldFormat[OFF_DATE] = new GSEFieldFormat("Off Date", "yyyy/mm/dd", "End of channel operation yyyy/mm/dd");
	}
}

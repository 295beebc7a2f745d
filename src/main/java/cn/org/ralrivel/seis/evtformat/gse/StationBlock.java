/*
 * Lays out the columns of a STATION data block, which StationMsg decodes and encodes. Each entry
 * gives a header label, a format code and a description, running from the network and station
 * codes through the operating dates.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class StationBlock extends FieldsInOneBlock {
	final static int NET = 0;
	final static int STA = 1;
	final static int STATYPE = 2;
	final static int LAT = 3;
	final static int LON = 4;
	final static int COORDSYS = 5;
	final static int ELEV = 6;
	final static int ON_DATE = 7;
	final static int OFF_DATE = 8;

	public StationBlock() {
		// Lat and Lon use the same f9.5 and f10.5 widths as STA2, and the two dates use a
		// yyyy/mm/dd pattern in place of a width code.
		gseFieldFormat = new GSEFieldFormat[] {
				new GSEFieldFormat("Net", "a9", "Network code"),
				new GSEFieldFormat("Sta", "a5", "Station code"),
				new GSEFieldFormat("Statype", "a4",
						"1C=single comp, 3C=three-comp, hfa=high frequency array, lpa=long period array"),
				new GSEFieldFormat("Lat", "f9.5", "Latitude(degrees, S is negative"),
				new GSEFieldFormat("Lon", "f10.5", "Longitutude(degrees, W is negative"),
				new GSEFieldFormat("Coordsys", "a12", "Refrernce coordinate system(e.g., WGS-84)"),
				new GSEFieldFormat("Elev", "f5.3", "Elevation (km)"),
				new GSEFieldFormat("Edepth", "f5.3", "Empacement depth (km)"),
				new GSEFieldFormat("On Date", "yyyy/mm/dd", "Start of station operation yyyy/mm/dd"),
				new GSEFieldFormat("Off Date", "yyyy/mm/dd", "End of station operation yyyy/mm/dd") };
	}

}

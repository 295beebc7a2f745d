/*
 * Lays out the fields of a STA2 line, which WaveFormBlk carries: network, latitude and longitude
 * to five decimals, coordinate system, elevation and emplacement depth.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class STA2 extends FieldsInOneLine {
	/**
	 * Constants 0 to 6 are positions in gseFieldFormat, in the same order as the entries.
	 */
	final static int STA2 = 0;
	final static int NETWORK = 1;
	final static int LAT = 2;
	final static int LON = 3;
	final static int COORDSYS = 4;
	final static int ELEV = 5;
	final static int EDEPTH = 6;

	public STA2() {
		gseFieldFormat = new GSEFieldFormat[] {
				new GSEFieldFormat("STA2", "a4", "STA2 Magic Key, Must be STA2"),
				new GSEFieldFormat("Network", "a9", "Network identifier"),
				new GSEFieldFormat("Lat", "f9.5", "Latitude(degrees, S is negative"),
				new GSEFieldFormat("Lon", "f10.5", "Longitutude(degrees, W is negative"),
				new GSEFieldFormat("Coordsys", "a12", "Refrernce coordinate system(e.g., WGS-84)"),
				new GSEFieldFormat("Elev", "f5.3", "Elevation (km)"),
				new GSEFieldFormat("Edepth", "f5.3", "Empacement depth (km)") };
	}

}

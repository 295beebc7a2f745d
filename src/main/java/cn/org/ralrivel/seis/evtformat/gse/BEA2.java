/*
 * Describes a one-line beam record of four fixed-width fields. The constructor fills
 * gseFieldFormat so that FieldsInOneLine can decode and encode the line with these layouts.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class BEA2 extends FieldsInOneLine {
	/**
	 * Each constant is the slot of its field in gseFieldFormat and in the decoded fieldValue
	 * array.
	 */
	static final int BEA2 = 0;
	static final int BEAMID = 1;
	static final int AZIMUTH = 2;
	static final int SLOWNESS = 3;
	public BEA2(){
		gseFieldFormat = new GSEFieldFormat[4];
		gseFieldFormat[BEA2] = new GSEFieldFormat("BEA2", "a4", "BEA2 Magic Key, Must be EID2");
		gseFieldFormat[BEAMID] = new GSEFieldFormat("BeamID", "a12", "BeamID for the waveform (provides a link to data type BEAM");
		gseFieldFormat[AZIMUTH] = new GSEFieldFormat("Azimuth", "f5.1", "Azimuth used to steer the beam(measured in positive degrees clockwise form North)");
		gseFieldFormat[SLOWNESS] = new GSEFieldFormat("Slowness", "f5.1", "Slowness used to steer the beam (s/deg, -999.0 if vertical beam");
	}
}

/*
 * Describes a multi-row table of beam parameters with fourteen columns per row, for
 * FieldsInOneBlock to read and write. The constructor places each column layout in gseFieldFormat
 * at its index constant. Because this class keeps the base isTheHeadInMessage, which returns
 * false, deCod decodes lines until it reaches a DATA_TYPE line or the end of the stream.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class BeamParBlock extends FieldsInOneBlock {
	static final int BEAMID = 0;
	static final int BGROUP = 1;
	static final int BTYPE = 2;
	static final int ROT = 3;
	static final int AZIMUTH = 4;
	static final int SLOWNESS = 5;
	static final int PHASE = 6;
	static final int FLO = 7;
	static final int FHI = 8;
	static final int FORD = 9;
	static final int ZERO_PHASE = 10;
	static final int FTYPE = 11;
	static final int ON_DATE = 12;
	static final int OFF_DATE = 13;
	public BeamParBlock(){
		// The array length must be the highest constant plus one: OFF_DATE is 13, so there are 14
		// slots, and any slot left unfilled would stay null.
		gseFieldFormat = new GSEFieldFormat[14];
		gseFieldFormat[BEAMID] = new GSEFieldFormat("BeamID", "a12", "Beam ID (not case sensitive)");
		gseFieldFormat[BGROUP] = new GSEFieldFormat("Bgroup", "a8", "Beam group");
		gseFieldFormat[BTYPE] = new GSEFieldFormat("BType", "a3", "Beam type (inc=incoherent, coh=coherent)");
		gseFieldFormat[ROT] = new GSEFieldFormat("R", "a1", "Rotation flag(y=yse,n=no)");
		gseFieldFormat[AZIMUTH] = new GSEFieldFormat("Azim", "f5.1", "Azimuth used to steer the beam(measured in positive degrees clockwise from North");
		gseFieldFormat[SLOWNESS] = new GSEFieldFormat("Slow", "f5.1", "Slowness used to steer the beam(s/deg, -999.0 if vertical beam))");
		gseFieldFormat[PHASE] = new GSEFieldFormat("Phase", "a8", "Phase used to set the beam slowness for origin-based beams");
		gseFieldFormat[FLO] = new GSEFieldFormat("Flo", "f6.2", "low frequency cut-off for the beam filter (Hz)");
		gseFieldFormat[FHI] = new GSEFieldFormat("Fhi", "f6.2", "High frequency cut-off for the beam filter (Hz)");
		gseFieldFormat[FORD] = new GSEFieldFormat("O", "i2", "Filter order");
		gseFieldFormat[ZERO_PHASE] = new GSEFieldFormat("Z", "a1", "Flag to indicate zero-phase filtering (y=yes, n=no)");
		gseFieldFormat[FTYPE] = new GSEFieldFormat("F", "a2", "Type of filtering(BP=band pass, LP=low pass, HP=high pass, BR=band reject");
		// The two date columns carry a pattern string as their layout, instead of the
		// letter-and-width code that the other columns use.
		gseFieldFormat[ON_DATE] = new GSEFieldFormat("On Date", "yyyy/mm/dd", "Start of date of beam use (yyyy/mm/dd)");
		gseFieldFormat[OFF_DATE] = new GSEFieldFormat("Off Date", "yyyy/mm/dd", "End of date of beam use (yyyy/mm/dd)");
	}
}

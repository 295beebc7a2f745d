/*
 * Describes the column layout of a GSE origin block as an ordered array of field formats, one for
 * each origin value from date and time through origin ID. The constructor fills the inherited
 * gseFieldFormat array, and the int constants give each field's position in it, so callers can
 * pick a field by name instead of a bare index.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class OriginBlock extends FieldsInOneBlock {
	/**
	 * Constants 0 to 22 follow the array order exactly. Inserting or reordering an entry shifts
	 * every later index, so the constants after it must be renumbered too.
	 */
	final static int DATE_TIME = 0;
	final static int FIXF_O = 1;
	final static int ERR_O = 2;
	final static int RMS = 3;
	final static int LATITUDE = 4;
	final static int LONGITUDE = 5;
	final static int FIXF_E = 6;
	final static int SMAJOR = 7;
	final static int SMINOR = 8;
	final static int STRIKE = 9;
	final static int DEPTH = 10;
	final static int FIXF_D = 11;
	final static int ERR_D = 12;
	final static int NDEF = 13;
	final static int NSTA = 14;
	final static int GAP = 15;
	/**
	 * mdist and MDIST differ only by case: 16 is the distance to the closest station and 17 the
	 * distance to the furthest, matching the two f6.2 entries.
	 */
	final static int mdist = 16;
	final static int MDIST = 17;
	final static int ANTYPE = 18;
	final static int LOCTYPE = 19;
	final static int EVTYPE = 20;
	final static int AUTHOR = 21;
	final static int ORIGID = 22;

	public OriginBlock() {
		// Each entry takes a header label, a format code in Fortran edit-descriptor style (aN is N
		// characters of text, iN an integer, fW.D a number W wide with D decimals) and a
		// description. The three unlabelled a1 entries are fixed flags for time, epicenter and
		// depth, and each sits right after the value it qualifies, at positions 1, 6 and 11.
		gseFieldFormat = new GSEFieldFormat[] {
				new GSEFieldFormat("   Date       Time", "yyyy/mm/dd hh:mm:ss.ss",
						"Epicenter date and time (yyyy/mm/dd hh:mm:ss.ss)"),
				new GSEFieldFormat("", "a1", "Fixed flag (f=fixed orgin time solution,or blank"),
				new GSEFieldFormat("Err", "f5.2", "Orgin time error(seconds, balnk if fixed orgin time"),
				new GSEFieldFormat("RMS", "f5.2", "Root mean square of time residuals(sec)"),
				new GSEFieldFormat("Latitude", "f8.4", "Latitude(degrees, S is negative"),
				new GSEFieldFormat("Lontitude", "f9.4", "Longitutude(degrees, W is negative"),
				new GSEFieldFormat("", "a1", "Fixed flag (f=fixed Epicenter solution,or blank"),
				new GSEFieldFormat("Smaj", "f4.1",
						"Semi-major axis of 90% ellipse or its estamate(km, balnk if fixed epicenter"),
				new GSEFieldFormat("Smin", "f5.1",
						"Semi-minor axis of 9% ellipse or its estimate (km, blank if fixed epicenter"),
				new GSEFieldFormat("Az", "i3", "Strick(0<=x<=360) of error ellipse clockwise from North (degrees)"),
				new GSEFieldFormat("Depth", "f5.1", "Depth"),
				new GSEFieldFormat("", "a1", "fixed flag(f=fixed depth station,d=depth phases,or blank"),
				new GSEFieldFormat("Err", "f4.1", "Depth error 90%(km,blank if fixed depth"),
				new GSEFieldFormat("Ndef", "i4", "Number of defining phases"),
				new GSEFieldFormat("Nsta", "i4", "Number of defining stations"),
				new GSEFieldFormat("Gap", "i3", "Gap in azimuth coverage(degrees)"),
				new GSEFieldFormat("mdist", "f6.2", "Distance to closest station(degrees)"),
				new GSEFieldFormat("MDIST", "f6.2", "Distance to furthest station(degrees)"),
				new GSEFieldFormat("Qual", "a1", "Analysis type: a=automatic,m=manual,g=guess"),
				new GSEFieldFormat("", "a1",
						"Location method: i=inversion, p=pattern recognition,g=ground truth,o=other"),
				new GSEFieldFormat("", "a2", "Event type: see page 91 "),
				new GSEFieldFormat("Author", "a9", "Author of the origin"),
				new GSEFieldFormat("OrgiID", "a8", "Origin ID") };
	}

}

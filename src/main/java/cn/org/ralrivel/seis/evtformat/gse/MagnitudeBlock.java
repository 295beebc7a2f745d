/*
 * Field layout of a magnitude block: type a5, min/max indicator a1, value f4.1, error f3.1,
 * station count i4, author a9 and origin id a8. MTYPE through ORIGID give each field's position in
 * gseFieldFormat.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class  MagnitudeBlock extends FieldsInOneBlock {
	static final int MTYPE = 0;
	static final int MINDICATOR = 1;
	static final int MAGNITUDE = 2;
	static final int ERR = 3;
	static final int NSTA = 4;
	static final int AUTHOR = 5;
	static final int ORIGID = 6;	
	
	public MagnitudeBlock(){
		gseFieldFormat = new GSEFieldFormat[]{
				new GSEFieldFormat("Magnitude", "a5", "Magnitude type mb,Ms,ML, mbmel,etc."),
				new GSEFieldFormat("", "a1", "Min max indicator(<,>or blank"),
				new GSEFieldFormat("", "f4.1", "Magnitude value"),
				new GSEFieldFormat("Err","f3.1","Standar magnitude error"),
				new GSEFieldFormat("Nsta", "i4", "Number of stations used to calculate magnitude"),
				new GSEFieldFormat("Author", "a9", "Author of the origin"),
				new GSEFieldFormat("OrigID", "a8", "Orgin ID")};
	}	 	
}

/*
 * Defines the fields of the PAZ2 header line, a response stage given as poles and zeros.
 * ResponseMsg reads NPOLE and NZERO from it to know how many value lines follow.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class PAZ2 extends FieldsInOneLine {
	/**
	 * Each constant is its field's position in gseFieldFormat, and PAZ2 (0) is the line key.
	 */
	final static int PAZ2 = 0;
	final static int SNUM = 1;
	final static int OUNITS = 2;
	final static int SFACTOR = 3;
	final static int DECI = 4;
	final static int CORR = 5;
	final static int NPOLE = 6;
	final static int NZERO = 7;
	final static int DESCRIP = 8;

	public PAZ2() {
		gseFieldFormat = new GSEFieldFormat[] {
				new GSEFieldFormat("PAZ2", "a4", "Must be \"PAZ2\""),
				new GSEFieldFormat("Snum", "i2", "stage sequence number"),
				new GSEFieldFormat("Ounits", "a1", "output units code(V=volts, A=amps, C=counts"),
				new GSEFieldFormat("Sfactor", "e15.8", "scale factor"),
				new GSEFieldFormat("Deci", "i4", "decimation(bank ifanalog)"),
				new GSEFieldFormat("Corr", "f8.3", "group correction applied(second)"),
				new GSEFieldFormat("Npole", "i3", "number of poles"),
				new GSEFieldFormat("Nzero", "i3", "number of zeros"),
				new GSEFieldFormat("Descrip", "a25", "Description") };
	}

}

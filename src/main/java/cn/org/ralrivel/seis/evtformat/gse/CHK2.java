/*
 * Describes the two-field checksum line, the CHK2 key followed by the checksum value, read and
 * written as one line.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class CHK2 extends FieldsInOneLine {
	static final int CHK2 = 0;
	static final int CHECKSUM = 1;
	public CHK2(){
		gseFieldFormat = new GSEFieldFormat[2];
		gseFieldFormat[CHK2] = new GSEFieldFormat("CHK2", "a4", "CHK2 Magic Key, Must be CHK2");
		gseFieldFormat[CHECKSUM] = new GSEFieldFormat("Checksum", "i8", "For checksum algorithm");
	}
}

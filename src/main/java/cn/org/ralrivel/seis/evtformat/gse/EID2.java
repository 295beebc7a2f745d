/*
 * Describes a one-line event link record of three fields, the key, the associated event ID and the
 * bulletin type, decoded and encoded by FieldsInOneLine.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class EID2 extends FieldsInOneLine {
	static final int EID2 = 0;
	static final int EVENTID = 1;
	static final int BULL_TYPE = 2;
	public EID2(){
		gseFieldFormat = new GSEFieldFormat[3];
		gseFieldFormat[EID2] = new GSEFieldFormat("EID2", "a4", "EID2 Magic Key, Must be EID2");
		gseFieldFormat[EVENTID] = new GSEFieldFormat("EventID", "a8", "Event ID of associated event");
		gseFieldFormat[BULL_TYPE] = new GSEFieldFormat("Bull_type", "a9", "Bulletin type");
	}
}

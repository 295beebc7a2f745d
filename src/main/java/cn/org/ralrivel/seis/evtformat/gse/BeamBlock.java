/*
 * Describes a multi-row beam table of six columns per row, read and written by FieldsInOneBlock
 * using the layouts set in the constructor.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class BeamBlock extends FieldsInOneBlock {
	static final int BGROUP = 0;
	static final int STA = 1;
	static final int CHAN = 2;
	static final int AUX = 3;
	static final int WGT = 4;
	static final int DELAY = 5;
	public BeamBlock(){
		gseFieldFormat = new GSEFieldFormat[6];
		gseFieldFormat[BGROUP] = new GSEFieldFormat("Bgroup", "a9", "Network code");
		gseFieldFormat[STA] = new GSEFieldFormat("Sta", "a5", "Station code");
		gseFieldFormat[CHAN] = new GSEFieldFormat("Chan", "a3", "Channel code");
		gseFieldFormat[AUX] = new GSEFieldFormat("Aux", "a4", "Auxiliary code");
		gseFieldFormat[WGT] = new GSEFieldFormat("Wgt", "f9.5", "Weight used for this component when the beam was formed");
		gseFieldFormat[DELAY] = new GSEFieldFormat("Delay", "f10.5", "Beam delay for each component(s) (used for beams formed by non-plane waves)");
	}
	/**
	 * Ends the rows at an empty line or at one that starts with a space. The parent's deCod also
	 * stops at a DATA_TYPE line, and whichever line stops it is kept in headLine.
	 */
	public boolean isTheHeadInMessage(String line){
		if(line.length()==0 || line.startsWith(" ")) return true;
		else return false;
	}
}

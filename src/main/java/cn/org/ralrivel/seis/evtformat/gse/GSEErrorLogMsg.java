/*
 * An ERROR_LOG message section. It inherits the parent's empty deCod, which leaves errorLogMsg
 * unassigned.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class GSEErrorLogMsg extends GSEDataMessage {
	String[] errorLogMsg;
	public GSEErrorLogMsg(){
		dataType = "ERROR_LOG";
	}

}

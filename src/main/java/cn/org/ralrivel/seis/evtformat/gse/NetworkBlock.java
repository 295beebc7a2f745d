/*
 * Field layout of a network block: a 3-character code and an 11-character description, at
 * positions NET and DISCRIPTION.
 */
package cn.org.ralrivel.seis.evtformat.gse;

final class NetworkBlock extends FieldsInOneBlock {
	static final int NET = 0;
	static final int DISCRIPTION = 1;
	
	public NetworkBlock(){
		gseFieldFormat = new GSEFieldFormat[]{
				new GSEFieldFormat("Network","a3","Network code"),
				new GSEFieldFormat("Description","a11","Description network name")};
	}
}

/*
 * Unchecked exception thrown for malformed GSE fields, formats and message lines.
 */
package cn.org.ralrivel.seis.evtformat.gse;

public class GSEFormatException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public GSEFormatException() {
	}

	public GSEFormatException(String s) {
		super(s);
	}
}

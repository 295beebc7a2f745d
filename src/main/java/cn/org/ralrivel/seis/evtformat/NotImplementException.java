/*
 * Unchecked exception with an optional message; it needs no throws clause.
 */
package cn.org.ralrivel.seis.evtformat;

public class NotImplementException extends RuntimeException {
	public NotImplementException(String string) {
		super(string);
	}

	public NotImplementException() {
		super();
	}
}

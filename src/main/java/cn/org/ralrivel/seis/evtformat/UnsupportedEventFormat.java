package cn.org.ralrivel.seis.evtformat;

/**
 * Thrown to indicate that the requested event file format is not supported.
 */
public class UnsupportedEventFormat extends RuntimeException {
	/**
	 * This is unchecked, so callers need not declare or catch it.
	 */
	public UnsupportedEventFormat() {
		super();
	}
	
	public UnsupportedEventFormat(String s) {
		super(s);
	}
}

package cn.org.ralrivel.liss.client;

/**
 * A negative or unexpected reply of the LISS server; the message is the server's reply line.
 */
public class LissException extends Exception {
	/**
	 * The message is the server's reply line, and callers pass it on as IOException text.
	 */
	public LissException(String message) {
		super(message);
	}
}

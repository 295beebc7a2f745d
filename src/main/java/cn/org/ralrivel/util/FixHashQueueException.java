package cn.org.ralrivel.util;

/**
 * Checked exception carrying an optional message.
 */
class FixHashQueueException extends Exception {

	/**
	 * Constructor for FixHashQueueException
	 */
	public FixHashQueueException() {
		super();
	}

	/**
	 * Constructor for FixHashQueueException
	 * @param s Specified exception message string.
	 */
	public FixHashQueueException(String s) {
		super(s);
	}
}

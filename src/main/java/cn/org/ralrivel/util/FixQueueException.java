package cn.org.ralrivel.util;

/**
 * Checked exception carrying an optional message.
 */
class FixQueueException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for FixQueueException
	 */
	public FixQueueException() {
		super();
	}

	/**
	 * Constructor for FixQueueException
	 * @param s Specified exception message string.
	 */
	public FixQueueException(String s) {
		super(s);
	}
}

package cn.org.ralrivel.liss.message;

/**
 * Thrown when a common format message handled by a class
 * derived from Result cannot be parsed.
 */

public class MessageParseException extends Exception {

	/**
	 * Declared to keep serialized form stable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public MessageParseException(String msg)
    {
      super(msg);
    }
};

package cn.org.ralrivel.liss.port.edsp;

/**
 * Raised when a reply code differs from the one the protocol step expects.
 */
public class EdspException extends Exception {

    /**
     * Creates an exception with the given message.
     * @param msg error message
     */
    public EdspException(String msg) {
        super(msg);
    }
}

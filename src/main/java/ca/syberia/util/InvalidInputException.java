package ca.syberia.util;

/**
 * Thrown when bytes cannot be read as the packet or value asked for.
 */
public class InvalidInputException extends Exception {
    public InvalidInputException(String msg) {
        super(msg);
    }
}

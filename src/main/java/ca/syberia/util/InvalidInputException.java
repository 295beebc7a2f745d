package ca.syberia.util;

/**
 * Thrown when bytes cannot be read as the packet or value asked for; an I/O error for readers of
 * network packets (NmxpClient).
 */
public class InvalidInputException extends java.io.IOException {
    /**
     * An IOException, so stream readers handle it along with other I/O errors.
     */
    public InvalidInputException(String msg) {
        super(msg);
    }
}

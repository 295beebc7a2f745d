package edu.valrotra.seedutils;

import java.io.IOException;

/**
 * Class <code>SeedFormatException</code> represents an abnormal condition
 * that can occur when SEED data is found to be malformed.
 */
public class SeedFormatException extends IOException  {
    
    /**
     * Creates a <code>SeedFormatException</code>.
     *
     * @param message The detail message associated with this exception.
     */
    public SeedFormatException(String message) {
	// Being an IOException, this is also caught by handlers for IOException.
	super(message);
    }
    
    
    private static final long serialVersionUID = 1L;
    
}

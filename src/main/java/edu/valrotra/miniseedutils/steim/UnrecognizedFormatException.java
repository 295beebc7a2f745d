/*
 * Checked exception, with or without a detail message, for miniSEED formats that are not
 * recognized.
 */
package edu.valrotra.miniseedutils.steim;

/**
 * Unrecognized miniseed format exception.
 */
public class UnrecognizedFormatException extends Exception {
	private static final long serialVersionUID=1L;

	public UnrecognizedFormatException() {
		super();
	}

	public UnrecognizedFormatException(String message) {
		super(message);
	}
}

/*
 * Checked exception, built with or without a detail message, for rejecting malformed miniSEED
 * data.
 */
package edu.valrotra.miniseedutils.steim;

/**
 * Miniseed format exception.
 */
public class MiniseedFormatException extends Exception {
	private static final long serialVersionUID=1L;

	public MiniseedFormatException() {
		super();
	}

	public MiniseedFormatException(String message) {
		super(message);
	}
}

/*
 * Checked exception, with or without a detail message, for blockette types the miniSEED code does
 * not recognize.
 */
package edu.valrotra.miniseedutils.steim;

/**
 * Unrecognized miniseed blockette exception.
 */
public class UnrecognizedBlocketteException extends Exception {
	private static final long serialVersionUID=1L;

	public UnrecognizedBlocketteException() {
		super();
	}

	public UnrecognizedBlocketteException(String message) {
		super(message);
	}
}

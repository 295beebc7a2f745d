package edu.valrotra.seedutils;

/** Abnormal Seed parsing and assembly exceptions */
public class ParseStageException extends Exception {
	/**
	 * Its message carries the parsed and declared counts from checkNumParams.
	 */
	private static final long serialVersionUID = 1L;

	ParseStageException(String val) {
        super(val);
    }
}
